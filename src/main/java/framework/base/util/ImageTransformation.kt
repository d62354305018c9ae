package framework.base.util

import android.graphics.Bitmap
import android.widget.ImageView
import com.squareup.picasso.Transformation

object ImageTransformation {

    /**
     * Scales the loaded bitmap to the width of the image view, keeping its aspect ratio. Before
     * the view is laid out (width 0) the bitmap stays as it is.
     */
    fun getTransformation(imageView: ImageView): Transformation {
        return object : Transformation {
            override fun transform(source: Bitmap): Bitmap {
                val targetWidth = imageView.width
                if (targetWidth <= 0 || source.width <= 0) return source
                val targetHeight = (targetWidth.toLong() * source.height / source.width).toInt().coerceAtLeast(1)
                val result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true)
                if (result != source) {
                    source.recycle()
                }
                return result
            }

            override fun key(): String = "ImageTransformation(width=${imageView.width})"
        }
    }
}
