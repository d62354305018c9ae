/*
 * Shows reminder entries as rows in a RecyclerView. onCreateViewHolder inflates item_reminder and
 * gives each holder the adapter's color and click callback. onBindViewHolder passes the entry at
 * the position to bindItems, which styles and fills the row. Disabled entries are drawn grey with
 * the open indicator hidden, and the others use the given color for the headline.
 */
package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.base.model.ReminderData.ReminderEntry
import framework.helper.DateHelper

/**
 * Adapter over a fixed list; the item count is read from the list on each call, and the adapter
 * itself never posts change notifications.
 */
class ReminderAdapter(
    private val items: List<ReminderEntry>,
    private val color: Int,
    private val listener: (ReminderEntry) -> Unit
) : RecyclerView.Adapter<ReminderAdapter.ViewHolder>() {

    /**
     * The headline color and the callback are fixed when the holder is created, so every row of
     * one adapter shares them.
     */
    class ViewHolder(itemView: View, val color: Int, private val listener: (ReminderEntry) -> Unit) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(item: ReminderEntry) {
            itemView.apply {

                // Both branches set both text colors and the indicator visibility, so a recycled
                // row never keeps the styling of the entry it showed before.
                if (item.disabled) {
                    findViewById<TextView>(R.id.textViewReminderHeadline).setTextColor(ContextCompat.getColor(context, R.color.grey))
                    findViewById<TextView>(R.id.textViewReminderText).setTextColor(ContextCompat.getColor(context, R.color.grey))
                    findViewById<ImageView>(R.id.imageViewOpenIndicator).visibility = View.INVISIBLE
                } else {
                    findViewById<TextView>(R.id.textViewReminderHeadline).setTextColor(color)
                    findViewById<TextView>(R.id.textViewReminderText).setTextColor(ContextCompat.getColor(context, R.color.black))
                    findViewById<ImageView>(R.id.imageViewOpenIndicator).visibility = View.VISIBLE
                }

                // The listener is attached for disabled entries too; only the styling differs.
                setOnClickListener{ listener(item)}
                findViewById<TextView>(R.id.textViewReminderHeadline).text = item.title
                // The raw timestamp and the two patterns go to DateHelper, and " Uhr" is appended
                // to whatever it returns.
                findViewById<TextView>(R.id.textViewReminderText).text = DateHelper.formateDateFromString("yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy - HH:mm", item.timeStampUTC)+" Uhr"
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_reminder, parent, false)
        return ViewHolder(v, color, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
