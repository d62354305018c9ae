/*
 * Shows players up for a vote in a RecyclerView list, one inflated row per PlayerVoting item. Each
 * bind colors the row by the item's selected flag, fills in the name, the jersey number with a
 * German position label, and the team name, loads the player photo through Picasso or shows a
 * placeholder, and hands the item and its current position to the click listener supplied by the
 * caller.
 */
package framework.base.vbl

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import framework.base.R

class VotingAdapter(private val items : List<VblModel.PlayerVoting>, private val selectedItem: Int, private val listener: (VblModel.PlayerVoting, Int) -> Unit) :
    RecyclerView.Adapter<VotingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_voting, parent, false), selectedItem, listener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VotingAdapter.ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    class ViewHolder(itemView: View, private val selectedItem: Int, private val listener: (VblModel.PlayerVoting, Int) -> Unit) :
        RecyclerView.ViewHolder(itemView) {


        fun bindItems(item: VblModel.PlayerVoting) {

            // Both branches set the background and the title color, swapping the same two colors,
            // so a recycled row never keeps the look of the item it showed before.
            if(item.selected) {
                itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(Color.parseColor("#e19f1b"))
                itemView.findViewById<TextView>(R.id.textViewTitle).setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.colorPrimary, null))
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(ResourcesCompat.getColor(itemView.resources, R.color.colorPrimary, null))
                itemView.findViewById<TextView>(R.id.textViewTitle).setTextColor(Color.parseColor("#e19f1b"))
            }

            itemView.findViewById<TextView>(R.id.textViewTitle).text = item.player.name
            // The info line reads like "(12) Zuspiel" for jersey 12 and position SETTER.
            itemView.findViewById<TextView>(R.id.textViewInfo).text = "(${item.player.jerseyNumber}) " + getPositionName(item.player.position)
            itemView.findViewById<TextView>(R.id.textViewTeam).text = item.team.name

            if(item.player.photo.isNotEmpty()) {
                // Loading is posted to the image view's message queue; Picasso resizes the image
                // to 150 by 300 pixels, and centerInside keeps the whole image within that box
                // without cropping.
                itemView.findViewById<ImageView>(R.id.imageViewPlayer).post {
                    Picasso.get()
                        .load(item.player.photo)
                        .resize(150, 300).centerInside()
                        .into(
                            itemView.findViewById<ImageView>(R.id.imageViewPlayer),
                            object : Callback {
                                override fun onSuccess() {}

                                // On a failed download the placeholder drawable replaces the image
                                // so the row is not left empty.
                                override fun onError(e: Exception?) {
                                    itemView.findViewById<ImageView>(R.id.imageViewPlayer)
                                        .setImageResource(R.drawable.nothumbs)
                                    Log.i("Picasso", e!!.stackTrace.toString())
                                }
                            })
                }
            } else {
                // Without a photo URL the placeholder is set directly, which also replaces any
                // photo left over from a recycled row.
                itemView.findViewById<ImageView>(R.id.imageViewPlayer).setImageResource(R.drawable.nothumbs)
            }

            itemView.setOnClickListener {
                // layoutPosition is read at click time, so the listener gets the row's current
                // position rather than the one at bind time.
                listener(item, layoutPosition)
            }
        }

        /**
         * Compares case-insensitively, so "setter" and "Setter" both give Zuspiel; an unknown code
         * such as COACH is returned unchanged.
         */
        private fun getPositionName(position: String): String {
            if (position.toLowerCase() == "SETTER".toLowerCase()) {
                return "Zuspiel"
            }
            else if (position.toLowerCase() == "OPPOSITE".toLowerCase()) {
                return "Diagonal"
            }
            else if (position.toLowerCase() == "WING_SPIKER".toLowerCase()) {
                return "Außenangriff"
            }
            else if (position.toLowerCase() == "MIDDLE_BLOCKER".toLowerCase()) {
                return "Mittelblock"
            }
            else if (position.toLowerCase() == "LIBERO".toLowerCase()) {
                return "Libero"
            }
            else if (position.toLowerCase() == "UNIVERSAL".toLowerCase()) {
                return "Universal"
            }
            return position
        }
    }
}
