/*
 * Holds a sponsor's logo image and tap URL from app configuration JSON, matched by their @Key
 * names, and passes them between Android components as a Parcelable.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class AppSponsor : Parcelable {

    @Key("LogoImage") lateinit var logoImage: String
    @Key("TapUrl") lateinit var tapUrl: String

    constructor()

    /**
     * Reads the fields in the same order that writeToParcel writes them, so changing only one of
     * the two orders swaps the values.
     */
    constructor(parcel: Parcel) : this() {
        logoImage = parcel.readString()
        tapUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(logoImage)
        parcel.writeString(tapUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppSponsor> {
        override fun createFromParcel(parcel: Parcel): AppSponsor {
            return AppSponsor(parcel)
        }

        override fun newArray(size: Int): Array<AppSponsor?> {
            return arrayOfNulls(size)
        }
    }
}
