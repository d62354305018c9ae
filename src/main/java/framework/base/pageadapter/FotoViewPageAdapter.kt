/*
 * Supplies tab pages for one server stream. Each entry in content names a tab and is used
 * unchanged as its title, and getItem maps that name to a fragment built from the same stream.
 */
package framework.base.pageadapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import framework.base.fragment.FotoStreamDetailsFragment
import framework.base.fragment.FragmentNotFoundErrorFragment
import framework.base.fragment.MapViewFragment
import framework.base.rest.Model

class FotoViewPageAdapter(fragmentManager: FragmentManager, private val content : ArrayList<String>, private val serverStream: Model.ServerStream) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {

        // Names are compared after upper-casing. "MOMENTS" gives the stream details page and "MAP"
        // gives the map page. "INFO" and every unrecognized name both fall back to the not-found
        // fragment.
        return when (content[position].toUpperCase()) {
            "MOMENTS".toUpperCase() -> {
                FotoStreamDetailsFragment.newInstance(serverStream)
            }

            "MAP".toUpperCase() -> {
                MapViewFragment.newInstance(serverStream)
            }

            "INFO".toUpperCase() -> {
                FragmentNotFoundErrorFragment.newInstance()
            }

            else -> FragmentNotFoundErrorFragment.newInstance()
        }

    }

    override fun getCount(): Int {
        return content.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return content[position]
    }
}
