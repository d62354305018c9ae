// Stand-in for Twitter Kit's TwitterCore (Twitter Kit is not served on Maven Central):
// only the members this app calls; hands out the API client for the configuration
// given to Twitter.initialize.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;

    private final TwitterConfig config;
    private TwitterApiClient apiClient;

    private TwitterCore(TwitterConfig config) {
        this.config = config;
    }

    public static synchronized TwitterCore getInstance() {
        TwitterConfig current = Twitter.getConfig();
        if (instance == null || instance.config != current) {
            instance = new TwitterCore(current);
        }
        return instance;
    }

    public synchronized TwitterApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new TwitterApiClient();
        }
        return apiClient;
    }
}
