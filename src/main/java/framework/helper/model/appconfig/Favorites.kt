/*
 * Holds favorites settings parsed from JSON by @Key name, keeping both values as strings, and
 * moves them through a Parcel.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class Favorites() : Parcelable {

    @Key("MaxFavoritesAllowed")
    lateinit var maxFavoritesAllowed: String

    @Key("ShowSummaryOnDetails")
    lateinit var showSummaryOnDetails: String

    /**
     * Field order here must mirror writeToParcel; swapping either side would exchange the two
     * values on the receiving end.
     */
    constructor(parcel: Parcel) : this() {
        maxFavoritesAllowed = parcel.readString()
        showSummaryOnDetails = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<Favorites> {
        override fun createFromParcel(parcel: Parcel): Favorites {
            return Favorites(parcel)
        }

        override fun newArray(size: Int): Array<Favorites?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(maxFavoritesAllowed)
        parcel.writeString(showSummaryOnDetails)
    }

    override fun describeContents(): Int {
        return 0
    }
}
