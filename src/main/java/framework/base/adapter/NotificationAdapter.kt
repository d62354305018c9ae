/*
 * Shows notification items as rows of item_notification, one date line and one message line each.
 * Every holder gets the adapter's listener when it is created, and each bind attaches a fresh
 * click handler for the item being bound.
 */
package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.base.rest.Model
import framework.helper.getLocalDateStyle

/**
 * The notification history: one row per NotificationItem with its date and message. Tapping a
 * row passes that item to listener.
 */
class NotificationAdapter(private val items: List<Model.NotificationItem>, private val listener: (Model.NotificationItem) -> Unit) :
    RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false), listener)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position indexes the items list directly, so items must hold at least getItemCount()
        // entries whenever the list is bound.
        holder.bindItems(items[position])
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View, private val listener: (Model.NotificationItem) -> Unit) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(item: Model.NotificationItem) {
            itemView.apply {
                // The handler is set on every bind because the lambda captures item, so a recycled
                // row reports the item it shows now and not the one it was created for.
                setOnClickListener { listener(item) }
                // Inside apply, context is the row view's own context, which is passed to
                // getLocalDateStyle along with the datetime.
                findViewById<TextView>(R.id.textViewNotificationDate).text = getLocalDateStyle(item.datetime, context)
                findViewById<TextView>(R.id.textViewNotificationMessage).text = item.message
            }
        }
    }
}
