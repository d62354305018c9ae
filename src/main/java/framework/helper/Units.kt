package framework.helper

import android.content.Context
import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object Units {
    fun getPixelsFromDp(activity: AppCompatActivity, value: Int): Int {
        val scale = activity.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel: 10 at density 2.625 gives 26.75, which becomes
        // 26.
        return (value * scale + 0.5f).toInt()
    }

    fun getPixelsFromDp(c: Context, value: Int): Int {
        val scale = c.applicationContext.resources.displayMetrics.density
        return (value * scale + 0.5f).toInt()
    }

    fun ElapsedTimeToHumanReadableString(givenDateString: String): String {
        var old_timespan: Int = 0

        // An empty string, or a date that fails to parse, leaves the span at 0 and yields an empty
        // string.
        if (givenDateString != "") {
            val sdf = SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss",
                Locale.GERMAN
            )

            // The current time goes through the same pattern, so both sides lose milliseconds and
            // share the default time zone.
            val currentDateString =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN).format(Date())

            var d1: Date? = null
            var d2: Date? = null
            try {
                d2 = sdf.parse(currentDateString)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            try {
                d1 = sdf.parse(givenDateString)
            } catch (e: ParseException) {
                e.printStackTrace()
            }


            if (d1 != null && d2 != null) {
                val diff: Long = d2.time - d1.time
                // The cast to Int overflows for spans over about 68 years.
                old_timespan = TimeUnit.MILLISECONDS.toSeconds(diff).toInt()
            }
        }



        // A date in the future also gives an empty string. Months are counted as 30 days and a
        // year as 360, so 5 000 000 seconds becomes "vor 1 Monat".
        return if (old_timespan <= 0) {
            ""
        } else if (old_timespan < 2 * 60) { // 120
            "gerade eben"
        } else if (old_timespan < 60 * 60) { // 3600
            "vor " + (old_timespan / 60) + " Minuten"
        } else if (old_timespan >= 60 * 60 && old_timespan < 2 * 60 * 60) { // 7200
            "vor 1 Stunde"
        } else if (old_timespan < 24 * 60 * 60) { //86400
            "vor " + old_timespan / 3600 + " Stunden"
        } else if (old_timespan >= 24 * 60 * 60 && old_timespan < 48 * 60 * 60) { //172800

            "vor 1 Tag"
        } else if (old_timespan < 30 * 24 * 60 * 60) { //2592000
            "vor " + old_timespan / 86400 + " Tagen"
        } else if (old_timespan >= 30 * 24 * 60 * 60 && old_timespan < 2 * 30 * 24 * 60 * 60) { //5184000
            "vor 1 Monat"
        } else if (old_timespan < 12 * 30 * 24 * 60 * 60) { //31104000
            "vor " + old_timespan / 2592000 + " Monaten"
        } else {
            "vor > 1 Jahr"
        }
    }

    fun parseTimeStampToIsoDateString(str: String): String  {
        val s = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        // Lenient parsing rolls out-of-range fields over instead of failing.
        s.isLenient  = true
        var parsedDate : Date? = null

        try {
            parsedDate = s.parse(str)
        } catch (e: ParseException) {
            e.printStackTrace()
        }


        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN)



        if (parsedDate != null) {
            // The output is shifted to a fixed offset of plus four hours from GMT, whatever the
            // device zone is.
            simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT+04:00")



            return simpleDateFormat.format(parsedDate)
        }
        return ""
    }

    fun parseTimeStampToIsoDateStringGeneric(str: String): String {

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN);
        // A shorter input is taken whole and fails to parse below.
        val resultDate = str.take(19)
        simpleDateFormat.isLenient = true

        try {
            // The parsed date is discarded; every path returns an empty string.
            simpleDateFormat.parse(resultDate)
            return ""
        } catch (e: ParseException ) {
            e.printStackTrace()
        }

        return ""
    }

    @Throws(Exception::class)
    fun convertUTCtoLocalTime(p_UTCTime: String) : String{

        // Create a date format, then a date object with our data, using the data format.
        val df_utc = SimpleDateFormat("dd-MM-yyyy HH:mm")
        df_utc.timeZone = TimeZone.getTimeZone("UTC")
        // A ParseException propagates to the caller, as the Throws annotation declares.
        val date: Date = df_utc.parse(p_UTCTime)

        val df_local = SimpleDateFormat("dd-MM-yyyy HH:mm")
        println("convertUTCtoLocalTime : The Date in the UTC time zone(UTC) " + df_local.format(date));

        // Set the formatter to the device's time zone and format the same date object again.
        df_local.setTimeZone(TimeZone.getDefault());
        val formattedLocalDate: String = df_local.format(date);
        println("convertUTCtoLocalTime : The Date in the LocalTime Zone time zone " + df_local.format(date));
        return formattedLocalDate
    }
}

/** dp to pixels at the screen density, rounded as Units.getPixelsFromDp does; no context needed. */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/** Extension form of dpToPx(Int); its own JVM name keeps it apart from the plain form. */
@JvmName("intDpToPx")
fun Int.dpToPx(): Int = dpToPx(this)

/** Pixels to dp at the screen density, rounded to the nearest dp. */
fun Int.pxToDp(): Int = (this / Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/**
 * Height a view needs to show an image of width x height across the full screen width, keeping
 * its proportions: screen width * height / width.
 */
fun calculateViewHeight(context: Context, width: Int, height: Int): Int =
    context.resources.displayMetrics.widthPixels * height / width

/**
 * A distance in metres (as the server sends it, e.g. "850" or "1234.5") as text: "850 m" below
 * one kilometre, else "1,2 km". Text that is no number gives an empty string.
 */
fun converToReadableDistance(distanceInMeter: String): String {
    val meters = distanceInMeter.toDoubleOrNull() ?: return ""
    return if (meters < 1000) "${Math.round(meters)} m"
    else String.format(Locale.GERMAN, "%.1f km", meters / 1000)
}

/**
 * Average star rating from a stream's vote sum and vote count (both sent as text); 0 when there
 * are no votes or the values are no numbers.
 */
fun ratingSumAndCountToStars(sum: String, count: String): Float {
    val votesSum = sum.toFloatOrNull() ?: return 0f
    val votesCount = count.toFloatOrNull() ?: return 0f
    return if (votesCount > 0f) votesSum / votesCount else 0f
}
