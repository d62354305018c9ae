/*
 * Builds ICS text in memory and passes it through a BufferedReader to CalendarIcsConverter. It
 * then checks the CalendarEntry list from parseFromString, whose flag says whether past
 * occurrences are dropped. Entries are matched by summary, and their start times are formatted as
 * yyyyMMdd HH:mm in the default zone. The result also holds month header entries beside the
 * events, which is why single-event lists are read at index 1.
 */
package framework.base.util

import framework.base.model.CalendarEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.BufferedReader
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The ICS rules the calendar list (J20) rests on. */
@RunWith(RobolectricTestRunner::class)
class CalendarIcsConverterTest {

    /**
     * Each event is a VEVENT block with its summary first and the other property lines in the
     * order given.
     */
    private fun event(summary: String, vararg lines: String) =
        (listOf("BEGIN:VEVENT", "SUMMARY:$summary") + lines + "END:VEVENT").joinToString("\n")

    /**
     * All the events go inside one VCALENDAR, joined with newlines.
     */
    private fun parse(removePast: Boolean, vararg events: String): List<CalendarEntry> =
        CalendarIcsConverter(BufferedReader(StringReader((listOf("BEGIN:VCALENDAR") + events + "END:VCALENDAR").joinToString("\n"))))
            .parseFromString(removePast)

    /**
     * No zone is set, so times are formatted in the default zone, the same zone in which the
     * floating ICS times are read.
     */
    private val day = SimpleDateFormat("yyyyMMdd HH:mm", Locale.US)

    /** The start times of the entries named [summary]. */
    private fun starts(list: List<CalendarEntry>, summary: String) = list.filter { it.summary == summary }.map { day.format(it.startDate) }

    @Test
    fun dailyAndWeeklyRulesExpandByCountAndUntil() {
        // Past removal is off here, so every expansion of each rule is listed in full.
        val list = parse(false,
            event("daily count", "DTSTART:20300803T170000", "DTEND:20300803T190000", "RRULE:FREQ=DAILY;COUNT=3"),
            event("daily until", "DTSTART:20300803T170000", "DTEND:20300803T190000", "RRULE:FREQ=DAILY;UNTIL=20300806T235959Z"),
            event("every 2nd day", "DTSTART:20300803T170000", "DTEND:20300803T190000", "RRULE:FREQ=DAILY;INTERVAL=2;UNTIL=20300809"),
            event("tue thu", "DTSTART:20300903T180000", "DTEND:20300903T200000", "RRULE:FREQ=WEEKLY;BYDAY=TU,TH;COUNT=4"),
            event("mondays", "DTSTART:20300902T180000", "DTEND:20300902T200000", "RRULE:FREQ=WEEKLY;BYDAY=MO;UNTIL=20300923"),
            event("weekly", "DTSTART:20301002T100000", "DTEND:20301002T110000", "RRULE:FREQ=WEEKLY;COUNT=3"))

        assertEquals(listOf("20300803 17:00", "20300804 17:00", "20300805 17:00"), starts(list, "daily count"))
        // UNTIL at 23:59:59Z on the 6th still admits the 6th's 17:00 start, giving four starts.
        assertEquals(listOf("20300803 17:00", "20300804 17:00", "20300805 17:00", "20300806 17:00"), starts(list, "daily until"))
        // INTERVAL=2 steps two days at a time from the 3rd, and the date-only UNTIL of the 9th
        // still includes that day's start.
        assertEquals(listOf("20300803 17:00", "20300805 17:00", "20300807 17:00", "20300809 17:00"), starts(list, "every 2nd day"))
        // 2030-09-03 is a Tuesday, so BYDAY=TU,TH with COUNT=4 gives two weeks of Tuesday and
        // Thursday.
        assertEquals(listOf("20300903 18:00", "20300905 18:00", "20300910 18:00", "20300912 18:00"), starts(list, "tue thu"))
        // The UNTIL date is itself a Monday, so the 23rd is the fourth and last start.
        assertEquals(listOf("20300902 18:00", "20300909 18:00", "20300916 18:00", "20300923 18:00"), starts(list, "mondays"))
        // Without BYDAY, a weekly rule repeats on the weekday of its start.
        assertEquals(listOf("20301002 10:00", "20301009 10:00", "20301016 10:00"), starts(list, "weekly"))
        // each copy keeps the event's length
        assertEquals("20300912 20:00", day.format(list.last { it.summary == "tue thu" }.endDate))
    }

    @Test
    fun multiDayEventsShowEachDayUnderMonthHeaders() {
        // The camp's date-only DTEND is exclusive, so 30 July to 2 August yields three days, each
        // as its own entry at midnight.
        val list = parse(true,
            event("camp", "DTSTART;VALUE=DATE:20300730", "DTEND;VALUE=DATE:20300802"),
            event("final", "DTSTART:20300601T180000", "DTEND:20300601T210000"))

        assertEquals(listOf("20300601 18:00"), starts(list, "final"))
        assertEquals(listOf("20300730 00:00", "20300731 00:00", "20300801 00:00"), starts(list, "camp"))
        // Headers use the default locale's month name, so the expected text is built with the same
        // pattern rather than written out.
        val header = { d: String -> SimpleDateFormat("MMMM yyyy").format(day.parse("$d 00:00")!!) }
        // A header is an entry with non-empty sectionHeaderText, placed before the first entry of
        // each month, so the camp's August day gets a header of its own.
        assertEquals(listOf(header("20300601"), "final", header("20300701"), "camp", "camp", header("20300801"), "camp"),
            list.map { if (it.sectionHeaderText.isNotEmpty()) it.sectionHeaderText else it.summary })
        // 1 to 29 September with an exclusive end gives 28 daily entries.
        assertEquals(28, starts(parse(true, event("tour", "DTSTART;VALUE=DATE:20300901", "DTEND;VALUE=DATE:20300929")), "tour").size)
        // an hour from midnight is no whole day
        assertFalse(parse(true, event("night", "DTSTART:20300601T000000", "DTEND:20300601T010000"))[1].wholeDay)
    }

    @Test
    fun pastOccurrencesAreRemovedOneByOne() {
        // at builds local times relative to now in the floating ICS format, so the test holds on
        // any run date.
        val ics = SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US)
        fun at(days: Int, hour: Int, minute: Int = 0): String {
            val c = Calendar.getInstance()
            c.add(Calendar.DATE, days)
            c.set(Calendar.HOUR_OF_DAY, hour); c.set(Calendar.MINUTE, minute); c.set(Calendar.SECOND, 0)
            return ics.format(c.time)
        }
        // "earlier today" ends one minute after today's midnight, and the series starts three days
        // ago with six daily copies.
        val list = parse(true,
            event("earlier today", "DTSTART:" + at(0, 0), "DTEND:" + at(0, 0, 1)),
            event("yesterday", "DTSTART:" + at(-1, 10), "DTEND:" + at(-1, 12)),
            event("series", "DTSTART:" + at(-3, 10), "DTEND:" + at(-3, 12), "RRULE:FREQ=DAILY;COUNT=6"))

        // An event from earlier today is kept, so only events before today count as past, not
        // events before the current time.
        assertEquals(1, starts(list, "earlier today").size)
        assertEquals(0, starts(list, "yesterday").size)
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        // Of the six days starting three days ago, the three before today are removed one by one,
        // leaving today and the next two days.
        assertEquals(3, starts(list, "series").size)
        assertEquals(today, starts(list, "series").first().substring(0, 8))
    }

    @Test
    fun utcTimesAreShownInTheDeviceZone() {
        val zone = TimeZone.getDefault()
        // The default zone is set for the whole process, so it is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        try {
            // Index 0 holds the month header entry, so the event itself sits at index 1.
            val entry = parse(false, event("kickoff", "DTSTART:20300601T160000Z", "DTEND:20300601T180000Z"))[1]
            // 16:00 UTC is 18:00 in Berlin in June, under summer time at UTC+2.
            assertEquals("20300601 18:00", SimpleDateFormat("yyyyMMdd HH:mm", Locale.US).format(entry.startDate))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun linksLandInTheirOwnFields() {
        // URL and the two X- properties each fill a field of their own rather than one shared
        // link.
        val entry = parse(false, event("match", "DTSTART:20300601T180000", "DTEND:20300601T210000",
            "URL:https://example.org/info", "X-TICKET-URL:https://example.org/tickets", "X-DETAILS-URL:example.org/details"))[1]

        assertEquals("https://example.org/info", entry.url)
        assertEquals("https://example.org/tickets", entry.xTicketUrl)
        assertEquals("http://example.org/details", entry.xDetailsUrl)
    }
}
