/*
 * Holds one stream entry from the app configuration: an ad id, a media image name and URL, a
 * position, and a tap target with its URL, all kept as strings. The JSON parser fills the fields
 * by their @Key names, and the Parcelable methods copy all six strings into and out of a Parcel.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class StreamsList() : Parcelable {
    @Key("AdId")
    lateinit var adId: String

    @Key("MediaImageName")
    lateinit var mediaImageName: String

    @Key("MediaImageUrl")
    lateinit var mediaImageUrl: String

    @Key("StreamPosition")
    lateinit var streamPosition: String

    @Key("TapTarget")
    lateinit var tapTarget: String

    @Key("TapTargetUrl")
    lateinit var tapTargetUrl: String

    constructor(parcel: Parcel) : this() {
        // Reads the six strings in the same order that writeToParcel writes them; any mismatch
        // would put each value into the wrong field.
        adId = parcel.readString()
        mediaImageName = parcel.readString()
        mediaImageUrl = parcel.readString()
        streamPosition = parcel.readString()
        tapTarget = parcel.readString()
        tapTargetUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adId)
        parcel.writeString(mediaImageName)
        parcel.writeString(mediaImageUrl)
        parcel.writeString(streamPosition)
        parcel.writeString(tapTarget)
        parcel.writeString(tapTargetUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StreamsList> {
        override fun createFromParcel(parcel: Parcel): StreamsList {
            return StreamsList(parcel)
        }

        override fun newArray(size: Int): Array<StreamsList?> {
            return arrayOfNulls(size)
        }
    }


}
