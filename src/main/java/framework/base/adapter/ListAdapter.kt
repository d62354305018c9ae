package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.base.model.QRCodeData

/**
 * The saved QR notes, one row of the given layout per entry with the scanned text and the note.
 * Tapping a row passes the entry and its position to listener.
 */
class ListAdapter(private val layout: Int, private val items: List<QRCodeData.QRCodeEntry>, private val listener: (QRCodeData.QRCodeEntry, Int) -> Unit) :
    RecyclerView.Adapter<ListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false), listener)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position], position)
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View, private val listener: (QRCodeData.QRCodeEntry, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(item: QRCodeData.QRCodeEntry, position: Int) {
            itemView.apply {
                setOnClickListener { listener(item, position) }
                findViewById<TextView>(R.id.textViewScanResult).text = item.scanResult
                findViewById<TextView>(R.id.textViewNote).text = item.note
            }
        }
    }
}
