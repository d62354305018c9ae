/*
 * Keeps two configuration switches as raw strings, mapped from JSON keys by @Key, and round-trips
 * them through Parcel in a fixed order.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class Settings() : Parcelable {
    companion object CREATOR : Parcelable.Creator<Settings> {
        override fun createFromParcel(parcel: Parcel): Settings {
            return Settings(parcel)
        }

        override fun newArray(size: Int): Array<Settings?> {
            return arrayOfNulls(size)
        }
    }

    @Key("RemoveLegalViews")
    lateinit var removeLegalViews: String

    @Key("RemoveNearbySearchRadius")
    lateinit var removeNearbySearchRadius: String

    /**
     * Swapping these two reads relative to writeToParcel would silently exchange the values, since
     * both are strings and nothing checks which field a value belongs to.
     */
    constructor(parcel: Parcel) : this() {
        removeLegalViews = parcel.readString()
        removeNearbySearchRadius = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(removeLegalViews)
        parcel.writeString(removeNearbySearchRadius)
    }

    override fun describeContents(): Int {
        return 0
    }
}
