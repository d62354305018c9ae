/*
 * Shows one FotoStreamCustomFragment page per photo stream in content, with each tab titled by
 * that stream's title.
 */
package framework.base.pageadapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import framework.base.fragment.FotoStreamCustomFragment
import framework.base.rest.Model

class FotoStreamViewPageAdapter(fragmentManager: FragmentManager, private val content : List< Model.FotoStream>) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {

        // Each page receives the whole stream object at its position.
        return FotoStreamCustomFragment.newInstance(content[position])
    }

    override fun getCount(): Int {
        return content.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return content[position].title
    }

}
