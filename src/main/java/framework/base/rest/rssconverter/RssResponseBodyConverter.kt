/*
 * Parses an RSS or Atom XML body into an RssFeed, one XmlPullParser event at a time. A start tag
 * of item or entry opens an entry. While an entry is open, title, link and description or summary
 * are read into the current RssItem. The matching end tag appends that item and starts a fresh
 * one. Titles and descriptions pass through stripHtml to drop markup.
 */
package framework.base.rest.rssconverter

import android.os.Build
import android.text.Html

import java.util.regex.Pattern

import okhttp3.ResponseBody

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

import retrofit2.Converter

class RssResponseBodyConverter : Converter<ResponseBody, RssFeed> {
    
    override fun convert(value: ResponseBody): RssFeed {

        // True only between an item or entry start tag and its end tag, so feed-level title, link
        // and description are ignored.
        var isEntry = false
        val feed = RssFeed()

        val parseFactory = XmlPullParserFactory.newInstance()
        parseFactory.isNamespaceAware = false
        val receivedData = value.byteStream()
        val xmlPullParser = parseFactory.newPullParser()
        xmlPullParser.setInput(receivedData, "UTF-8")

        var rssItem = RssItem()

        var eventType = xmlPullParser.eventType

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    if (xmlPullParser.name.equals("item", true) || xmlPullParser.name.equals("entry", true)) {
                        isEntry = true
                    } else if (xmlPullParser.name.equals("title", true)) {
                        if (isEntry){
                            rssItem.title = stripHtml(xmlPullParser.nextText())
                        }
                    } else if (xmlPullParser.name.equals("link", true)) {
                        if (isEntry){
                            // Atom links carry the URL in an href attribute, while RSS links hold
                            // it as element text.
                            if (xmlPullParser.getAttributeValue("", "href").isNullOrEmpty()) {
                                rssItem.link = xmlPullParser.nextText()
                            } else {
                                rssItem.link = xmlPullParser.getAttributeValue("", "href")
                            }
                        }
                    } else if (xmlPullParser.name.equals("description", true) || xmlPullParser.name.equals("summary", true)) {
                        if (isEntry){
                            // nextText leaves the parser on this element's end tag. The
                            // description is then turned into plain text twice, once by
                            // Html.fromHtml and again in stripHtml, with line breaks removed.
                            val text = xmlPullParser.nextText()
                            // Get image if any
                            if (text.contains("<img",true)) {
                                // The image is taken from the raw text before markup is stripped,
                                // and only the first tag's quoted src is used: for example, <img
                                // alt="x" src='a.png'> gives a.png.
                                val pattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>")
                                val matcher = pattern.matcher(text)
                                if (matcher.find()) {
                                    rssItem.image = matcher.group(1)
                                }
                            }

                            // Strip html image & description
                            rssItem.description = stripHtml(Html.fromHtml(text).toString().replace("\n", "").replace("\r", "").replace('\uFFFC', ' ').trim { it <= ' ' })
                        }

                    } else if (xmlPullParser.name.equals("enclosure", true) ) {
                        // There is no entry check here, so an enclosure seen outside an item sets
                        // the image of the item being built.
                        rssItem.image = xmlPullParser.getAttributeValue(null,"url")
                    }
                }
                XmlPullParser.END_TAG -> {
                    if (xmlPullParser.name.equals("item", true) || xmlPullParser.name.equals("entry", true)) {
                        feed.items?.add(rssItem)
                        rssItem = RssItem()
                        isEntry = false
                    }
                }
            }
            eventType = xmlPullParser.next()
        }

        return feed
    }




    // Strip html
    private fun stripHtml(html: String): String {
        // Uses FROM_HTML_MODE_LEGACY on API 24 and up, and the single-argument form below that.
        // Newlines and non-breaking spaces become spaces and object placeholder characters are
        // blanked before trimming.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().replace('\n', ' ').replace('\u00A0', ' ').replace('\uFFFC', ' ').trim { it <= ' ' }
        } else {
            Html.fromHtml(html).toString().replace('\n', ' ').replace('\u00A0', ' ').replace('\uFFFC', ' ').trim { it <= ' ' }
        }
    }

}
