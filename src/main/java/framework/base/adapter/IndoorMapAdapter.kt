/*
 * Shows a list of IndoorItem entries as item_indoor_map rows, each displaying the item's name in
 * one text view. onBindViewHolder hands the item at each position to its holder, and a tap on a
 * row passes that IndoorItem to the listener given to the adapter.
 */
package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import framework.base.R
import framework.base.model.IndoorItem

class IndoorMapAdapter(private val items: List<IndoorItem>, private val listener: (IndoorItem) -> Unit) : RecyclerView.Adapter<IndoorMapAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_indoor_map, parent, false),listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    class ViewHolder(itemView: View, private val listener: (IndoorItem) -> Unit) : RecyclerView.ViewHolder(itemView){
        /**
         * The click listener is set again on every bind, so a recycled row reports the item it
         * currently shows.
         */
        fun bindItems(item: IndoorItem){
            itemView.apply {
                setOnClickListener { listener(item)}
                findViewById<TextView>(R.id.textViewIndoorItem).text = item.name
            }
        }
    }
}
