// Stand-in for Twitter Kit's FilterValues (Twitter Kit is not served on Maven Central):
// the type this app reads with Gson from res/raw/filter_values.json; it reads none of its members.
package com.twitter.sdk.android.tweetui;

public class FilterValues {
}
