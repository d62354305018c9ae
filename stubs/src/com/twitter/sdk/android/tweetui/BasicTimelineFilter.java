// Stand-in for Twitter Kit's BasicTimelineFilter (Twitter Kit is not served on Maven Central):
// only the constructor this app calls; no caller filters with it.
package com.twitter.sdk.android.tweetui;

public class BasicTimelineFilter implements TimelineFilter {
    public BasicTimelineFilter(FilterValues filterValues) {
    }
}
