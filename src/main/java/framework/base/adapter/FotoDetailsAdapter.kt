/*
 * Shows a list of media items as image thumbnails in a RecyclerView and reports taps on them. Each
 * row is inflated from one layout. bindItems loads the item's URL with Picasso, cropped to fit the
 * view, with a placeholder while loading and a fallback image on error.
 */
package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import framework.base.R
import framework.base.rest.Model

class FotoDetailsAdapter(private val items: List<Model.ServerStreamMedia>, private val listener: (Model.ServerStreamMedia, Int) -> Unit) : RecyclerView.Adapter<FotoDetailsAdapter.ViewHolder>() {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(R.layout.item_fotodetails, parent, false)
    return ViewHolder(v, listener)
  }

  override fun getItemCount(): Int {
    return items.size
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.bindItems(items[position])
  }

  class ViewHolder(itemView: View, private val listener: (Model.ServerStreamMedia, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {

    fun bindItems(item: Model.ServerStreamMedia) {
      // An empty URL skips both the image load and the click handler, so this code gives such a
      // row no tap action.
      if (item.URL.isNotEmpty()) {
        Picasso.get().load(item.URL).centerCrop().fit().error(R.drawable.nothumbs).placeholder(R.drawable.image_placeholder).into(itemView.findViewById<ImageView>(R.id.imageViewFotoDetails))
        itemView.findViewById<ImageView>(R.id.imageViewFotoDetails).setOnClickListener {
          // layoutPosition is read when the tap happens, not at bind time, so the index is the
          // row's current place in the layout.
          listener.invoke(item, layoutPosition)
        }
      }
    }

  }

}
