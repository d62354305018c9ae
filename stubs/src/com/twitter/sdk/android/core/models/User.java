// Stand-in for Twitter Kit's User model (Twitter Kit is not served on Maven Central):
// only the members this app reads; a user object of the REST API v1.1, read with Gson.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("name")
    public final String name;

    /** The handle without "@". */
    @SerializedName("screen_name")
    public final String screenName;

    @SerializedName("profile_image_url")
    public final String profileImageUrl;

    public User(String name, String screenName, String profileImageUrl) {
        this.name = name;
        this.screenName = screenName;
        this.profileImageUrl = profileImageUrl;
    }
}
