/*
 * Binds a list of players to RecyclerView rows built from item_team and passes a tapped row's
 * player to the click lambda given to the adapter. Each holder receives that lambda at creation
 * and sets name, info line, photo and click handler on every bind, so each bind replaces what a
 * recycled row showed. The info line shows German position names only when the app's package name
 * is in a fixed list. Photos load through Picasso, with a placeholder drawable for missing or
 * failed images.
 */
package framework.base.vbl

import android.graphics.Color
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
import framework.helper.stripHtml

class TeamAdapter(private val items: List<VblModel.Player>, private val listener: (VblModel.Player) -> Unit)
    : RecyclerView.Adapter<TeamAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_team, parent, false)
        return ViewHolder(v, listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    class ViewHolder(itemView: View, private val listener: (VblModel.Player) -> Unit) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(item: VblModel.Player) {
            val textViewTitle = itemView.findViewById<TextView>(R.id.textViewTitle)
            textViewTitle.text = item.name.stripHtml()

            // Chosen by the running app's package name: the listed release and debug packages show
            // the translated position in white, so jersey 7 with "SETTER" reads "(7)  Zuspiel";
            // every other package shows the raw code, "(7)  SETTER", in the layout's own color.
            when(itemView.context!!.packageName) {
                "com.sportsfan_app.dvvpokal", "com.sportsfan_app.vblsupercup", "com.sportsfan_app.vblsupercup.debug", "com.sportsfan_app.dvvpokal.debug" -> {
                    val textViewInfo = itemView.findViewById<TextView>(R.id.textViewInfo)
                    textViewInfo.text = "(" + item.jerseyNumber + ")  " + getPositionName(item.position)
                    itemView.findViewById<TextView>(R.id.textViewInfo).setTextColor(Color.WHITE)

                }
                else -> {
                    val textViewInfo = itemView.findViewById<TextView>(R.id.textViewInfo)
                    textViewInfo.text = "(" + item.jerseyNumber + ")  " + item.position

                }

            }


            if (!item.photo.isNullOrEmpty()) {
                val imageViewPlayer = itemView.findViewById<ImageView>(R.id.imageViewPlayer)
                // The load is posted to the view's message queue, so it starts after the current
                // bind returns; the image is scaled to fit within 150 by 300 pixels without
                // cropping.
                imageViewPlayer.post {
                    Picasso.get()
                            .load(item.photo)
                            .resize(150,300)
                            .centerInside()
                            .into(itemView.findViewById(R.id.imageViewPlayer), object : Callback {
                                override fun onSuccess() {}

                                // A failed download falls back to the same placeholder used when
                                // no photo is given.
                                override fun onError(e: Exception?) {
                                    itemView.findViewById<ImageView>(R.id.imageViewPlayer).setImageResource(R.drawable.nothumbs)
                                    Log.i("Picasso", e!!.stackTrace.toString())
                                }
                            })
                }
            } else {
                // Set explicitly so a recycled holder never keeps the previous player's photo, and
                // a load still pending from an earlier bind is cancelled so it cannot overwrite it.
                Picasso.get().cancelRequest(itemView.findViewById<ImageView>(R.id.imageViewPlayer))
                itemView.findViewById<ImageView>(R.id.imageViewPlayer).setImageResource(R.drawable.nothumbs)
            }



            // Set on every bind so that a tap reports the player currently bound to this recycled
            // holder, not the one it first showed.
            itemView.setOnClickListener { listener(item) }
        }

        /**
         * Same case-insensitive mapping as in the player detail screen; unknown codes are returned
         * unchanged.
         */
        private  fun getPositionName(position: String): String {
            val lower = position.toLowerCase()

            when {
                lower == "SETTER".toLowerCase() -> return "Zuspiel"
                lower == "OPPOSITE".toLowerCase() -> return "Diagonal"
                lower == "WING_SPIKER".toLowerCase() -> return "Außenangriff"
                lower == "MIDDLE_BLOCKER".toLowerCase() -> return "Mittelblock"
                lower == "LIBERO".toLowerCase() -> return "Libero"
                lower == "UNIVERSAL".toLowerCase() -> return "Universal"
                else -> return position
            }
        }

    }
}
