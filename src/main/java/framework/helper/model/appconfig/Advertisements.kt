/*
 * Carries the app sponsor and the stream list, filled from the JSON fields named in the Key
 * annotations, and passes them between Android components as a Parcelable. The Parcel constructor
 * must read fields in the order writeToParcel writes them.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class Advertisements() : Parcelable {
    /**
     * Both fields are lateinit, so reading one before parsing or unparceling sets it throws.
     */
    @Key(value = "AppSponsor")
    lateinit var appSponsor: AppSponsor

    @Key(value = "StreamsList")
    lateinit var streamsList: List<StreamsList>

    constructor(parcel: Parcel) : this() {
        appSponsor = parcel.readParcelable(AppSponsor::class.java.classLoader)
        // StreamsList's companion acts as its Creator, rebuilding each list element.
        streamsList = parcel.createTypedArrayList(StreamsList)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(appSponsor, flags)
        parcel.writeTypedList(streamsList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Advertisements> {
        override fun createFromParcel(parcel: Parcel): Advertisements {
            return Advertisements(parcel)
        }

        override fun newArray(size: Int): Array<Advertisements?> {
            return arrayOfNulls(size)
        }
    }
}
