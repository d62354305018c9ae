/*
 * Turns raw touch events on a view into swipe, tap and double-tap callbacks. onTouch passes each
 * event to a GestureDetector, which init builds with the inner GestureListener. That listener
 * calls the open hooks, which do nothing unless a subclass overrides them. A fling is classed as
 * horizontal or vertical by whichever axis moved farther. It fires a swipe only if both its
 * distance and its speed on that axis exceed the shared thresholds.
 */
package framework.helper

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

open class OnSwipeTouchListener(ctx: Context?) : View.OnTouchListener {
    private val gestureDetector: GestureDetector
    open fun onSwipeLeft() {}
    open fun onSwipeRight() {}
    open fun onSwipeTop() {}
    open fun onSwipeBottom() {}
    open fun onSingleTap() {}
    open fun onDoubleTapPressed() {}
    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onSingleTap()
            return super.onSingleTapConfirmed(e)
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleTapPressed()
            return super.onDoubleTap(e)
        }

        /**
         * Returning true claims the down event; otherwise onTouch returns false for it, the view
         * stops receiving the gesture, and no fling or tap is reported.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            var result = false
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                // Example: dx = -150, dy = 40, velocityX = -800 is horizontal, beats both
                // thresholds of 100 and has a negative dx, so onSwipeLeft fires.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD
                    ) {
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD
                    ) {
                        if (diffY > 0) {
                            onSwipeBottom()
                        } else {
                            onSwipeTop()
                        }
                    }
                }
                // The fling is reported as handled even when it was too short or too slow to fire
                // any swipe.
                result = true
            } catch (exception: java.lang.Exception) {
                exception.printStackTrace()
            }
            return result
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    companion object {
        /**
         * Distance is in pixels and speed in pixels per second, the units MotionEvent and
         * GestureDetector use; both values are shared by all instances.
         */
        private var SWIPE_THRESHOLD = 100
        private var SWIPE_VELOCITY_THRESHOLD = 100
    }

    init {
        gestureDetector = GestureDetector(ctx, GestureListener())
    }
}
