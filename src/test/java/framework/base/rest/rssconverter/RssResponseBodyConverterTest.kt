/*
 * Feeds literal RSS 2.0 and Atom documents to RssResponseBodyConverter as an application/xml
 * ResponseBody. For each resulting item it compares the title, link, image and description.
 */
package framework.base.rest.rssconverter

import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J9 rests on this: RSS items and Atom entries become list rows with title, link, text and first image. */
@RunWith(RobolectricTestRunner::class)
class RssResponseBodyConverterTest {

    /**
     * The non-null assertion on items makes a converter result without a list fail the test.
     */
    private fun parse(xml: String) =
        RssResponseBodyConverter().convert(ResponseBody.create(MediaType.parse("application/xml"), xml)).items!!

    @Test
    fun rssItemsTakeTitleLinkTextAndTheFirstImageOrTheEnclosure() {
        // The channel's own title, link and description come before the items and must not become
        // rows, which the count of 2 checks.
        val items = parse("""<?xml version="1.0" encoding="UTF-8"?><rss version="2.0"><channel><title>Kanal</title>
            <link>https://example.org/</link><description>Über den Kanal</description>
            <item><title>Heimsieg &amp; Jubel</title><link> https://example.org/1 </link>
            <description><![CDATA[<p><img src="https://example.org/a.png"/> <img src="https://example.org/b.png"/></p><p>Mit 3:1 gewonnen.</p>]]></description></item>
            <item><title>Vorverkauf</title><link>https://example.org/2</link><description>Tickets ab sofort.</description>
            <enclosure url="https://example.org/c.png" length="0" type="image/png"/></item>
            </channel></rss>""")
        assertEquals(2, items.size)
        // The &amp; entity is decoded and the spaces around the first link are trimmed. Only the
        // first of the two img tags is taken, and the description keeps only the text with its
        // HTML removed.
        assertEquals(listOf("Heimsieg & Jubel", "https://example.org/1", "https://example.org/a.png", "Mit 3:1 gewonnen."),
            listOf(items[0].title, items[0].link, items[0].image, items[0].description))
        // With no img in the description, the enclosure url becomes the image.
        assertEquals(listOf("Vorverkauf", "https://example.org/2", "https://example.org/c.png", "Tickets ab sofort."),
            listOf(items[1].title, items[1].link, items[1].image, items[1].description))
    }

    @Test
    fun atomEntriesTakeTheLinkHrefAndTheSummary() {
        // The first summary carries its HTML as escaped entities, so the image is found only after
        // unescaping; the second summary has no image at all.
        val items = parse("""<?xml version="1.0" encoding="UTF-8"?><feed xmlns="http://www.w3.org/2005/Atom"><title>Blog</title>
            <link href="https://example.org/blog"/>
            <entry><title>Hinter den Kulissen</title><link href="https://example.org/blog/1"/>
            <summary type="html">&lt;img src="https://example.org/k.png"/&gt; Wie ein Spieltag entsteht.</summary></entry>
            <entry><title>Fünf Fragen</title><link href="https://example.org/blog/2"/><summary>Über das Saisonziel.</summary></entry>
            </feed>""")
        assertEquals(listOf("Hinter den Kulissen", "https://example.org/blog/1", "https://example.org/k.png", "Wie ein Spieltag entsteht."),
            listOf(items[0].title, items[0].link, items[0].image, items[0].description))
        // An entry without any image keeps null as its image.
        assertEquals(listOf("Fünf Fragen", "https://example.org/blog/2", null, "Über das Saisonziel."),
            listOf(items[1].title, items[1].link, items[1].image, items[1].description))
    }
}
