package framework.base.util

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import framework.helper.drawableToBitmap

object ResourceUtil {

    /**
     * The drawable resource as a bitmap (a bitmap resource as it is, any other drawable drawn at
     * its intrinsic size).
     */
    fun getBitmap(context: Context, @DrawableRes resId: Int): Bitmap {
        return drawableToBitmap(ContextCompat.getDrawable(context, resId)!!)!!
    }
}
