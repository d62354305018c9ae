package framework.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat

// View and window helpers for theming. Most come as a plain function and as an extension; the
// two share one JVM signature, so one of each pair carries its own @JvmName.

/**
 * Extension form; View's own member of the same name wins over it, so callers import it under
 * another name (setThemedBackgroundColor, setThemeBackgroundColor).
 */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
@JvmName("setBackgroundColorExt")
fun View.setBackgroundColor(color: Int) {
    setBackgroundColor(color)
}

fun setBackgroundColor(view: View, color: Int) {
    view.setBackgroundColor(color)
}

/**
 * The view's background colour: set replaces the background with the colour, get reads it back
 * (transparent when the background is not a plain colour).
 */
var View.backgroundColor: Int
    @JvmName("getBackgroundColorProperty")
    get() = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT
    @JvmName("setBackgroundColorProperty")
    set(value) = setBackgroundColor(value)

/**
 * An ImageView shows the image as its content (so its scaleType applies); any other view gets it
 * as background.
 */
@JvmName("setBackgroundImageExt")
fun View.setBackgroundImage(drawable: Drawable) {
    if (this is ImageView) {
        setImageDrawable(drawable)
    } else {
        background = drawable
    }
}

fun setBackgroundImage(view: View, drawable: Drawable) {
    view.setBackgroundImage(drawable)
}

fun setTextColor(textView: TextView, color: Int) {
    textView.setTextColor(color)
}

/**
 * Colours the text of every text-showing view under the group, buttons and input fields included.
 */
fun setTextColorAll(viewGroup: ViewGroup, color: Int) {
    for (i in 0 until viewGroup.childCount) {
        val child = viewGroup.getChildAt(i)
        if (child is ViewGroup) {
            setTextColorAll(child, color)
        } else if (child is TextView) {
            child.setTextColor(color)
        }
    }
}

/**
 * Colours the plain text labels under the group; buttons and input fields keep their colours.
 */
@JvmName("setTextColorTextViewAllExt")
fun ViewGroup.setTextColorTextViewAll(color: Int) {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is ViewGroup) {
            child.setTextColorTextViewAll(color)
        } else if (child is TextView && child !is Button && child !is EditText) {
            child.setTextColor(color)
        }
    }
}

fun setTextColorTextViewAll(viewGroup: ViewGroup, color: Int) {
    viewGroup.setTextColorTextViewAll(color)
}

/**
 * True when the colour is light enough to need dark text and icons on it.
 */
fun isLight(color: Int): Boolean {
    return ColorUtils.calculateLuminance(color) > 0.5
}

private fun Window.setSystemUiFlag(flag: Int, on: Boolean) {
    val flags = decorView.systemUiVisibility
    decorView.systemUiVisibility = if (on) flags or flag else flags and flag.inv()
}

/**
 * Dark status bar icons for a light status bar (from Android M on).
 */
@JvmName("setLightStatusBarExt")
fun Window.setLightStatusBar(light: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light)
}

fun setLightStatusBar(window: Window, light: Boolean) {
    window.setLightStatusBar(light)
}

/**
 * Dark navigation bar buttons for a light navigation bar (from Android O on).
 */
@JvmName("setLightNavigationBarExt")
fun Window.setLightNavigationBar(light: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light)
}

fun setLightNavigationBar(window: Window, light: Boolean) {
    window.setLightNavigationBar(light)
}

@JvmName("setStatusBarBackgroundColorExt")
fun Window.setStatusBarBackgroundColor(color: Int) {
    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    statusBarColor = color
}

fun setStatusBarBackgroundColor(window: Window, color: Int) {
    window.setStatusBarBackgroundColor(color)
}

@JvmName("setNavigationBarBackgroundColorExt")
fun Window.setNavigationBarBackgroundColor(color: Int) {
    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    navigationBarColor = color
}

fun setNavigationBarBackgroundColor(window: Window, color: Int) {
    window.setNavigationBarBackgroundColor(color)
}

/**
 * The content is laid out under the status bar, which becomes see-through.
 */
fun setStatusBarTransparent(window: Window) {
    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    window.setStatusBarBackgroundColor(Color.TRANSPARENT)
}

/**
 * The content is laid out under the navigation bar, which becomes see-through.
 */
fun setNavigationBarTransparent(window: Window) {
    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    window.setNavigationBarBackgroundColor(Color.TRANSPARENT)
}

/**
 * The navigation button drawable res tinted with the colour, or null when res names no drawable.
 */
@JvmName("setNavigationButtonColorExt")
fun Context.setNavigationButtonColor(tintColor: Int, res: Int): Drawable? {
    val drawable = ContextCompat.getDrawable(this, res) ?: return null
    val tinted = DrawableCompat.wrap(drawable.mutate())
    DrawableCompat.setTint(tinted, tintColor)
    return tinted
}

fun setNavigationButtonColor(context: Context, tintColor: Int, res: Int): Drawable? {
    return context.setNavigationButtonColor(tintColor, res)
}
