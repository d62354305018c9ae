package framework.helper

import android.content.Context
import android.text.format.DateFormat
import framework.base.model.CalendarEntry

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateHelper {
    fun getFormattedDate(inputDate: Date?, dateFormat: String): String{
        return SimpleDateFormat(dateFormat).format(inputDate)
    }

    /**
     * Returns null when the text does not match inputFormat, since the parse error is swallowed.
     */
    fun getDateFromString(inputFormat: String, inputDate: String): Date?{
        var date: Date? = null
        val inputSdf = SimpleDateFormat(inputFormat, Locale.getDefault())
        // Input strings are read as UTC, so a value without an offset is taken as a UTC wall-clock
        // time.
        inputSdf.timeZone = TimeZone.getTimeZone("UTC")
        try {
            date = inputSdf.parse(inputDate)
        } catch (e: ParseException) {

        }
        return date
    }

    /**
     * Parses as UTC and formats in the device zone, e.g. "10:00" in UTC prints "12:00" on a UTC+2
     * device. A non-matching input throws ParseException.
     */
    fun formateDateFromString(inputFormat: String, outputFormat: String, inputDate: String): String {
        val inputSdf = SimpleDateFormat(inputFormat, Locale.getDefault())
        inputSdf.timeZone = TimeZone.getTimeZone("UTC")
        val date = inputSdf.parse(inputDate)

        val outputSdf = SimpleDateFormat(outputFormat, Locale.getDefault())
        outputSdf.timeZone = TimeZone.getDefault()
        return outputSdf.format(date)
    }

    /**
     * Compares calendar days only, ignoring time of day; a null comparedToDate counts as not
     * before.
     */
    fun isBeforeDay(thisDate: Date, comparedToDate: Date?): Boolean {
        if (comparedToDate == null) return false
        val calThis = Calendar.getInstance()
        calThis.time = thisDate
        val day1 = calThis.get(Calendar.DAY_OF_YEAR)
        val year1 = calThis.get(Calendar.YEAR)
        calThis.time = comparedToDate
        val day2 = calThis.get(Calendar.DAY_OF_YEAR)
        val year2 = calThis.get(Calendar.YEAR)
        if (year1 < year2) return true
        if (year1 == year2 && day1 < day2) return true
        return false
    }

    /**
     * True only when both start dates fall in the same month of the same year; a null second item
     * or any failure gives false.
     */
    fun isSameMonth(firstItem: CalendarEntry, secondItem: CalendarEntry?): Boolean {
        if (secondItem == null) return false
        try {
            val calThis = Calendar.getInstance()
            calThis.time = firstItem.startDate
            val month1 = calThis.get(Calendar.MONTH)
            val year1 = calThis.get(Calendar.YEAR)
            calThis.time = secondItem.startDate
            val month2 = calThis.get(Calendar.MONTH)
            val year2 = calThis.get(Calendar.YEAR)
            if (year1 == year2 && month1 == month2)
                return true
        }catch (e: Exception){
            e.printStackTrace()
        }
        return false
    }

}

private val ISO_DATE_TIME = Regex("""(\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2})(\.\d+)?(Z|[+-]\d{2}:?\d{2})?""")

/**
 * Reads the date texts the servers and feeds send: ISO "yyyy-MM-dd'T'HH:mm:ss" with optional
 * fraction and zone ("Z", "+0000", "+01:00"; without a zone the time is UTC, as DateHelper reads
 * it) and the Twitter form "EEE MMM dd HH:mm:ss Z yyyy". Null for anything else.
 */
private fun parseDateTime(text: String): Date? {
    val iso = ISO_DATE_TIME.matchEntire(text.trim())
    if (iso != null) {
        val zone = iso.groupValues[3]
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        format.timeZone = if (zone.isEmpty() || zone == "Z") TimeZone.getTimeZone("UTC")
        else TimeZone.getTimeZone("GMT" + zone.substring(0, 3) + ":" + zone.takeLast(2))
        return try { format.parse(iso.groupValues[1]) } catch (e: ParseException) { null }
    }
    return try {
        SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(text.trim())
    } catch (e: ParseException) {
        null
    }
}

/**
 * How long ago a post or upload was, as Units.ElapsedTimeToHumanReadableString words it ("vor 5
 * Minuten"); a date in the future is shown in the device's date format. Empty when the text is no
 * date.
 */
fun convertToReadableTime(context: Context, date: String): String {
    val parsed = parseDateTime(date) ?: return ""
    val elapsed = Units.ElapsedTimeToHumanReadableString(
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN).format(parsed)
    )
    return if (elapsed.isNotEmpty()) elapsed else DateFormat.getDateFormat(context).format(parsed)
}

/**
 * A table subtitle that holds a date ("yyyy-MM-dd'T'HH:mm:ss" or "yyyy-MM-dd") in the device's
 * date and time style; any other text is returned as it is.
 */
fun getLocalDateStyle(text: String, context: Context): String {
    val dateTime = parseDateTime(text)
    if (dateTime != null) {
        return DateFormat.getDateFormat(context).format(dateTime) + " " + DateFormat.getTimeFormat(context).format(dateTime)
    }
    if (Regex("""\d{4}-\d{2}-\d{2}""").matches(text.trim())) {
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text.trim())
        return DateFormat.getDateFormat(context).format(day)
    }
    return text
}

/** Milliseconds from now until the given date (negative once it has passed, 0 if it is no date). */
fun getTimeDifference(date: String): Long {
    val parsed = parseDateTime(date) ?: return 0
    return parsed.time - System.currentTimeMillis()
}
