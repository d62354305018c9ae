// Stand-in for Twitter Kit's Tweet model (Twitter Kit is not served on Maven Central):
// only the members this app reads; a status object of the REST API v1.1, read with Gson.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class Tweet {
    /** As sent, e.g. "Wed Oct 10 20:19:24 +0000 2018". */
    @SerializedName("created_at")
    public String createdAt;

    /** "text", or "full_text" when the server answers in extended mode. */
    @SerializedName(value = "text", alternate = {"full_text"})
    public String text;

    @SerializedName("favorite_count")
    public int favoriteCount;

    @SerializedName("retweet_count")
    public int retweetCount;

    /** The original tweet when this one is a retweet, else null. */
    @SerializedName("retweeted_status")
    public Tweet retweetedStatus;

    @SerializedName("user")
    public User user;

    /** The attached photos (all of them), or null when the tweet has none. */
    @SerializedName("extended_entities")
    public TweetEntities extendedEntities;
}
