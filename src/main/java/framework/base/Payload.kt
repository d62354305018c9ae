/*
 * Reads feature flags out of a free-form payload string and keeps them as booleans in the app's
 * default SharedPreferences. storeValues lowercases the payload and searches it for fixed "name=0"
 * or "name=1" substrings, calling storeBoolean for each one found. getBoolean reads a flag back. A
 * flag that is absent from the payload keeps whatever value was stored before.
 */
package framework.base

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class Payload {

    val context: Context
    /**
     * Fetched once in the constructor. storeBoolean and getBoolean both use this same preferences
     * instance.
     */
    private var pref: SharedPreferences

    constructor(context: Context) {
        this.context = context
        this.pref = PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Store all values if key value logic exists
     */
    fun storeValues(payload: String) {

        // Facebook
        if (payload.toLowerCase().contains("facebookdisabled=0".toLowerCase())) {
            // Matching is a plain substring search. For example, "facebookdisabled=10" also
            // contains "facebookdisabled=1", so it sets this key to true.
            storeBoolean(false, "facebook_disabled")
        }
        if (payload.toLowerCase().contains("facebookdisabled=1".toLowerCase())) {
            // If a payload holds both "=0" and "=1", the later check wins. Here the "=1" check
            // comes after "=0", so true wins.
            storeBoolean(true, "facebook_disabled")
        }
        if (payload.toLowerCase().contains("appendhashtagstofacebook=1".toLowerCase())) {
            storeBoolean(true, "facebook_append_hashtag")
        }
        if (payload.toLowerCase().contains("appendhashtagstofacebook=0".toLowerCase())) {
            // The checks for this key run in the opposite order, so if both values appear, "=0" is
            // applied last and false wins.
            storeBoolean(false, "facebook_append_hashtag")
        }

        // Login
        if (payload.toLowerCase().contains("HideLoginFromSideMenu=0".toLowerCase())) {
            storeBoolean(false, "sidemenu_login_hide")
        }
        if (payload.toLowerCase().contains("HideLoginFromSideMenu=1".toLowerCase())) {
            storeBoolean(true, "sidemenu_login_hide")
        }
        if (payload.toLowerCase().contains("HideUserGeneratedStreamsWhenNotLoggedIn=0".toLowerCase())) {
            storeBoolean(false, "generated_streams_not_logged_in_hide")
        }
        if (payload.toLowerCase().contains("HideUserGeneratedStreamsWhenNotLoggedIn=1".toLowerCase())) {
            storeBoolean(true, "generated_streams_not_logged_in_hide")
        }

        // Tournament
        if (payload.toLowerCase().contains("HideTournamentFromSideMenu=1".toLowerCase())) {
            // Only the "=1" form is handled for this key, so a payload can set it to true but
            // never reset it to false.
            storeBoolean(true, "sidemenu_tournement_hide")
        }

        // Rating
        if (payload.toLowerCase().contains("DisableRating=0".toLowerCase())) {
            storeBoolean(false, "rating_disabled")
        }
        if (payload.toLowerCase().contains("DisableRating=1".toLowerCase())) {
            storeBoolean(true, "rating_disabled")
        }

        // Stream
        if (payload.toLowerCase().contains("canshareforeignmoments=0".toLowerCase())) {
            storeBoolean(false, "foreign_moments_share")
        }
        if (payload.toLowerCase().contains("canshareforeignmoments=1".toLowerCase())) {
            storeBoolean(true, "foreign_moments_share")
        }

        // Poll
        if (payload.toLowerCase().contains("loadvotingchoicesfromapi=1".toLowerCase())) {
            // Only the "=1" form is handled for this key, so a payload can set it to true but
            // never reset it to false.
            storeBoolean(true, "voting_choices_load")
        }
    }

    /**
     * Store Boolean value
     */
    fun storeBoolean(value: Boolean, prefKey: String) {
        // apply() updates the in-memory value at once and writes it to disk in the background, so
        // a getBoolean call straight after this already sees the new value.
        pref.edit().putBoolean(prefKey, value).apply()
    }

    /**
     * Get Boolean value
     */
    fun getBoolean(prefKey: String) : Boolean {
        // Keys that have never been stored read as false.
        return pref.getBoolean(prefKey, false)
    }
}
