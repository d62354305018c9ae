/*
 * Holds app identity and token fields parsed by their JSON @Key names, and passes them between
 * components as a Parcelable.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class Facebook() : Parcelable {

    @Key("AppId")
    lateinit var appId: String

    @Key("DisplayName")
    lateinit var displayName: String

    @Key("AccessToken")
    lateinit var accessToken: String

    /**
     * Reads in the order accessToken, appId, displayName, which differs from the declaration order
     * but must match writeToParcel exactly, or values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        accessToken = parcel.readString()
        appId = parcel.readString()
        displayName = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<Facebook> {
        override fun createFromParcel(parcel: Parcel): Facebook {
            return Facebook(parcel)
        }

        override fun newArray(size: Int): Array<Facebook?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeString(appId)
        parcel.writeString(displayName)
    }

    override fun describeContents(): Int {
        return 0
    }
}
