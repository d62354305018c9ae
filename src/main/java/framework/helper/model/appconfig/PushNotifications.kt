/*
 * Wraps a single string setting parsed from the JSON Enabled key, and carries it between
 * components as a Parcelable by writing and reading back that one string.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class PushNotifications() : Parcelable {

    @Key("Enabled")
    lateinit var enabled: String

    constructor(parcel: Parcel) : this() {
        enabled = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<PushNotifications> {
        override fun createFromParcel(parcel: Parcel): PushNotifications {
            return PushNotifications(parcel)
        }

        override fun newArray(size: Int): Array<PushNotifications?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The value stays a string; nothing here converts it to a boolean.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(enabled)
    }

    override fun describeContents(): Int {
        return 0
    }
}
