/*
 * Shows a list of Model.SchoolDataItem entries in a RecyclerView, one inflated item_mark row per
 * item. onBindViewHolder hands each item to its ViewHolder, which fills in the class name, date
 * and mark, colours the row by position and installs a click handler. The listener given to the
 * adapter is passed on to every ViewHolder and is called with the item and its row position on a
 * click.
 */
package framework.custom.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import framework.custom.R
import framework.custom.model.Model
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SchoolMarkAdapter(private val items: List<Model.SchoolDataItem>, private val listener: (item: Model.SchoolDataItem, position: Int) -> Boolean) : RecyclerView.Adapter<SchoolMarkAdapter.ViewHolder>() {
    class ViewHolder(itemView: View, private val listener: (item: Model.SchoolDataItem, position: Int) -> Boolean) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(item: Model.SchoolDataItem) {
            val textViewClassName = itemView.findViewById<TextView>(R.id.textViewClassName)
            textViewClassName.text = item.className

            // The date shows the weekday, day and month with no year, so day 5 of month 3 appears
            // as "05.03." after the weekday.
            val formater = SimpleDateFormat("EE, dd.MM.", Locale.getDefault())
            val text = formater.format(Date(item.date))
            itemView.findViewById<TextView>(R.id.textViewDate).text = text

            val mark = item.mark
            // An empty mark clears the view, so a recycled row never keeps an old mark.
            if (mark.isNotEmpty()) {
                val textViewMark = itemView.findViewById<TextView>(R.id.textViewMark)
                textViewMark.text = " [$mark]"
            } else itemView.findViewById<TextView>(R.id.textViewMark).text = ""

            // Even positions get a light background with dark text, odd ones the reverse; both
            // branches set all four colours, so a recycled row never keeps the previous scheme.
            if (layoutPosition % 2 == 0) {
                itemView.findViewById<LinearLayout>(R.id.frameLayoutRoot).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorListLight))
                itemView.findViewById<TextView>(R.id.textViewDate).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorListDark))
                itemView.findViewById<TextView>(R.id.textViewMark).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorListDark))
                itemView.findViewById<TextView>(R.id.textViewClassName).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorListDark))
            } else {
                itemView.findViewById<LinearLayout>(R.id.frameLayoutRoot).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorListDark))
                itemView.findViewById<TextView>(R.id.textViewDate).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorListLight))
                itemView.findViewById<TextView>(R.id.textViewMark).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorListLight))
                itemView.findViewById<TextView>(R.id.textViewClassName).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorListLight))
            }

            // The handler is replaced on each bind so it captures the current item; the Boolean
            // the listener returns is discarded, since a click handler returns nothing.
            itemView.setOnClickListener { v -> listener(item, layoutPosition) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_mark, parent, false)
        return ViewHolder(v, listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

}
