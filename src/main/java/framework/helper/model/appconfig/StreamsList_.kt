/*
 * Holds stream-list settings that the Google API client fills from JSON through the @Key names,
 * and carries them between Android components as a Parcelable. The parcel constructor must read
 * the four strings in the same order that writeToParcel writes them.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class StreamsList_: Parcelable {

    @Key("HideUserGeneratedStreamsWhenNotLoggedIn")
    lateinit var hideUserGeneratedStreamsWhenNotLoggedIn: String

    @Key("OfficialStreamsType")
    lateinit var officialStreamsType: String

    @Key("ShowDistance")
    lateinit var showDistance: String

    @Key("StreamDetailsViewType")
    lateinit var streamDetailsViewType: String

    constructor()

    /**
     * CREATOR uses this constructor, and it reads back in writeToParcel's order; changing the
     * order in only one place would give each value to the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        hideUserGeneratedStreamsWhenNotLoggedIn = parcel.readString()
        officialStreamsType = parcel.readString()
        showDistance = parcel.readString()
        streamDetailsViewType = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(hideUserGeneratedStreamsWhenNotLoggedIn)
        parcel.writeString(officialStreamsType)
        parcel.writeString(showDistance)
        parcel.writeString(streamDetailsViewType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StreamsList_> {
        override fun createFromParcel(parcel: Parcel): StreamsList_ {
            return StreamsList_(parcel)
        }

        override fun newArray(size: Int): Array<StreamsList_?> {
            return arrayOfNulls(size)
        }
    }
}
