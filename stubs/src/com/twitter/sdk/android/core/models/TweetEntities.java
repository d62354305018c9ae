// Stand-in for Twitter Kit's TweetEntities model (Twitter Kit is not served on Maven Central):
// only the members this app reads; the "extended_entities" object of the REST API v1.1.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TweetEntities {
    @SerializedName("media")
    public List<MediaEntity> media;
}
