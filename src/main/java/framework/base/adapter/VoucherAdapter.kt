/*
 * Shows a fixed list of remote content items in a RecyclerView with one item_voucher row each.
 * Each ViewHolder gets the listener when created, and onBindViewHolder hands it the item at that
 * position, so a tap on a row passes that item to the caller.
 */
package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.base.rest.Model

class VoucherAdapter(private val items: List<Model.RemoteContentItemListItem>, private val listener: (Model.RemoteContentItemListItem) -> Unit) : RecyclerView.Adapter<VoucherAdapter.ViewHolder>() {
    class ViewHolder(itemView: View, private val listener: (Model.RemoteContentItemListItem) -> Unit) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(item:Model.RemoteContentItemListItem) {
            // Binding a recycled holder again replaces this click listener, so a tap always
            // reports the item most recently bound to that row.
            itemView.setOnClickListener { listener(item) }
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder {

        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_voucher, parent, false)
        return ViewHolder(v, listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

}
