package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.base.model.Location

/**
 * Rows of selectable locations (or upload targets): the name and a check mark showing `checked`. A row tap passes the
 * item and its position to listener, which toggles the item and refreshes the list.
 */
class LocationAdapter(private val items: ArrayList<Location>, private val listener: (Location, Int) -> Unit) : RecyclerView.Adapter<LocationAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_location, parent, false), listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    class ViewHolder(itemView: View, private val listener: (Location, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(item: Location) {
            itemView.findViewById<TextView>(R.id.textViewLocationName).text = item.name
            itemView.findViewById<CheckBox>(R.id.checkBoxLocation).isChecked = item.checked
            itemView.setOnClickListener { listener(item, adapterPosition) }
        }
    }
}
