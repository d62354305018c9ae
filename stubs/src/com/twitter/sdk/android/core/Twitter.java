// Stand-in for Twitter Kit's Twitter entry point (Twitter Kit is not served on Maven Central):
// only the members this app calls; keeps the configuration TwitterCore is built from.
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile TwitterConfig config;

    private Twitter() {
    }

    /** May be called again; the next TwitterCore.getInstance() then uses the new configuration. */
    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    static TwitterConfig getConfig() {
        if (config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return config;
    }
}
