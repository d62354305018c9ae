/*
 * Turns iCalendar text read from a BufferedReader into a sorted list of CalendarEntry objects with
 * a header entry at each change of month. parseFromString collects the raw lines of each VEVENT
 * block. parseEventEntry turns a block into fields, parseDate converts its DTSTART and DTEND text
 * to Dates, and isDateWholeDay flags all-day spans. processRRule adds copies for WEEKLY and DAILY
 * rules through findNextWeekday and duplicateEvent. Optional filtering then drops past occurrences
 * and splits multi-day all-day events into single days before sorting and inserting headers.
 */
package framework.base.util

import android.text.format.DateUtils
import android.util.Log
import framework.base.constant.Constant
import framework.base.model.CalendarEntry
import framework.helper.DateHelper
import java.io.BufferedReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The reader is read from its current position, so a later call sees only lines that earlier calls
 * did not consume.
 */
class CalendarIcsConverter(val calendarReader: BufferedReader) {

    /**
     * Working list for one parseFromString call; it is replaced by a fresh empty list before
     * returning, so the returned list is a different object.
     */
    private lateinit var resultArray: ArrayList<CalendarEntry>

    /**
     * Returns events and header entries interleaved, where a header entry has only
     * sectionHeaderText set; with removePastEvents, every occurrence whose end lies before today
     * is left out.
     */
    fun parseFromString(removePastEvents: Boolean): List<CalendarEntry> {
        resultArray = ArrayList()

        if (calendarReader == null) {
            Log.e(Constant.TAG, "Error getting Calendar")
            return resultArray
        }

        Log.i(Constant.TAG, "OK getting Calendar")

        val lines = ArrayList<String>()
        val arrayLines = ArrayList<List<String>>()

        // Any exception while reading ends collection, and blocks completed before it stay in
        // arrayLines.
        try {
            // inside is true from a BEGIN:VEVENT line through its END:VEVENT line, so each block
            // keeps both marker lines, which parseEventEntry needs to store its last property.
            var inside = false
            var str = ""

            str = calendarReader.readLine()

            while (str != null) {
                str = calendarReader.readLine()

                Log.d("TAG BUFFER", str)

                if (str.toUpperCase().contains("BEGIN:VEVENT")) {
                    inside = true
                    lines.clear()
                }
                if (inside) {
                    lines.add(str)
                }

                if (str.toUpperCase().contains("END:VEVENT")) {
                    inside = false
                    // A copy is stored because lines is cleared and reused at the next
                    // BEGIN:VEVENT.
                    val linesCopy = ArrayList<String>()
                    for (i in lines.indices) {
                        linesCopy.add(lines[i])
                    }
                    arrayLines.add(linesCopy)
                }
            }

        } catch (x: Exception) {
            Log.e(Constant.TAG, "getBytes from Respnse Calendar String failed")
        }


        for (lineArray in arrayLines) {
            val entry = parseEventEntry(lineArray)
            val entryDateStart = parseDate(entry.start)
            val entryDateEnd = parseDate(entry.end)

            // An event whose start or end cannot be parsed is dropped together with any
            // recurrences.
            if (entryDateStart != null && entryDateEnd != null) {
                entry.startDate = entryDateStart
                entry.endDate = entryDateEnd
                entry.wholeDay = isDateWholeDay(entryDateStart, entryDateEnd)

                // Null means the entry has no RRULE; otherwise the list holds only the extra
                // occurrences, and it is empty for frequencies other than WEEKLY and DAILY.
                val rruleEvents = processRRule(entry)

                val formatter = SimpleDateFormat("yyyyMMdd'T'HHmmss")


                if (removePastEvents) {

                    val calStart = Calendar.getInstance()

                    calStart.time = Date()

                    // An occurrence is past when it ended before today; each recurrence is judged on its own
                    if (!DateHelper.isBeforeDay(entryDateEnd, calStart.time) || rruleEvents != null) {
                        if (!DateHelper.isBeforeDay(entryDateEnd, calStart.time)) resultArray.add(entry)

                        if (rruleEvents != null) {
                            for (i in rruleEvents.indices) {
                                if (!DateHelper.isBeforeDay(rruleEvents[i].endDate!!, calStart.time)) resultArray.add(rruleEvents[i])
                            }
                        } else if (entry.wholeDay) {
                            // This branch runs only when rrule is empty, so the entry was not past
                            // and was just added; removeAt drops it so its per-day pieces replace
                            // it.
                            val isMultiDays = (entry.startDate != entry.endDate)

                            if (isMultiDays) {
                                resultArray.removeAt(resultArray.size - 1)

                                var date1: Date? = null
                                var date2: Date? = null
                                // Formatting and parsing in the device time zone keeps the instant
                                // but cuts off milliseconds.
                                var strDate = formatter.format(entry.startDate)
                                try {
                                    date1 = formatter.parse(strDate)
                                } catch (e: ParseException) {
                                    e.printStackTrace()
                                }

                                strDate = formatter.format(entry.endDate)
                                try {
                                    date2 = formatter.parse(strDate)
                                } catch (e: ParseException) {
                                    e.printStackTrace()
                                }

                                val diff = date2!!.time - date1!!.time
                                // whole days, with an hour to spare, so a daylight saving shift still counts as one day
                                val daysProcessed = Math.ceil((diff - DateUtils.HOUR_IN_MILLIS) / DateUtils.DAY_IN_MILLIS.toDouble()) - 1

                                var today = entry.startDate!!

                                // For an all-day event from 1st 00:00 to 4th 00:00, diff is 3
                                // days, ceil((72h - 1h) / 24h) - 1 = 2, so dayCounter runs 0..2
                                // and gives three one-day pieces starting on the 1st, 2nd and 3rd.
                                for (dayCounter in 0..daysProcessed.toInt()) {
                                    val expandedEvent = CalendarEntry()
                                    expandedEvent.startDate = today

                                    val startCalendar = Calendar.getInstance()
                                    startCalendar.time = today
                                    startCalendar.add(Calendar.DATE, 1)
                                    today = startCalendar.time

                                    // Each piece ends one calendar day after it starts, and the
                                    // next piece starts where this one ends.
                                    expandedEvent.endDate = today
                                    expandedEvent.created = entry.created
                                    expandedEvent.description = entry.description
                                    expandedEvent.end = entry.end
                                    expandedEvent.location = entry.location
                                    expandedEvent.rrule = entry.rrule
                                    expandedEvent.start = entry.start
                                    expandedEvent.summary = entry.summary
                                    expandedEvent.url = entry.url
                                    expandedEvent.wholeDay = entry.wholeDay
                                    expandedEvent.xDetailsUrl = entry.xDetailsUrl
                                    expandedEvent.xTicketUrl = entry.xTicketUrl

                                    resultArray.add(expandedEvent)
                                }
                            }
                        }
                    }
                } else {
                    // Without filtering, the entry and all its copies are kept, and multi-day
                    // all-day events stay as single entries.
                    resultArray.add(entry)

                    if (rruleEvents != null) {
                        for (i in rruleEvents.indices) {
                            resultArray.add(rruleEvents[i])
                        }
                    } else if (entry.wholeDay) {
                        val isMultiDays = (entry.startDate != entry.endDate)
                    }
                }
            }
        }

        try {
            // Order comes from CalendarEntry's compareTo; an exception during sorting is only
            // logged.
            Collections.sort(resultArray)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val entriesWithHeaders = ArrayList<CalendarEntry>()
        var lastEvent: CalendarEntry? = null

        for (event in resultArray) {

            // The first event gets a header; isSameMonth then compares it with itself, so it gets
            // no second one.
            if (lastEvent == null) {
                lastEvent = event
                val monthHeaderEvent = CalendarEntry()
                try {
                    monthHeaderEvent.sectionHeaderText =
                        DateHelper.getFormattedDate(event.startDate, "MMMM yyyy")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                entriesWithHeaders.add(monthHeaderEvent)
            }

            val isSameMonth = DateHelper.isSameMonth(event, lastEvent)

            // A header is inserted before the first event of every further month that
            // DateHelper.isSameMonth reports as different from the previous event.
            if (!isSameMonth) {
                val monthHeaderEvent = CalendarEntry()
                try {
                    monthHeaderEvent.sectionHeaderText =
                        DateHelper.getFormattedDate(event.startDate, "MMMM yyyy")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                entriesWithHeaders.add(monthHeaderEvent)
            }

            entriesWithHeaders.add(event)
            lastEvent = event
        }

        resultArray = ArrayList()

        return entriesWithHeaders
    }

    /**
     * Returns null for an entry without a rule; otherwise returns new entries that exclude the
     * original, built from COUNT, UNTIL, BYDAY, INTERVAL and FREQ.
     */
    private fun processRRule(event: CalendarEntry): List<CalendarEntry>? {

        if (event.rrule == "") {
            return null
        }


        val rruleUpper = event.rrule.toUpperCase()
        val newEntries: MutableList<CalendarEntry> = ArrayList<CalendarEntry>()
        val rruleParts = rruleUpper.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var rruleCount = 0
        var rruleBYDAY = ""
        var rruleFREQ = ""
        var rruleUNTIL = ""
        var rruleEvery = 1

        Log.d(Constant.TAG, "RRULE to process:$rruleUpper")

        // A keyword is matched anywhere in the part, and a later part with the same keyword
        // overrides an earlier one; INTERVAL is read only by the DAILY branch.
        for (s in rruleParts) {
            val nameAndValue = s.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            if (s.contains("COUNT=")) {
                rruleCount = Integer.valueOf(nameAndValue[1])
            } else if (s.contains("UNTIL=")) {
                rruleUNTIL = nameAndValue[1]
            } else if (s.contains("BYDAY=")) {
                rruleBYDAY = nameAndValue[1]
            } else if (s.contains("INTERVAL=")) {
                rruleEvery = Integer.valueOf(nameAndValue[1])
            } else if (s.contains("FREQ=")) {
                rruleFREQ = nameAndValue[1]
            }
        }
        val validWeekdays: Array<String>

        if (rruleFREQ.equals("WEEKLY", ignoreCase = true)) {
            // With no BYDAY, the start's US weekday abbreviation such as "Mon" is cut to "MO", so
            // the rule repeats on the start's own weekday.
            validWeekdays = rruleBYDAY.ifEmpty { SimpleDateFormat("EE", Locale.US).format(event.startDate).take(2).toUpperCase() }.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (x in validWeekdays.indices) {
                // Codes map to the English full names that findNextWeekday compares against; any
                // other code, such as one with a numeric prefix, stays unchanged and never
                // matches.
                when (validWeekdays[x]) {
                    "FR" -> {
                        validWeekdays[x] = "Friday"
                    }
                    "MO" -> {
                        validWeekdays[x] = "Monday"
                    }
                    "SA" -> {
                        validWeekdays[x] = "Saturday"
                    }
                    "SU" -> {
                        validWeekdays[x] = "Sunday"
                    }
                    "TH" -> {
                        validWeekdays[x] = "Thursday"
                    }
                    "TU" -> {
                        validWeekdays[x] = "Tuesday"
                    }
                    "WE" -> {
                        validWeekdays[x] = "Wednesday"
                    }
                }
            }

            // COUNT includes the original event, so COUNT=4 yields three copies; when COUNT is
            // present, UNTIL is ignored.
            if (rruleCount > 0) {
                var dateLastProcessedStart = event.startDate
                var dateLastProcessedEnd = event.endDate

                for (i in 1 until rruleCount) {
                    // For BYDAY=MO,WE and a Monday start, Wednesday is two days ahead and Monday
                    // seven, so the minimum picks Wednesday; each step begins from the last
                    // occurrence.
                    val nextOccurrenceDate = validWeekdays.mapNotNull { findNextWeekday(it, dateLastProcessedStart!!) }.minOrNull()
                    if (nextOccurrenceDate != null) {
                        // eventLength is the shift from the last start to the next one; adding it
                        // to the last end moves the end by the same amount, so each copy keeps the
                        // original duration.
                        val eventLength = nextOccurrenceDate.time - dateLastProcessedStart!!.time
                        val newEnd = Date()
                        newEnd.time = dateLastProcessedEnd!!.time + eventLength
                        newEntries.add(duplicateEvent(event, nextOccurrenceDate, newEnd))

                        dateLastProcessedStart = nextOccurrenceDate
                        dateLastProcessedEnd = newEnd
                    }
                }
                Log.i(Constant.TAG, "WEEKLY... duplicated " + newEntries.size + " times + 1 original event.")
            } else if (rruleUNTIL != "") {
                var dateUNTIL: Date? = null
                var rruleUNTILReduced = rruleUNTIL
                if (rruleUNTIL.contains("T")) {
                    val dateIndex = rruleUNTIL.indexOf("T")
                    rruleUNTILReduced = rruleUNTIL.substring(0, dateIndex)
                }

                val formatter = SimpleDateFormat("yyyyMMdd")

                try {
                    dateUNTIL = formatter.parse(rruleUNTILReduced)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

                dateUNTIL!!.time += (24 * 60 * 60 * 1000).toLong() // end of the UNTIL day

                var dateLastProcessedStart = event.startDate
                var dateLastProcessedEnd = event.endDate
                // The loop stops at the first occurrence not before the day after UNTIL, or when
                // no weekday code matched.
                while (true) {
                    val nextOccurrenceDate = validWeekdays.mapNotNull { findNextWeekday(it, dateLastProcessedStart!!) }.minOrNull()
                    if (nextOccurrenceDate != null && nextOccurrenceDate.before(dateUNTIL)) {
                        val eventLength = nextOccurrenceDate.time - dateLastProcessedStart!!.time
                        val newEnd = Date()
                        newEnd.time = dateLastProcessedEnd!!.time + eventLength
                        newEntries.add(duplicateEvent(event, nextOccurrenceDate, newEnd))
                        dateLastProcessedStart = nextOccurrenceDate
                        dateLastProcessedEnd = newEnd
                    } else {
                        break
                    }
                }
                Log.i(Constant.TAG, "... duplicated " + newEntries.size + " times + 1 original event.")
            }
        }

        // This check is separate from the WEEKLY one; DAILY turns UNTIL into a count and then
        // shares the COUNT loop.
        if (rruleFREQ.equals("DAILY", ignoreCase = true)) {
            var startDate: Date
            var endDate: Date

            if (rruleUNTIL != "") {
                val formatter = SimpleDateFormat("yyyyMMdd")
                if (rruleUNTIL.contains("T")) {
                    rruleUNTIL = rruleUNTIL.substringBefore("T")
                }
                // If UNTIL cannot be parsed, dateUNTIL stays at the current time.
                var dateUNTIL = Date()
                try {
                    dateUNTIL = formatter.parse(rruleUNTIL)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                val dateEventStart = formatter.format(event.startDate)
                var dateEventStartFormatted: Date? = null
                try {
                    dateEventStartFormatted = formatter.parse(dateEventStart)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                // The start is reduced to its date, so both sides are local midnights.
                val diff = dateUNTIL.time - dateEventStartFormatted!!.time
                // rounded to whole days, so a daylight saving shift still counts as one day
                val daysProcessed = Math.round(diff.toFloat() / DateUtils.DAY_IN_MILLIS)
                // Start on the 1st, UNTIL on the 10th: 9 days, so INTERVAL=1 gives count 10 (nine
                // copies, 2nd to 10th), and INTERVAL=2 gives 9/2+1 = 5 (copies on the 3rd, 5th,
                // 7th and 9th).
                rruleCount = daysProcessed / rruleEvery + 1
                rruleUNTIL = ""
            }
            // rruleUNTIL was cleared above, so a converted UNTIL also reaches this loop.
            if (rruleCount > 0 && rruleUNTIL == "") {
                for (i in 1 until rruleCount) {
                    startDate = Date()
                    // Copy i is shifted by i × INTERVAL × 24 hours in milliseconds from the
                    // original start and end.
                    startDate.time = event.startDate!!.time + (i.toLong() * 24L * 60L * 60L * 1000L * rruleEvery)
                    endDate = Date()
                    endDate.time = event.endDate!!.time + (i.toLong() * 24L * 60L * 60L * 1000L * rruleEvery)

                    Log.d(Constant.TAG, "Counter - StartZeit - Endzeit: " + i.toString() + " - " + startDate.time + " | " + endDate.time + " - interval: " + rruleEvery)

                    newEntries.add(duplicateEvent(event, startDate, endDate))
                }
                Log.i(Constant.TAG, "... duplicated " + newEntries.size + " times + 1 original event.")
            }
        }

        return newEntries
    }

    /**
     * Copies the displayed fields and sets new dates; the raw start and end strings and the rule
     * are emptied, so a copy never carries a rule of its own.
     */
    private fun duplicateEvent(
            sourceEvent: CalendarEntry, newStartDate: Date,
            newEndDate: Date
    ): CalendarEntry {
        val newEntry = CalendarEntry()
        newEntry.created = sourceEvent.created
        newEntry.description = sourceEvent.description
        newEntry.end = ""
        newEntry.endDate = newEndDate
        newEntry.location = sourceEvent.location
        newEntry.rrule = ""
        newEntry.start = ""
        newEntry.startDate = newStartDate
        newEntry.summary = sourceEvent.summary
        newEntry.wholeDay = sourceEvent.wholeDay
        newEntry.xDetailsUrl = sourceEvent.xDetailsUrl
        newEntry.xTicketUrl = sourceEvent.xTicketUrl
        newEntry.url = sourceEvent.url
        return newEntry
    }

    /**
     * dayName must equal US-locale "EEEE" output such as "Monday"; counting starts at 1, so the
     * same weekday as afterDate lands 7 days later, and null comes only when no day matches.
     */
    private fun findNextWeekday(dayName: String, afterDate: Date): Date? {
        // the next day after afterDate (same local time) that falls on dayName, within a week
        val localCal = Calendar.getInstance()
        localCal.time = afterDate
        for (i in 1..7) {
            localCal.add(Calendar.DATE, 1)
            if (SimpleDateFormat("EEEE", Locale.US).format(localCal.time) == dayName) return localCal.time
        }
        return null
    }

    /**
     * Lines are grouped by property: a property's text, including folded continuations, collects
     * in clusterContentTemp and is stored when the next line starts a different property.
     */
    private fun parseEventEntry(eventStringArray: List<String>): CalendarEntry {

        val event = CalendarEntry()
        var clusterContentTemp = ""
        var lineContent = ""
        var firstChar: Char

        var lineIdentifierNEW = ""
        var lineIdentifierOLD = ""

        try {
            for (i in eventStringArray.indices) {
                lineContent = eventStringArray[i]
                // An empty line makes get(0) throw, and the catch below returns the fields set
                // before it.
                firstChar = lineContent.get(0)

                when (firstChar) {
                    ' ', '\t' -> {
                        // folded continuation line keeps the previous identifier
                        lineIdentifierNEW = lineIdentifierOLD
                        lineContent = lineContent.substring(1)
                    }
                    else -> {
                        // The first keyword found anywhere in the upper-cased line decides, in
                        // this order; X-APPLE-STRUCTURED-LOCATION is tested before LOCATION so its
                        // text is discarded instead of becoming the location.
                        if (lineContent.toUpperCase().contains("DTSTART")) {
                            lineIdentifierNEW = "DTSTART"
                        } else if (lineContent.toUpperCase()
                                        .contains("X-APPLE-STRUCTURED-LOCATION")
                        ) {
                            lineIdentifierNEW = "SKIPPED"
                            lineContent = ""
                        } else if (lineContent.toUpperCase().contains("DTEND")) {
                            lineIdentifierNEW = "DTEND"
                        } else if (lineContent.toUpperCase().contains("DESCRIPTION")) {
                            lineIdentifierNEW = "DESCRIPTION"
                        } else if (lineContent.toUpperCase().contains("LOCATION")) {
                            lineIdentifierNEW = "LOCATION"
                        } else if (lineContent.toUpperCase().contains("SUMMARY")) {
                            lineIdentifierNEW = "SUMMARY"
                        } else if (lineContent.toUpperCase().contains("RRULE")) {
                            lineIdentifierNEW = "RRULE"
                        } else if (lineContent.toUpperCase().contains("X-DETAILS-URL")) {
                            lineIdentifierNEW = "X-DETAILS-URL"
                        } else if (lineContent.toUpperCase().startsWith("URL")) {
                            lineIdentifierNEW = "URL"
                        } else if (lineContent.toUpperCase().contains("X-TICKET-URL")) {
                            lineIdentifierNEW = "X-TICKET-URL"
                        } else {
                            // Unrecognised lines, including the BEGIN:VEVENT and END:VEVENT
                            // markers, become SKIPPED with no text; the END line therefore changes
                            // the identifier and stores the last real property.
                            lineIdentifierNEW = "SKIPPED"
                            lineContent = ""
                        }
                    }
                }

                // Content is stored only when the property changes, so lines that follow each
                // other with the same identifier are joined into one value.
                if (lineIdentifierNEW != lineIdentifierOLD && lineIdentifierOLD != ""
                        && lineIdentifierOLD != "SKIPPED"
                ) {
                    // Escaped commas and quotes are unescaped before storing.
                    clusterContentTemp =
                            clusterContentTemp.replace("\\,", ",").replace("\\\"", "\"")

                    // DTSTART and DTEND keep the whole line, property name and parameters
                    // included, because parseDate reads the value form from that prefix.
                    if (lineIdentifierOLD == "DTSTART") {
                        event.start = clusterContentTemp
                    } else if (lineIdentifierOLD == "DTEND") {
                        event.end = clusterContentTemp
                    } else if (lineIdentifierOLD == "DESCRIPTION") {
                        // Only the plain "NAME:" prefix is removed from text properties.
                        event.description =
                                clusterContentTemp.replace("DESCRIPTION:", "")
                    } else if (lineIdentifierOLD == "LOCATION") {
                        event.location =
                                clusterContentTemp.replace("LOCATION:", "")
                    } else if (lineIdentifierOLD == "SUMMARY") {
                        event.summary =
                                clusterContentTemp.replace("SUMMARY:", "")
                    } else if (lineIdentifierOLD == "RRULE") {
                        event.rrule =
                                clusterContentTemp.replace("RRULE:", "")
                    } else if (lineIdentifierOLD == "X-DETAILS-URL") {
                        event.xDetailsUrl =
                                clusterContentTemp.replace("X-DETAILS-URL:", "")
                    } else if (lineIdentifierOLD == "URL") {
                        event.url = clusterContentTemp.replace("URL:", "")
                    } else if (lineIdentifierOLD == "X-TICKET-URL") {
                        event.xTicketUrl =
                                clusterContentTemp.replace("X-TICKET-URL:", "")
                    }

                    clusterContentTemp = ""
                }

                clusterContentTemp += lineContent

                if (event.xDetailsUrl.isNotEmpty()) {
                    if (!(event.xDetailsUrl.toLowerCase().startsWith("http://") || event.xDetailsUrl.toLowerCase().startsWith("https://"))) {
                        event.xDetailsUrl = "http://" + event.xDetailsUrl
                    }
                }

                if (event.xTicketUrl.isNotEmpty()) {
                    if (!(event.xTicketUrl.toLowerCase().startsWith("http://") || event.xTicketUrl.toLowerCase().startsWith("https://"))) {
                        event.xTicketUrl = "http://" + event.xTicketUrl
                    }
                }

                if (event.url.isNotEmpty()) {
                    if (!(event.url.toLowerCase().startsWith("http://") || event.url.toLowerCase().startsWith("https://"))) {
                        event.url = "http://" + event.url
                    }
                }

                lineIdentifierOLD = lineIdentifierNEW
            }
        } catch (e: Exception) {
            Log.e(Constant.TAG, "Error parseEventEntry: " + e.message)
        }

        return event
    }

    /**
     * Accepts three line forms and returns null for any other prefix or for a value that
     * SimpleDateFormat cannot parse; the caller then drops the event.
     */
    private fun parseDate(icsString: String): Date? {
        var dateString = ""

        // A VALUE=DATE value like "20240101" is parsed as local midnight of that day.
        if (icsString.startsWith("DTSTART;VALUE=DATE:") || icsString.startsWith("DTEND;VALUE=DATE:")) {
            if (icsString.startsWith("DTSTART;VALUE=DATE:")) {
                dateString = icsString.replace("DTSTART;VALUE=DATE:", "")
            }
            if (icsString.startsWith("DTEND;VALUE=DATE:")) {
                dateString = icsString.replace("DTEND;VALUE=DATE:", "")
            }
            val formatter = SimpleDateFormat("yyyyMMdd")

            var date: Date? = null
            try {
                date = formatter.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return date

        }

        if (icsString.startsWith("DTSTART:") || icsString.startsWith("DTEND:")) {
            if (icsString.startsWith("DTSTART:")) {
                dateString = icsString.replace("DTSTART:", "")
            }
            if (icsString.startsWith("DTEND:")) {
                dateString = icsString.replace("DTEND:", "")
            }

            val formatter = SimpleDateFormat("yyyyMMdd'T'HHmmss")
            // A trailing Z switches the parse to UTC; without it the time is read in the device
            // zone.
            if (dateString.endsWith("Z")) formatter.timeZone = TimeZone.getTimeZone("UTC")

            var date: Date? = null
            try {
                date = formatter.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return date
        }

        // Parameter form, for example "DTSTART;TZID=...:20240101T100000": the text after the first
        // colon is the value, and the TZID parameter is not applied.
        if (icsString.startsWith("DTSTART;") || icsString.startsWith("DTEND;")) {

            if (icsString.startsWith("DTSTART;")) {
                dateString = icsString.replace("DTSTART;", "")
            }
            if (icsString.startsWith("DTEND;")) {
                dateString = icsString.replace("DTEND;", "")
            }

            if (dateString.contains(":")) {
                val paramsAndValue = dateString.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                try {
                    dateString = paramsAndValue[1]
                } catch (e: Exception) {
                    Log.e(Constant.TAG, e.localizedMessage)
                }

            }

            val formatter = SimpleDateFormat("yyyyMMdd'T'HHmmss")
            if (dateString.endsWith("Z")) formatter.timeZone = TimeZone.getTimeZone("UTC")

            var date: Date? = null
            try {
                date = formatter.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return date
        }

        return null
    }

    /**
     * Whole day means the start is at local 00:00 and the duration is not strictly between 0 and
     * 24 hours: 00:00 to next 00:00 (86400 s) is true, and 00:00 to 10:00 (36000 s) is false.
     */
    private fun isDateWholeDay(startDate: Date, endDate: Date): Boolean {
        val dateDiff = (endDate.time - startDate.time) / 1000
        return (!(dateDiff < 86400 && dateDiff > 0) && startDate.hours == 0 && startDate.minutes == 0)
    }
}
