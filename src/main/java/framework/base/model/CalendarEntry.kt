/*
 * Holds one calendar event in mutable fields, with strings defaulting to empty and dates to null,
 * and sorts events by start date.
 */
package framework.base.model

import java.io.Serializable
import java.util.Date

class CalendarEntry : Serializable, Comparable<CalendarEntry> {
    var created: Date? = null
    var endDate: Date? = null
    var startDate: Date? = null
    var wholeDay: Boolean = false
    var start: String = ""
    var end: String = ""
    var description: String = ""
    var location: String = ""
    var summary: String = ""
    var rrule: String = ""
    var sectionHeaderText: String = ""
    var xDetailsUrl: String = ""
    var url: String = ""
    var xTicketUrl: String = ""

    /**
     * If either start date is null, the NullPointerException is caught and printed and 0 is
     * returned, so such entries compare equal to any other.
     */
    override fun compareTo(other: CalendarEntry): Int {
        try {
            return this.startDate?.compareTo(
                other.startDate
            )
                ?: throw NullPointerException()
        } catch (np: NullPointerException) {
            np.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return 0
    }

}
