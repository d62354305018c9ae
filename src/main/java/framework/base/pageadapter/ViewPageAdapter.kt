/*
 * Builds one pager page per remote content item, choosing the fragment class from the item's
 * contentType and, for web content, from whether its URL mentions a PDF. FragmentStatePagerAdapter
 * calls getItem whenever a page must be created, so the list and its order fix the page count, the
 * fragment at each position and the titles. Most fragments receive the whole item; the text type
 * also gets the adapter-wide payload and url.
 */
package framework.base.pageadapter

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import framework.base.fragment.FacebookFragment
import framework.base.fragment.ImageScrollFragment
import framework.base.fragment.InstagramFragment
import framework.base.fragment.OTTCFragment
import framework.base.fragment.PdfViewFragment
import framework.base.fragment.RssFragment
import framework.base.fragment.TableFragment
import framework.base.fragment.TextFragmentDeprecated
import framework.base.fragment.TwitterFragment
import framework.base.fragment.WebViewFragment
import framework.base.rest.Model

class ViewPageAdapter(fragmentManager: FragmentManager, private val content: List<Model.RemoteContentItem>, private val payload: String,
                      private val url: String) : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Both sides are upper-cased, so matching ignores case: "rssconnector" and "RSSCONNECTOR" both
     * pick RssFragment, and the first matching branch wins.
     */
    override fun getItem(position: Int): Fragment = when {
        content[position].contentType.toUpperCase() == "WebViewWithHeaderImage".toUpperCase() -> when {
            content[position].url.contains(".pdf", true) -> PdfViewFragment.newInstance(content[position])
            else -> WebViewFragment.newInstance(content[position])
        }
        content[position].contentType.toUpperCase() == "RssConnector".toUpperCase() -> RssFragment.newInstance(content[position])
        content[position].contentType.toUpperCase() == "TwitterConnector".toUpperCase() -> TwitterFragment.newInstance(content[position])
        content[position].contentType.toUpperCase() == "FacebookConnector".toUpperCase() -> FacebookFragment.newInstance(content[position])
        content[position].contentType.toUpperCase() == "TableWithHeaderImage".toUpperCase() -> TableFragment.newInstance(content[position])
        content[position].contentType.toUpperCase() == "TEXTWITHHEADERIMAGE".toUpperCase() -> {
            // Every text page gets the same payload and url from the constructor; only the "data"
            // entry differs per position.
            val bundle = Bundle()
            bundle.putSerializable("data", content[position])
            bundle.putString("payload", payload)
            bundle.putString("url", url)
            TextFragmentDeprecated.newInstance(bundle)
        }
        content[position].contentType.toUpperCase() == "InstagramConnector".toUpperCase() -> InstagramFragment.newInstance(content[position])
        content[position].contentType.toUpperCase() == "ImageVerticalScroll".toUpperCase() -> {
            ImageScrollFragment.newInstance(content[position])
        }
        content[position].contentType.toUpperCase() == "OTTConnector".toUpperCase() -> OTTCFragment.newInstance(content[position])

        else -> when {
            content[position].url.contains(".pdf", true) -> {
                PdfViewFragment.newInstance(content[position].url)
            }
            else -> {
                WebViewFragment.newInstance(content[position].url)
            }
        }
    }

    override fun getCount(): Int = content.size
    override fun getPageTitle(position: Int): CharSequence = content[position].label
}
