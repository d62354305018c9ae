/*
 * Pairs a key with a URL from the configuration and makes the pair Parcelable, writing and reading
 * key first, then url.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class RemoteContent() : Parcelable {
    companion object CREATOR : Parcelable.Creator<RemoteContent> {
        /**
         * Called by the framework when unparceling; the constructor consumes two strings from the
         * parcel's current position.
         */
        override fun createFromParcel(parcel: Parcel): RemoteContent {
            return RemoteContent(parcel)
        }

        override fun newArray(size: Int): Array<RemoteContent?> {
            return arrayOfNulls(size)
        }
    }

    @Key("Key")
    lateinit var key: String

    @Key("Url")
    lateinit var url: String

    constructor(parcel: Parcel) : this() {
        key = parcel.readString()
        url = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }
}
