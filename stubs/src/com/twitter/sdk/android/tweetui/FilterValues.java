// Stand-in for Twitter Kit's FilterValues (Twitter Kit is not served on Maven Central):
// only the members this app uses; the lists read with Gson from res/raw/filter_values.json.
package com.twitter.sdk.android.tweetui;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FilterValues {
    @SerializedName("keywords")
    public final List<String> keywords;

    /** With or without the leading "#". */
    @SerializedName("hashtags")
    public final List<String> hashtags;

    /** With or without the leading "@". */
    @SerializedName("handles")
    public final List<String> handles;

    /** Hosts ("example.com") or whole links; a link matches its host and the host's subdomains. */
    @SerializedName("urls")
    public final List<String> urls;

    public FilterValues(List<String> keywords, List<String> hashtags, List<String> handles, List<String> urls) {
        this.keywords = keywords;
        this.hashtags = hashtags;
        this.handles = handles;
        this.urls = urls;
    }
}
