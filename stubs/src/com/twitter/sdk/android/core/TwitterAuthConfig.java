// Stand-in for Twitter Kit's TwitterAuthConfig (Twitter Kit is not served on Maven Central):
// only the members this app calls; the stub server asks for no authentication, so the app's
// consumer key and secret are not kept.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
