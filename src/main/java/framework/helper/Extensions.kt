/*
 * Small stateless helpers for views, toasts and text: coloured and plain toasts, rendering any
 * Drawable into a Bitmap, visibility switches, filling URL placeholders, looking up a resource id
 * by name through reflection, and turning HTML into one trimmed line of plain text.
 */
package framework.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.Toast

import framework.base.constant.Constant

fun Context.toastError(message: CharSequence) {
    val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
    // The safe call leaves the toast uncoloured when it has no view.
    toast.view?.setBackgroundColor(Color.parseColor("#d97e36"))
    toast.show()
}

fun Context.toast(message: CharSequence) =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Context.toastLong(message: CharSequence) =
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()

/** Plain-call form of Context.toast, for callers that pass the context. */
@JvmName("toastWithContext")
fun toast(context: Context, message: CharSequence) = context.toast(message)

/** Plain-call form of Context.toastLong, for callers that pass the context. */
@JvmName("toastLongWithContext")
fun toastLong(context: Context, message: CharSequence) = context.toastLong(message)

fun trueOrFalse(): Boolean {
    return Math.random() < 0.5
}

/**
 * A BitmapDrawable that already holds a bitmap returns it as it is; any other drawable is drawn
 * into a new ARGB_8888 bitmap.
 */
fun drawableToBitmap(drawable: Drawable): Bitmap? {
    var bitmap: Bitmap? = null
    if (drawable is BitmapDrawable) {
        if (drawable.bitmap != null) {
            return drawable.bitmap
        }
    }

    // Drawables without an intrinsic size, such as a ColorDrawable, report −1, so a 1×1 bitmap is
    // used instead.
    bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) // Single color bitmap will be created of 1x1 pixel
    } else {
        Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
    }
    val canvas = Canvas(bitmap!!)
    // The bounds must match the canvas, or the drawable would draw at whatever size it last had.
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

// Returns the toggled visibility value without applying it to the view
fun toggleVisibility(view: View): Int {
    return when(view.visibility == View.VISIBLE) {
        true -> View.GONE
        false -> View.VISIBLE
    }
}

fun setViewVisible(view: View){
    view.visibility = View.VISIBLE
}

fun setViewGone(view: View){
    view.visibility = View.GONE
}

fun replaceUrl(realm: String, image: String): String {
    // Both matches ignore case, so "{realm}/a.png" with realm "x" becomes "x/a.png".
    return image.replace("{DownloadBase}", Constant.BASE_DOWNLOAD, true).replace("{Realm}", realm, true)
}

/**
 * Reads a static int field by name, for example "icon" on the R.drawable class; returns −1 when no
 * such field exists.
 */
fun getResId(resName: String, c: Class<*>): Int {
    return try {
        val idField = c.getDeclaredField(resName)
        idField.getInt(idField)
    }catch (e: Exception){
        e.printStackTrace()
        -1
    }

}

fun stripHtml(html: String?): String {
    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        }
        else -> {
            Html.fromHtml(html)
        }
    }.toString().replace('\n', ' ').replace(0xA0.toChar(), ' ').replace(0xFFFC.toChar(), ' ').trim { it <= ' ' }
}

/** Extension form of stripHtml(String?). */
@JvmName("stripHtmlOf")
fun String.stripHtml(): String = stripHtml(this)
