/*
 * Serializable record for one feed entry, whose setters clean what the parser assigns: title has
 * numeric apostrophe entities replaced and link is trimmed.
 */
package framework.base.rest.rssconverter

import java.io.Serializable

class RssItem(): Serializable{
    var title: String? = null
        set(value) {
            // Example: "Rock &#39;n&#39; roll" is stored as "Rock 'n' roll", and null stays null.
            field = value?.replace("&#39;","\'")?.replace("&#039;","\'")
        }
    var link: String? = null
        set(value) {
            field = value?.trim { it <= ' ' }
        }
    var description: String? = null
    var image: String? = null
    var publishDate: String? = null

    override fun toString(): String {
        val text = StringBuilder()
        title?.let {
            text.append(title)
            text.append("\n")
        }
        link?.let {
            text.append(link)
            text.append("\n")
        }
        image?.let {
            text.append(image)
            text.append("\n")
        }

        description?.let {
            text.append(description)
        }

        return text.toString()
    }
}
