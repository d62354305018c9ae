package framework.base.rest.rssconverter

import java.io.Serializable

class RssItem(): Serializable{
    var title: String? = null
        set(value) {
            // Runs on every assignment, turning numeric apostrophe entities into a plain
            // apostrophe.
            field = value?.replace("&#39;","\'")?.replace("&#039;","\'")
        }
    var link: String? = null
        set(value) {
            // Trims whitespace and control characters (anything up to space) from both ends.
            field = value?.trim { it <= ' ' }
        }
    var description: String? = null
    var image: String? = null
    var publishDate: String? = null

    /**
     * One line each for title, link and image; description comes last with no trailing newline.
     * Null fields are skipped.
     */
    override fun toString(): String {
        val rssItem = StringBuilder()
        title?.let {
            rssItem.append(title)
            rssItem.append("\n")
        }
        link?.let {
            rssItem.append(link)
            rssItem.append("\n")
        }
        image?.let {
            rssItem.append(image)
            rssItem.append("\n")
        }

        description?.let {
            rssItem.append(description)
        }

        return rssItem.toString()
    }
}
