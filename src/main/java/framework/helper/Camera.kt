/*
 * Decides whether a server stream passes a location fence and a time fence. The location check
 * compares the stream's coordinates with the user's position stored in default shared preferences;
 * the time check compares the current clock with the stream's writable window. Both treat missing
 * data as passing, and the extension functions at the end just forward to them.
 */
package framework.helper

import android.content.Context
import android.location.Location
import android.preference.PreferenceManager
import framework.base.rest.Model
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date


fun isStreamInLocationFence(stream: Model.ServerStream, context: Context, radius: Float): Boolean{
    var streamLatitude = stream.lat
    val streamLongitude = stream.lon
    // Coordinates that are null, blank, the text "null", or exactly 0.0, 1.0 or 1.1 count as
    // having no fence and pass.
    if(streamLatitude == null) return true
    if(streamLatitude == "" || streamLatitude == "null") return true
    if(streamLongitude == null) return true
    if(streamLongitude == ""|| streamLongitude == "null") return true

    var longitude = streamLongitude.toDouble()
    var latitude = streamLatitude.toDouble()
    if(longitude == 0.0 || longitude == 1.1 || longitude == 1.0) return true
    if(latitude == 0.0 || latitude == 1.1 || latitude == 1.0) return true

    val streamLocation = Location("")
    streamLocation.latitude = latitude
    streamLocation.longitude = longitude

    val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    val userLocation = Location("")
    userLocation.latitude = prefs.getString("latitude","0.0").toDouble()
    userLocation.longitude = prefs.getString("longitude","0.0").toDouble()
    // distanceTo returns meters, so radius is in meters; a user 800 m away passes a radius of 1000
    // but not 500, and the check is inclusive.
    val distance = streamLocation.distanceTo(userLocation)

    return distance <= radius
}

/**
 * The window includes its start and excludes its end: with from 10:00 and till 12:00, the moment
 * 12:00 itself fails.
 */
fun isStreamInTimeFence(stream: Model.ServerStream): Boolean{
     val writableFrom = stream.writableFrom
     val writableTill = stream.writableTill
    val notFrom = writableFrom == null || writableFrom == "" || writableFrom == "null"
    val notTill = writableTill == null || writableTill == "" || writableTill == "null"
    if(notFrom && notTill) return true
    // Both stay 0 when parsing fails, which makes a bad start always pass and a bad end always
    // fail.
    var startTime:Long = 0
    var stopTime:Long = 0
    var fromOk = notFrom
    var tillOk = notTill
    if(!notFrom) {
        val systemTime = Date().time

        // The pattern has no zone, so the text is read in the device's default time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        try {
            val dateFrom = dateFormat.parse(writableFrom);
            startTime = dateFrom.time
        } catch (e: ParseException) {
            e.printStackTrace();
        }

        //if systemTime is greater than or equal to startTime
        fromOk = systemTime >= startTime

    }
    if(!notTill){
        val systemTime = Date().time
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        try {
            val dateTill = dateFormat.parse(writableTill);
            stopTime = dateTill.time
        } catch (e: ParseException) {
            e.printStackTrace();
        }

        //if systemTime is less than stopTime
        tillOk = systemTime < stopTime
    }

    return fromOk && tillOk
}

/** Extension form of isStreamInLocationFence(stream, context, radius). */
@JvmName("streamInLocationFence")
fun Model.ServerStream.isStreamInLocationFence(context: Context, radius: Float): Boolean =
    isStreamInLocationFence(this, context, radius)

/** Extension form of isStreamInTimeFence(stream). */
@JvmName("streamInTimeFence")
fun Model.ServerStream.isStreamInTimeFence(): Boolean = isStreamInTimeFence(this)
