package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import framework.base.ConfigChain
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.model.CalendarEntry
import framework.helper.HeaderItemDecoration

import java.text.SimpleDateFormat

/**
 * The calendar list as CalendarIcsConverter builds it: month header rows (entries with a
 * sectionHeaderText) followed by that month's events. Taps on any row go to listener, which
 * decides what a row opens. The headers also serve HeaderItemDecoration, which pins the current
 * month at the top of the list.
 */
class CalendarAdapter(private val items: List<CalendarEntry>, private val listener: (CalendarEntry) -> Unit) :
    RecyclerView.Adapter<CalendarAdapter.ViewHolder>(), HeaderItemDecoration.StickyHeaderInterface {

    override fun getItemViewType(position: Int): Int =
        if (isHeader(position)) R.layout.item_calendar_header else R.layout.item_calendar

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false), listener)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.item = items[position]
        if (isHeader(position)) bindHeaderData(holder.itemView, position)
        else holder.bindItem(items[position])
    }

    override fun getItemCount(): Int = items.size

    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        for (position in itemPosition downTo 0) {
            if (isHeader(position)) return position
        }
        return RecyclerView.NO_POSITION
    }

    override fun getHeaderLayout(headerPosition: Int): Int = R.layout.item_calendar_header

    override fun bindHeaderData(header: View, headerPosition: Int) {
        val theme = ConfigChain(header.context).load(ConfigChain.APPTHEME)
        fun sectionHeader() = theme.reset()
            .getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getMap(AppTheme.LIST).getMap(AppTheme.SECTIONHEADER)
        header.setBackgroundColor(sectionHeader().getColor(AppTheme.BACKGROUNDCOLOR))
        val textView = header.findViewById<TextView>(R.id.textViewCalendarHeader)
        textView.setTextColor(sectionHeader().getColor(AppTheme.TEXTCOLOR))
        textView.text = items[headerPosition].sectionHeaderText
    }

    override fun isHeader(itemPosition: Int): Boolean = items[itemPosition].sectionHeaderText.isNotEmpty()

    class ViewHolder(itemView: View, private val listener: (CalendarEntry) -> Unit) : RecyclerView.ViewHolder(itemView) {
        var item: CalendarEntry? = null

        init {
            itemView.setOnClickListener { item?.let(listener) }
        }

        /** "Sa, 01.06." and "18:00 - 21:00 Uhr", or only the date for an all-day entry. */
        fun bindItem(entry: CalendarEntry) {
            itemView.apply {
                findViewById<TextView>(R.id.textViewCalendarDate).text = SimpleDateFormat("EE, dd.MM.").format(entry.startDate)
                findViewById<TextView>(R.id.textViewCalendarTime).text =
                    if (entry.wholeDay) "" else SimpleDateFormat("HH:mm").format(entry.startDate) + " - " + SimpleDateFormat("HH:mm").format(entry.endDate) + " Uhr"
                findViewById<TextView>(R.id.textViewCalendarTitle).text = entry.summary
                findViewById<TextView>(R.id.textViewCalendarLocation).text = entry.location
                findViewById<TextView>(R.id.textViewCalendarLocation).visibility = if (entry.location.isEmpty()) View.GONE else View.VISIBLE
            }
        }
    }
}
