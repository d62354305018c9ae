/*
 * Carries two rating flags, stored as strings under the keys Enabled and ShowSummaryOnDetails, and
 * lets them cross Android component boundaries through Parcel.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class Ratings() : Parcelable {
    companion object CREATOR : Parcelable.Creator<Ratings> {
        override fun createFromParcel(parcel: Parcel): Ratings {
            return Ratings(parcel)
        }

        override fun newArray(size: Int): Array<Ratings?> {
            return arrayOfNulls(size)
        }
    }

    @Key("Enabled")
    lateinit var enabled: String

    @Key("ShowSummaryOnDetails")
    lateinit var showSummaryOnDetails: String

    constructor(parcel: Parcel) : this() {
        enabled = parcel.readString()
        showSummaryOnDetails = parcel.readString()
    }

    /**
     * Both lateinit fields must be assigned before this runs, or reading them throws; the write
     * order is what the Parcel constructor expects.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(enabled)
        parcel.writeString(showSummaryOnDetails)
    }

    override fun describeContents(): Int {
        return 0
    }
}
