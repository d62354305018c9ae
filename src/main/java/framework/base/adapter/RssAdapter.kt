/*
 * Shows RSS items as rows in a RecyclerView, colored from an Attributes object. onCreateViewHolder
 * inflates item_rss and gives each holder the click callback and the attributes, and
 * onBindViewHolder passes the item at the position to bindItems. Each bind picks the row image in
 * this order: the item's image URL loaded by Picasso, then the attributes' drawable, then no image
 * at all.
 */
package framework.base.adapter

import android.graphics.PorterDuff
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import framework.base.R
import framework.base.rest.rssconverter.RssItem
import framework.helper.Attributes

class RssAdapter(
    private val items: List<RssItem>,
    private val attributes: Attributes,
    private val listener: (RssItem) -> Unit
) : RecyclerView.Adapter<RssAdapter.ViewHolder>() {

    /**
     * Holds no per-item state, and every view property it touches is set again on each bind.
     */
    class ViewHolder(itemView: View, private val listener: ((rssItem: RssItem) -> Unit), private val attributes: Attributes) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(item: RssItem) {
            itemView.apply {
                findViewById<TextView>(R.id.textViewTableHeadline).setTextColor(attributes.titleColor)
                findViewById<TextView>(R.id.textViewTableSub).setTextColor(attributes.textColor)
                findViewById<ImageView>(R.id.imageViewOpenIndicator).setColorFilter(attributes.indicatorColor, PorterDuff.Mode.SRC_IN)

                findViewById<TextView>(R.id.textViewTableHeadline).text = item.title
                findViewById<TextView>(R.id.textViewTableSub).text = item.description
                // The plain text view of the layout is always hidden in this adapter.
                findViewById<TextView>(R.id.textViewTableText).visibility = View.GONE
                // Reset to visible first because the last branch below hides it, and a recycled
                // row may still be hidden from an earlier item.
                findViewById<ImageView>(R.id.imageViewTable).visibility = View.VISIBLE

                if (!item.image.isNullOrEmpty()) {
                    // fit() makes Picasso wait until the image view has a measured size and then
                    // scales the bitmap to it, and centerCrop fills that size without distortion.
                    Picasso.get().load(item.image).fit().centerCrop().into(findViewById<ImageView>(R.id.imageViewTable), object : Callback {
                        override fun onSuccess() {}
                        override fun onError(e: Exception?) {
                            // A failed download shows the nothumbs drawable instead of leaving the
                            // view empty.
                            findViewById<ImageView>(R.id.imageViewTable).setImageResource(R.drawable.nothumbs)
                            Log.i("Picasso", e!!.stackTrace.toString())
                        }
                    })
                } else if (attributes.imageDrawable != null) {
                    findViewById<ImageView>(R.id.imageViewTable).setImageDrawable(attributes.imageDrawable)
                } else {
                    findViewById<ImageView>(R.id.imageViewTable).visibility = View.GONE
                }

                // A row without a link gets no click listener; a recycled row drops the one from
                // an earlier bind.
                if (!item.link.isNullOrEmpty()) {
                    setOnClickListener { listener(item) }
                } else {
                    setOnClickListener(null)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_rss, parent, false)
        // The argument order here is listener before attributes, unlike the adapter's own
        // constructor.
        return ViewHolder(v, listener, attributes)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
