/*
 * Holds the parsed entries of one feed, starting as an empty mutable list.
 */
package framework.base.rest.rssconverter

data class RssFeed (
        var items: MutableList<RssItem>? = ArrayList()
)
