package framework.base.adapter

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.helper.Attributes
import framework.helper.dpToPx
import framework.helper.model.appconfig.Configuration

/**
 * The tile grid of MainTilesActivity: one tile (icon over title) per configuration, coloured from
 * the Components.MainView.Tiles theme values in attributes (active colours for enabled tiles,
 * disabled colours otherwise, border width and corner radius in dp; the icon is tinted only when
 * colorize is set). A tap hands the tile and its position to the listener.
 */
class TilesAdapter(
    private val items: ArrayList<Configuration>,
    private val attributes: Attributes,
    private val listener: (Configuration, Int) -> Unit
) : RecyclerView.Adapter<TilesAdapter.ViewHolder>() {

    class ViewHolder(itemView: View, private val attributes: Attributes, private val listener: (Configuration, Int) -> Unit) :
        RecyclerView.ViewHolder(itemView) {

        fun bindItems(item: Configuration, position: Int) {
            val states = arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf())
            val tint = ColorStateList(states, intArrayOf(attributes.disabledTintColor, attributes.activeTintColor))

            val background = GradientDrawable()
            background.setColor(ColorStateList(states, intArrayOf(attributes.disabledBackgroundColor, attributes.activeBackgroundColor)))
            background.setStroke(attributes.borderWidth.dpToPx(), attributes.borderColor)
            background.cornerRadius = attributes.cornerRadius.dpToPx().toFloat()
            itemView.background = background

            val icon = DrawableCompat.wrap(ContextCompat.getDrawable(itemView.context, item.iconId)!!).mutate()
            if (attributes.colorize) {
                DrawableCompat.setTintList(icon, tint)
            }
            itemView.findViewById<ImageView>(R.id.imageViewTile).setImageDrawable(icon)

            val title = itemView.findViewById<TextView>(R.id.textViewTile)
            title.text = item.iconText
            title.setTextColor(tint)

            itemView.setOnClickListener { listener(item, position) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_tile, parent, false)
        return ViewHolder(v, attributes, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position], position)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
