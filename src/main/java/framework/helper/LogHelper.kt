package framework.helper

import android.util.Log

/**
 * Thin front for android.util.Log, so log calls in the app go through one place.
 */
object LogHelper {
    /** Verbose log line under the given tag. */
    fun v(tag: String, message: String) {
        Log.v(tag, message)
    }
}
