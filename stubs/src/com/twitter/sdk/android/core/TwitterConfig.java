// Stand-in for Twitter Kit's TwitterConfig (Twitter Kit is not served on Maven Central):
// only the members this app calls; the configuration Twitter.initialize hands to TwitterCore
// (no setting changes what the stand-in does).
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    private TwitterConfig() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder logger(DefaultLogger logger) {
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig();
        }
    }
}
