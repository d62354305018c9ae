/*
 * Stores each refreshed Firebase instance ID token in the default shared preferences.
 * onTokenRefresh fetches the token, logs it, and passes only non-null values to
 * storeFirebaseToken.
 */
package framework.base.firebase

import android.preference.PreferenceManager
import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class FirebaseIdService : FirebaseInstanceIdService() {

    companion object {
        private var TAG = "FirebaseIdService"
    }
        override fun onTokenRefresh() {
        val refreshedToken = FirebaseInstanceId.getInstance().getToken()
        Log.d(TAG, "Refreshed token: $refreshedToken")

        if(refreshedToken != null){
            storeFirebaseToken(refreshedToken)
        }
    }

    /**
     * Writes the token and sets the send-to-server flag in one editor, which apply() saves
     * asynchronously.
     */
    private fun storeFirebaseToken(token:String){
        PreferenceManager.getDefaultSharedPreferences(this).edit().also{
            it.putString("firebase_token", token)
            it.putBoolean("firebase_token_send_to_server", true)
            it.apply()
        }
    }
}
