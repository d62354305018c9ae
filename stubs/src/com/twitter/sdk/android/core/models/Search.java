// Stand-in for Twitter Kit's Search model (Twitter Kit is not served on Maven Central):
// only the members this app reads; the answer of search/tweets.json, {"statuses":[...]}.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Search {
    @SerializedName("statuses")
    public List<Tweet> tweets;
}
