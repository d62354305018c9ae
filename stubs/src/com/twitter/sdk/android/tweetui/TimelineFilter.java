// Stand-in for Twitter Kit's TimelineFilter (Twitter Kit is not served on Maven Central):
// only the members this app uses; drops unwanted tweets from a timeline.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

public interface TimelineFilter {
    /** The tweets that pass the filter, in their order. */
    List<Tweet> filter(List<Tweet> tweets);
}
