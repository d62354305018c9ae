/*
 * Holds a bottom bar's setup: its ordered items, a big camera button flag and colours defaulting
 * to black icons, white active icons and a gray background.
 */
package framework.base.bottombar

import android.graphics.Color
import java.util.ArrayList

class BottomBar {
    var hasBigCameraButton: Boolean = false
    var bottomBarListItems: ArrayList<BottomBarItem> = ArrayList()
    var iconColor = Color.BLACK
    var iconColorActive = Color.WHITE
    var backgroundColor = Color.GRAY

    constructor(){
        bottomBarListItems = ArrayList()
    }
    /**
     * Stores the caller's list itself, so later addItem calls also change that list.
     */
    constructor(bottomBarListItems: ArrayList<BottomBarItem>){
        this.bottomBarListItems = bottomBarListItems
    }

    fun addItem(bottomBarItem: BottomBarItem){
        bottomBarListItems.add(bottomBarItem)
    }

    fun itemsCount():Int{
        return bottomBarListItems.size
    }

    fun generate(){

    }
}
