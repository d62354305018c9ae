package framework.helper

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Sticky section headers for a list whose adapter mixes header rows (e.g. month headers) with
 * items: the header of the section at the top of the list stays pinned there, and the next
 * header pushes it up as it scrolls in. Taps on the pinned header don't reach the rows beneath.
 */
class HeaderItemDecoration(recyclerView: RecyclerView, private val listener: StickyHeaderInterface) :
    RecyclerView.ItemDecoration() {

    /** Implemented by the adapter, which knows its header rows. */
    interface StickyHeaderInterface {
        /** Position of the header row heading the row at itemPosition, RecyclerView.NO_POSITION if none. */
        fun getHeaderPositionForItem(itemPosition: Int): Int

        /** Layout resource of the header row at headerPosition. */
        fun getHeaderLayout(headerPosition: Int): Int

        /** Fills a view inflated from getHeaderLayout with the data of the header at headerPosition. */
        fun bindHeaderData(header: View, headerPosition: Int)

        /** True when the row at itemPosition is a header row. */
        fun isHeader(itemPosition: Int): Boolean
    }

    private var stickyHeaderHeight = 0
    private var headerView: View? = null
    private var headerLayout = 0

    init {
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean =
                e.y <= stickyHeaderHeight
        })
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        stickyHeaderHeight = 0
        val topChild = parent.getChildAt(0) ?: return
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) return
        val headerPosition = listener.getHeaderPositionForItem(topChildPosition)
        if (headerPosition == RecyclerView.NO_POSITION) return

        val currentHeader = getHeaderView(headerPosition, parent)
        val childInContact = getChildInContact(parent, currentHeader.bottom, headerPosition)
        val offset = if (childInContact != null && listener.isHeader(parent.getChildAdapterPosition(childInContact)))
            childInContact.top - currentHeader.height
        else 0
        c.save()
        c.translate(0f, offset.toFloat())
        currentHeader.draw(c)
        c.restore()
    }

    /** The header view for headerPosition, bound and laid out at the list's width. */
    private fun getHeaderView(headerPosition: Int, parent: RecyclerView): View {
        val layout = listener.getHeaderLayout(headerPosition)
        var header = headerView
        if (header == null || layout != headerLayout) {
            header = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            headerView = header
            headerLayout = layout
        }
        listener.bindHeaderData(header!!, headerPosition)

        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        header.measure(
            ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, header.layoutParams.width),
            ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, header.layoutParams.height)
        )
        stickyHeaderHeight = header.measuredHeight
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
        return header
    }

    /** The row (other than the current header's own) that spans the pinned header's bottom edge. */
    private fun getChildInContact(parent: RecyclerView, contactPoint: Int, currentHeaderPosition: Int): View? {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == currentHeaderPosition) continue
            if (child.top <= contactPoint && child.bottom > contactPoint) return child
        }
        return null
    }
}
