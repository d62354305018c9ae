// Stand-in for Twitter Kit's User model (Twitter Kit is not served on Maven Central):
// only the members this app reads; a user object of the REST API v1.1, read with Gson.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("name")
    public String name;

    /** The handle without "@". */
    @SerializedName("screen_name")
    public String screenName;

    @SerializedName("profile_image_url")
    public String profileImageUrl;
}
