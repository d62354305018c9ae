package framework.helper

import android.os.Build
import android.widget.EdgeEffect
import android.widget.ScrollView

object ScrollViewUtility {
    /**
     * Tints the glow a ScrollView shows when scrolled past its top or bottom edge. Before Android
     * 10 there is no public setter, so the view's two EdgeEffect fields are tinted directly; they
     * are null while overscrolling is off.
     */
    fun setEdgeGlowColor(scrollView: ScrollView, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            scrollView.setEdgeEffectColor(color)
        } else {
            for (name in arrayOf("mEdgeGlowTop", "mEdgeGlowBottom")) {
                val field = ScrollView::class.java.getDeclaredField(name)
                field.isAccessible = true
                (field.get(scrollView) as EdgeEffect?)?.color = color
            }
        }
    }
}
