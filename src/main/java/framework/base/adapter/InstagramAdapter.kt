/*
 * Displays Instagram media edges as image rows and opens a detail screen when an image is tapped.
 * Each holder loads node.display_url into the row's image view with Picasso. On a tap, it
 * serializes the whole MediaEdge to JSON with Gson and starts DetailActivity with the JSON under
 * "data", ImageFragment.INSTAGRAM under "type" and the ImageFragment class under "fragment".
 */
package framework.base.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import framework.base.DetailActivity
import framework.base.R
import framework.base.fragment.ImageFragment
import framework.base.rest.InstagramModel
import java.io.Serializable

class InstagramAdapter(private val items: List<InstagramModel.MediaEdge>,
                       private val listener: (InstagramModel.MediaEdge, Int, Int) -> Unit) : RecyclerView.Adapter<InstagramAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).
            inflate(R.layout.item_instagram, parent, false),listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    class ViewHolder(itemView: View, private val listener: (InstagramModel.MediaEdge, Int, Int) -> Unit) : RecyclerView.ViewHolder(itemView){
        fun bindItems(item: InstagramModel.MediaEdge){
            itemView.run {
                // Rows with an empty display_url get neither an image request nor a click handler.
                if(item.node.display_url.isNotEmpty()){
                    Picasso.get().load(item.node.display_url).into(findViewById<ImageView>(R.id.imageViewInstagram), object: Callback {
                        override fun onError(e: Exception) {
                        }
                        override fun onSuccess() {
                        }
                    })

                    findViewById<ImageView>(R.id.imageViewInstagram).setOnClickListener {

                        // The item is serialized when it is tapped, so the JSON reflects the
                        // MediaEdge as it is at that moment.
                        val gsonData = Gson().toJson(item)
                        // ImageFragment::class.java is cast to Serializable so the Serializable
                        // overload of putExtra is chosen; java.lang.Class implements Serializable.
                        context.startActivity(Intent(context, DetailActivity::class.java)
                            .putExtra("data",gsonData)
                            .putExtra("type",ImageFragment.INSTAGRAM)
                            .putExtra("fragment",ImageFragment::class.java as Serializable))

                    }
                }
            }
        }
    }
}
