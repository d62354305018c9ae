/*
 * Keeps the Apple and Google Play store links parsed from the JSON keys Apple and GooglePlay, and
 * parcels them as two strings in a fixed order.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class AppStoreLink : Parcelable {

    @Key("Apple") lateinit var apple: String
    @Key("GooglePlay") lateinit var googlePlay: String

    constructor()

    constructor(parcel: Parcel) : this() {
        apple = parcel.readString()
        googlePlay = parcel.readString()
    }

    /**
     * Both lateinit fields must be set before parceling, because reading an unset one throws
     * UninitializedPropertyAccessException.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(apple)
        parcel.writeString(googlePlay)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppStoreLink> {
        override fun createFromParcel(parcel: Parcel): AppStoreLink {
            return AppStoreLink(parcel)
        }

        override fun newArray(size: Int): Array<AppStoreLink?> {
            return arrayOfNulls(size)
        }
    }
}
