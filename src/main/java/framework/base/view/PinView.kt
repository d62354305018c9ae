/*
 * Extends a zoomable, pannable image view to mark one point of the source image with a pin bitmap
 * and a bold red label. setPin stores the point in source-image coordinates and requests a redraw.
 * onDraw converts the point to view coordinates on every frame, so the marker follows zoom and
 * pan. The pin drawable is scaled once at construction by screen density relative to 420 dpi.
 */
package framework.base.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.DisplayMetrics

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

import framework.base.R
import framework.base.util.ResourceUtil


class PinView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) : SubsamplingScaleImageView(context, attr) {

    private val paint = Paint()
    private val textPaint = Paint()
    /**
     * Reused as the output of sourceToViewCoord, so no PointF is created per frame.
     */
    private val vPin: PointF
    private var sPin: PointF? = null
    private var sTitle: String
    private var pin: Bitmap
    var bounds = Rect()


    init {

        vPin = PointF()
        sTitle = ""

        val metrics = resources.displayMetrics
        val densityDpi = metrics.densityDpi.toFloat()
        val origin = ResourceUtil.getBitmap(context,R.drawable.ic_place_black_24dp)

        // For example, at 280 dpi the factor is 280/420 ≈ 0.667, so a 63-pixel-wide bitmap becomes
        // 42 pixels; at 420 dpi the size stays the same.
        val scaleFactor = densityDpi / DisplayMetrics.DENSITY_420

        pin = Bitmap.createScaledBitmap(origin, (origin.width * scaleFactor).toInt(), (origin.height * scaleFactor).toInt(), true)
    }

    fun setPin(sPin: PointF, sTitle: String) {
        this.sPin = sPin
        this.sTitle = sTitle
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Until the image is loaded, the source-to-view mapping is not set up, so no pin is drawn.
        if (!isReady) {
            return
        }

        paint.isAntiAlias = true
        if (sPin != null) {
            sourceToViewCoord(sPin, vPin)
            // Shifts left by half the bitmap width so the pin's bottom center lands on the point;
            // integer division drops an odd pixel.
            val vX = vPin.x - pin.width / 2
            val vY = vPin.y
            canvas.drawBitmap(pin, vX, vY - pin.height, paint)
            textPaint.color = Color.RED
            textPaint.textSize = 36f
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textPaint.getTextBounds(sTitle, 0, sTitle.length, bounds)
            val width = bounds.width()
            // The label is centered horizontally on the point, and its baseline sits at the pin's
            // top edge, so the text appears just above the marker.
            canvas.drawText(sTitle, vPin.x - width/2, vY - pin.height , textPaint)


        }
    }

}
