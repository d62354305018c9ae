/*
 * Wraps the single Enabled setting for comments, kept as a string from the JSON key Enabled, and
 * parcels it as one string.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class Comments : Parcelable {

    @Key("Enabled") lateinit var enabled: String

    constructor()

    constructor(parcel: Parcel) : this() {
        enabled = parcel.readString()
    }

    /**
     * Throws if enabled was never assigned, because the property is lateinit.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(enabled)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Comments> {
        override fun createFromParcel(parcel: Parcel): Comments {
            return Comments(parcel)
        }

        override fun newArray(size: Int): Array<Comments?> {
            return arrayOfNulls(size)
        }
    }
}
