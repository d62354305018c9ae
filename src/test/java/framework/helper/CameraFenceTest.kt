/*
 * Checks the two fences that a photo stream must pass before an upload into it. Each test builds
 * Model.ServerStream values, calls isStreamInTimeFence or isStreamInLocationFence on them, and
 * compares the whole result list with the expected one in a single assertion.
 */
package framework.helper

import android.preference.PreferenceManager
import framework.base.rest.Model
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The fences the camera gate applies to a stream before it allows an upload into it. */
@RunWith(RobolectricTestRunner::class)
class CameraFenceTest {

    @Test
    fun timeFence_nowMustLieFromWritableFromUntilWritableTill_anOpenBoundDoesNotLimit() {
        fun inFence(from: String, till: String) = isStreamInTimeFence(Model.ServerStream(writableFrom = from, writableTill = till))
        // Empty and "null" bounds do not limit. A writableFrom in 2099 or a writableTill in 2019
        // puts the present time outside the fence.
        assertEquals(listOf(true, true, true, true, false, false),
            listOf(inFence("", ""), inFence("null", "null"), inFence("2019-01-01T00:00:00", "2099-01-01T00:00:00"),
                inFence("2019-01-01T00:00:00", ""), inFence("2099-01-01T00:00:00", ""), inFence("", "2019-01-01T00:00:00")))
    }

    @Test
    fun locationFence_withinRadiusMetresOfTheStoredPosition_aStreamWithoutPositionIsAlwaysIn() {
        val context = RuntimeEnvironment.getApplication()
        // The stored position is read from default shared preferences as strings under latitude
        // and longitude.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("latitude", "52.5210").putString("longitude", "13.4080").apply()
        fun inFence(lat: String, lon: String, radius: Float) = isStreamInLocationFence(Model.ServerStream(lat = lat, lon = lon), context, radius)
        // Fanblock Nord is about 230 m away, München about 500 km
        assertEquals(listOf(true, false, false, true, true, true),
            listOf(inFence("52.5200", "13.4050", 5000f), inFence("52.5200", "13.4050", 100f), inFence("48.1374", "11.5755", 5000f),
                inFence("", "", 100f), inFence("0.0", "0.0", 100f), inFence("null", "13.4", 100f)))
    }
}
