package framework.helper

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
            date = inputSdf.parse(inputDate) as Date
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
