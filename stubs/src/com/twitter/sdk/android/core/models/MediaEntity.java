// Stand-in for Twitter Kit's MediaEntity model (Twitter Kit is not served on Maven Central):
// only the members this app reads; one media item of the REST API v1.1, read with Gson.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class MediaEntity {
    @SerializedName("media_url_https")
    public final String mediaUrlHttps;

    @SerializedName("sizes")
    public final Sizes sizes;

    public MediaEntity(String mediaUrlHttps, Sizes sizes) {
        this.mediaUrlHttps = mediaUrlHttps;
        this.sizes = sizes;
    }

    /** The "sizes" object: the image's dimensions per rendition. */
    public static class Sizes {
        @SerializedName("medium")
        public final Size medium;

        public Sizes(Size medium) {
            this.medium = medium;
        }
    }

    /** Width and height in pixels. */
    public static class Size {
        @SerializedName("w")
        public final int w;

        @SerializedName("h")
        public final int h;

        public Size(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }
}
