/*
 * Describes one bottom bar entry: a title string resource plus an icon, given either as a drawable
 * resource id or as a ready Drawable.
 */
package framework.base.bottombar

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

class BottomBarItem {

    @DrawableRes
    private val iconId: Int
    private val iconDrawable: Drawable?

    @get:StringRes
    val title: Int

    /**
     * titleId is 0 when omitted; an iconId of 0 throws a RuntimeException after the fields are
     * set.
     */
    @JvmOverloads constructor(@DrawableRes iconId: Int, @StringRes titleId: Int = 0) {
        this.iconId = iconId
        this.title = titleId
        this.iconDrawable = null
        if (iconId == 0) {
            throw RuntimeException("Icon must be provided")
        }
    }

    @JvmOverloads constructor(iconDrawable: Drawable, @StringRes titleId: Int = 0) {
        this.iconDrawable = iconDrawable
        this.title = titleId
        // iconId stays 0, so getIconDrawable always takes the Drawable branch for this form.
        this.iconId = 0
    }

    /**
     * Throws NullPointerException if the resource id yields no drawable; the wrapped, mutated
     * result can be tinted without changing other drawables that share its state.
     */
    internal fun getIconDrawable(context: Context): Drawable {
        val icon: Drawable
        if (iconDrawable != null) {
            icon = iconDrawable
        } else {
            icon = ContextCompat.getDrawable(context, iconId) ?: throw NullPointerException()
        }

        return DrawableCompat.wrap(icon).mutate()
    }
}
