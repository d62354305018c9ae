// Stand-in for Twitter Kit's TwitterAuthConfig (Twitter Kit is not served on Maven Central):
// only the members this app calls; holds the app's consumer key and secret (the stub
// server asks for no authentication, so no request is signed with them).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    final String consumerKey;
    final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
