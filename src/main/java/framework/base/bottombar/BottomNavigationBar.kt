/*
 * Builds the tabs in code from a list of Configuration, one vertical icon-and-text LinearLayout
 * per entry. setTabs adds one BottomBarItem per entry and then one child view per item, so the
 * child, item and configuration indices match. Clicks go through select, which recolours the tabs
 * and notifies the listener. The colours and the camera flag are read from bottomBar, so they
 * should be set before setTabs.
 */
package framework.base.bottombar

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat

import framework.base.R
import framework.base.SavedState
import framework.helper.dpToPx
import framework.helper.getCleanImageName
import framework.helper.model.appconfig.Configuration

/**
 * The tab bar of MainActivity: one tab (icon over text) per configuration, the selected one in the
 * active colour, the others in the inactive colour. With a big camera button the middle tab is
 * drawn as a large icon without text and a tap on it is reported without moving the selection.
 * A tap reports the tab's position in the list given to setTabs; the selection survives
 * recreation through SavedState.
 */
class BottomNavigationBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnSelectListener {
        fun onSelect(position: Int)
    }

    private val bottomBar = BottomBar()
    private var tabs: ArrayList<Configuration> = ArrayList()
    private var mSelectedPosition = 0
    private var onSelectListener: OnSelectListener? = null

    init {
        orientation = HORIZONTAL
    }

    fun getSelectedPosition(): Int = mSelectedPosition

    fun setOnSelectListener(listener: OnSelectListener) {
        onSelectListener = listener
    }

    fun setInactiveColorId(color: Int) {
        bottomBar.iconColor = color
    }

    fun setActiveColorId(color: Int) {
        bottomBar.iconColorActive = color
    }

    fun hasCameraButton(hasCameraButton: Boolean) {
        bottomBar.hasBigCameraButton = hasCameraButton
    }

    /** Removes the tabs; the selected position is kept for the next setTabs. */
    fun removeTabs() {
        removeAllViews()
        tabs = ArrayList()
        bottomBar.bottomBarListItems.clear()
    }

    fun setTabs(configurations: ArrayList<Configuration>) {
        removeTabs()
        tabs = configurations
        // The old selection is kept across a new set of tabs unless it is now out of range; for
        // example, selection 4 with 3 tabs falls back to 0.
        if (mSelectedPosition >= tabs.size) mSelectedPosition = 0
        for (configuration in tabs) {
            // The icon is looked up by name among the app's drawables. getIdentifier returns 0
            // when no such drawable exists, and that case gets the block icon.
            var iconId = resources.getIdentifier(getCleanImageName(configuration.iconImage), "drawable", context.packageName)
            if (iconId == 0) iconId = R.drawable.ic_block_24dp
            bottomBar.addItem(BottomBarItem(iconId))
        }
        for (position in 0 until bottomBar.itemsCount()) {
            addView(createTab(position))
        }
        updateColors()
    }

    /**
     * The middle index uses integer division: 5 tabs give 2, and 4 tabs also give 2, which is the
     * right-hand one of the two central tabs.
     */
    private fun isCameraButton(position: Int): Boolean =
        bottomBar.hasBigCameraButton && position == bottomBar.itemsCount() / 2

    private fun createTab(position: Int): LinearLayout {
        val big = isCameraButton(position)
        val tab = LinearLayout(context)
        tab.orientation = VERTICAL
        tab.gravity = Gravity.CENTER
        // A width of 0 with weight 1 shares the bar's width evenly among all tabs.
        tab.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        tab.setPadding(0, 6.dpToPx(), 0, 6.dpToPx())
        tab.isClickable = true
        tab.setOnClickListener { select(position) }

        val icon = ImageView(context)
        val size = if (big) 48.dpToPx() else 24.dpToPx()
        icon.layoutParams = LayoutParams(size, size)
        icon.setImageDrawable(bottomBar.bottomBarListItems[position].getIconDrawable(context))
        tab.addView(icon)

        // The camera tab gets no TextView, so it has a single child; updateColors handles that
        // through its safe cast.
        if (!big) {
            val text = TextView(context)
            text.text = tabs[position].iconText
            text.gravity = Gravity.CENTER
            text.textSize = 10f
            text.maxLines = 1
            tab.addView(text)
        }
        return tab
    }

    private fun select(position: Int) {
        // A camera tap leaves the highlight where it was but still reaches the listener with the
        // camera's position.
        if (!isCameraButton(position)) {
            mSelectedPosition = position
            updateColors()
        }
        onSelectListener?.onSelect(position)
    }

    private fun updateColors() {
        for (position in 0 until childCount) {
            val color = if (position == mSelectedPosition) bottomBar.iconColorActive else bottomBar.iconColor
            val tab = getChildAt(position) as LinearLayout
            // The tint is applied to the drawable in place. Child 0 of each tab is the ImageView
            // that createTab adds first.
            DrawableCompat.setTint((tab.getChildAt(0) as ImageView).drawable, color)
            (tab.getChildAt(1) as? TextView)?.setTextColor(color)
            tab.isSelected = position == mSelectedPosition
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        // The selection is stored on top of the superclass state so that onRestoreInstanceState
        // can unwrap it again.
        val state = SavedState(super.onSaveInstanceState()!!)
        state.selectedPosition = mSelectedPosition
        return state
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Restoring recolours whatever tabs exist at that moment; a later setTabs keeps this
        // position unless it is out of range.
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            mSelectedPosition = state.selectedPosition
            updateColors()
        } else {
            super.onRestoreInstanceState(state)
        }
    }
}
