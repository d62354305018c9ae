// Stand-in for Twitter Kit's Tweet model (Twitter Kit is not served on Maven Central):
// only the members this app reads; a status object of the REST API v1.1, read with Gson.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class Tweet {
    @SerializedName("id")
    public final long id;

    /** As sent, e.g. "Wed Oct 10 20:19:24 +0000 2018". */
    @SerializedName("created_at")
    public final String createdAt;

    /** "text", or "full_text" when the server answers in extended mode. */
    @SerializedName(value = "text", alternate = {"full_text"})
    public final String text;

    @SerializedName("favorite_count")
    public final int favoriteCount;

    @SerializedName("retweet_count")
    public final int retweetCount;

    /** The original tweet when this one is a retweet, else null. */
    @SerializedName("retweeted_status")
    public final Tweet retweetedStatus;

    @SerializedName("user")
    public final User user;

    /** The attached photos (all of them), or null when the tweet has none. */
    @SerializedName("extended_entities")
    public final TweetEntities extendedEntities;

    public Tweet(long id, String createdAt, String text, int favoriteCount, int retweetCount,
                 Tweet retweetedStatus, User user, TweetEntities extendedEntities) {
        this.id = id;
        this.createdAt = createdAt;
        this.text = text;
        this.favoriteCount = favoriteCount;
        this.retweetCount = retweetCount;
        this.retweetedStatus = retweetedStatus;
        this.user = user;
        this.extendedEntities = extendedEntities;
    }
}
