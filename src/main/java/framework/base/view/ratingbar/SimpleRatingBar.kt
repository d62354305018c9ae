package framework.base.view.ratingbar

import android.content.Context
import android.util.AttributeSet

/**
 * The star row of CustomRatingBar, read and set as rating.
 */
class SimpleRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CustomRatingBar(context, attrs) {

    var rating: Float
        get() = star
        set(value) {
            star = value
        }
}
