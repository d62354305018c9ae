// Stand-in for Twitter Kit's DefaultLogger (Twitter Kit is not served on Maven Central):
// only the constructor this app calls; nothing here logs through it.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    /** logLevel is an android.util.Log priority (Log.DEBUG, Log.INFO, ...). */
    public DefaultLogger(int logLevel) {
    }
}
