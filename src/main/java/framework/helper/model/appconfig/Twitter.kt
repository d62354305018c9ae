/*
 * Carries the two Twitter strings parsed from JSON through the @Key names and passes them through
 * a Parcel, key first and secret second.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class Twitter: Parcelable {

    @Key("TwitterKey")
    lateinit var twitterKey: String

    @Key("TwitterSecret")
    lateinit var twitterSecret: String

    constructor()

    constructor(parcel: Parcel) : this() {
        twitterKey = parcel.readString()
        twitterSecret = parcel.readString()
    }

    /**
     * Both lateinit fields must be set before this runs, or reading them throws
     * UninitializedPropertyAccessException.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(twitterKey)
        parcel.writeString(twitterSecret)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Twitter> {
        override fun createFromParcel(parcel: Parcel): Twitter {
            return Twitter(parcel)
        }

        override fun newArray(size: Int): Array<Twitter?> {
            return arrayOfNulls(size)
        }
    }
}
