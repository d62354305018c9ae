// Stand-in for Twitter Kit's MediaEntity model (Twitter Kit is not served on Maven Central):
// only the members this app reads; one media item of the REST API v1.1, read with Gson.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class MediaEntity {
    @SerializedName("media_url_https")
    public String mediaUrlHttps;

    @SerializedName("sizes")
    public Sizes sizes;

    /** The "sizes" object: the image's dimensions per rendition. */
    public static class Sizes {
        @SerializedName("medium")
        public Size medium;
    }

    /** Width and height in pixels. */
    public static class Size {
        @SerializedName("w")
        public int w;

        @SerializedName("h")
        public int h;
    }
}
