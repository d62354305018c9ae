/*
 * Builds a composite tile that inflates kader_view into itself and fills its image and label from
 * attributes given in XML.
 */
package framework.base.vbl

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import framework.base.R

class KaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.kader_view, this)
        // Indices 0 and 1 follow the attribute order in the KaderView styleable. recycle()
        // releases the TypedArray after both values are read.
        context.obtainStyledAttributes(attrs, R.styleable.KaderView).apply {
            val image = findViewById<ImageView>(R.id.imageViewTeam)
            image.setImageDrawable(this.getDrawable(0))

            val txtName = findViewById<TextView>(R.id.textViewTeam)
            txtName.text = this.getString(1)
            recycle()
        }
    }
}
