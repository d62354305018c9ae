// Stand-in for Firebase's FirebaseInstanceIdService (the served versions lack this class): only
// the members this app uses; a Service that calls onTokenRefresh() when it is started with the
// "com.google.firebase.INSTANCE_ID_EVENT" intent (as the system does after install).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.attach(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Override to read the (new) token with FirebaseInstanceId.getInstance().getToken(). */
    public void onTokenRefresh() {
    }
}
