package framework.base

import android.location.Location

/**
 * Location outcome shared by the activities that need a position (IntroActivity, MainActivity,
 * MainTilesActivity). Each of them requests its own network updates in onCreate and implements
 * [Listener] to store what it gets; nothing else has to be started.
 */
object LocationHelper {

    /**
     * A found position (null when the provider gave none) or the report that none can be had.
     */
    interface Listener {
        fun onLocationFound(location: Location?)
        fun onLocationNotFound()
    }
}
