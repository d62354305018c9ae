/*
 * Supplies ViewPager pages for one calendar entry. Each string in content names a tab and is also
 * used unchanged as that tab's title.
 */
package framework.base.pageadapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import framework.base.fragment.FragmentNotFoundErrorFragment
import framework.base.fragment.MapViewFragment
import framework.base.fragment.TextFragment
import framework.base.model.CalendarEntry

class CalendarViewPageAdapter(fragmentManager: FragmentManager, private val content : ArrayList<String>, private val calendarEntry: CalendarEntry) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {

        // Names are compared after upper-casing both sides, so "Info", "info" and "INFO" all give
        // the description text page, and any "map" spelling gives the page built from the entry's
        // location. "ERROR" and every unknown name get the not-found fragment.
        return when (content[position].toUpperCase()) {
            "INFO".toUpperCase() -> {
                TextFragment.newInstance(calendarEntry.description)
            }

            "MAP".toUpperCase() -> {
                MapViewFragment.newInstance(calendarEntry.location)
            }

            "ERROR".toUpperCase() -> {
                FragmentNotFoundErrorFragment.newInstance()
            }

            else -> FragmentNotFoundErrorFragment.newInstance()
        }

    }

    /**
     * The page count equals the number of tab names, so positions passed to getItem and
     * getPageTitle stay within content.
     */
    override fun getCount(): Int {
        return content.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return content[position]
    }
}
