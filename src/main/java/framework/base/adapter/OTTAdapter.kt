/*
 * Lists OTT movies as rows of item_ott, each with a headline, a subheadline and a teaser image
 * that Picasso loads. Holders get the listener when they are created, and each bind resets every
 * view and the click handler for the current movie.
 */
package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import framework.base.R
import framework.base.rest.Model

/**
 * One row per video: teaser image, headline and subtitle. A tap hands the movie to the listener,
 * which decides about login, ticket and player.
 */
class OTTAdapter(private val items: List<Model.OTTMovie>, private val listener: (Model.OTTMovie) -> Unit) :
    RecyclerView.Adapter<OTTAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_ott, parent, false)
        return ViewHolder(v, listener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    class ViewHolder(itemView: View, private val listener: (Model.OTTMovie) -> Unit) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(item: Model.OTTMovie) {
            itemView.findViewById<TextView>(R.id.textViewOttHeadline).text = item.headline
            itemView.findViewById<TextView>(R.id.textViewOttSubHeadline).text = item.subHeadline
            val teaser = itemView.findViewById<ImageView>(R.id.imageViewOttTeaser)
            // An empty teaserUrl goes straight to the nothumbs image. Otherwise Picasso shows
            // image_placeholder while loading and nothumbs if the load fails.
            if (item.teaserUrl.isNotEmpty()) {
                Picasso.get().load(item.teaserUrl).placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.nothumbs).into(teaser)
            } else {
                // The image is set explicitly so that a recycled row does not keep the previous
                // movie's picture.
                teaser.setImageResource(R.drawable.nothumbs)
            }
            // The lambda captures the bound movie, so it is replaced on each bind along with the
            // texts.
            itemView.setOnClickListener { listener(item) }
        }
    }
}
