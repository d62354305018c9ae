// Stand-in for Twitter Kit's TimelineFilter (Twitter Kit is not served on Maven Central):
// the type this app names; it calls none of its members.
package com.twitter.sdk.android.tweetui;

public interface TimelineFilter {
}
