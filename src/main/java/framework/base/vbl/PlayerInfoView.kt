/*
 * A LinearLayout that inflates the player_info_view layout into itself, with one constructor for
 * creation from code and one for XML inflation with attributes.
 */
package framework.base.vbl

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import framework.base.R

class PlayerInfoView : LinearLayout {

    constructor(context: Context) : super(context, null) {
        LinearLayout.inflate(context, R.layout.player_info_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        LinearLayout.inflate(context, R.layout.player_info_view, this)
    }
}
