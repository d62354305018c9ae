// Stand-in for Twitter Kit's DefaultLogger (Twitter Kit is not served on Maven Central):
// only the members this app calls; writes to android.util.Log what is at or above its level.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {
    private final int logLevel;

    /** logLevel is an android.util.Log priority (Log.DEBUG, Log.INFO, ...). */
    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    public void log(int priority, String tag, String message) {
        if (priority >= logLevel) {
            Log.println(priority, tag, message);
        }
    }
}
