// Stand-in for Firebase's FirebaseInstanceId (the served versions lack the service class this app
// extends): only the members this app calls; a push-token stand-in with no server. The token is
// made once per install (random) and kept in the app's SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static Context appContext;
    private static FirebaseInstanceId instance;

    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Called by FirebaseInstanceIdService when the app's service is created. */
    static synchronized void attach(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            if (appContext == null) {
                // Firebase's getInstance() needs no service first; this stub throws until a
                // FirebaseInstanceIdService has been created.
                throw new IllegalStateException("FirebaseInstanceId used before a FirebaseInstanceIdService was created");
            }
            instance = new FirebaseInstanceId(appContext);
        }
        return instance;
    }

    /** This install's token, made on the first call. */
    public synchronized String getToken() {
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
