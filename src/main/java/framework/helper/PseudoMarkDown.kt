package framework.helper

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.widget.TextView

/**
 * Renders the small markdown subset used in content texts and calendar entries:
 * "# ", "## ", "### " at a line start for headings, **bold**, *italic*, [label](url) links, and
 * bare web addresses and e-mail addresses as links. Everything else stays plain text.
 */
object PseudoMarkDown {

    private val HEADING = Regex("^(#{1,3})\\s+(.*)$")
    private val INLINE = Regex(
        "\\[([^\\]]+)\\]\\(([^)\\s]+)\\)" +          // 1, 2: [label](url)
                "|\\*\\*(.+?)\\*\\*" +                // 3: **bold**
                "|\\*(.+?)\\*" +                      // 4: *italic*
                "|((?:https?://|www\\.)[^\\s<>()]*[^\\s<>().,;:!?])" + // 5: bare web address
                "|([\\w.+-]+@[\\w-]+(?:\\.[\\w-]+)+)"  // 6: e-mail address
    )
    private val HEADING_SIZES = floatArrayOf(1.5f, 1.3f, 1.15f)

    /**
     * Shows the styled text in the TextView, with tappable links drawn in linkColor.
     */
    fun style_psudomarkdown_TextView(text: String, textView: TextView, linkColor: Int) {
        val result = SpannableStringBuilder()
        text.split("\n").forEachIndexed { index, line ->
            if (index > 0) result.append("\n")
            val heading = HEADING.matchEntire(line)
            if (heading != null) {
                val start = result.length
                appendInline(result, heading.groupValues[2])
                result.setSpan(StyleSpan(Typeface.BOLD), start, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                result.setSpan(
                    RelativeSizeSpan(HEADING_SIZES[heading.groupValues[1].length - 1]),
                    start, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                appendInline(result, line)
            }
        }
        textView.setLinkTextColor(linkColor)
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = result
    }

    /** Appends one line with its inline markup turned into spans. */
    private fun appendInline(result: SpannableStringBuilder, line: String) {
        var last = 0
        for (match in INLINE.findAll(line)) {
            result.append(line, last, match.range.first)
            val start = result.length
            val groups = match.groupValues
            when {
                groups[1].isNotEmpty() -> {
                    result.append(groups[1])
                    result.setSpan(URLSpan(groups[2]), start, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                groups[3].isNotEmpty() -> {
                    appendInline(result, groups[3])
                    result.setSpan(StyleSpan(Typeface.BOLD), start, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                groups[4].isNotEmpty() -> {
                    appendInline(result, groups[4])
                    result.setSpan(StyleSpan(Typeface.ITALIC), start, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                groups[5].isNotEmpty() -> {
                    val address = groups[5]
                    result.append(address)
                    val url = if (address.startsWith("www.")) "http://$address" else address
                    result.setSpan(URLSpan(url), start, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                else -> {
                    result.append(groups[6])
                    result.setSpan(URLSpan("mailto:" + groups[6]), start, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            last = match.range.last + 1
        }
        result.append(line, last, line.length)
    }
}
