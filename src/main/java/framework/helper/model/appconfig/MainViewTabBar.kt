/*
 * Holds a list of Configuration entries plus a string flag, parsed from JSON and passed as a
 * Parcelable that nests each Configuration's own parceling.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class MainViewTabBar() : Parcelable {

    @Key("Configuration")
    lateinit var configuration: List<Configuration>

    @Key("HasCenteredBigCameraButon")
    lateinit var hasCenteredBigCameraButon: String

    constructor(parcel: Parcel) : this() {
        // Uses the Configuration CREATOR to rebuild each element from the count-prefixed list that
        // writeTypedList produces in writeToParcel.
        configuration = parcel.createTypedArrayList(Configuration)
        hasCenteredBigCameraButon = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<MainViewTabBar> {
        override fun createFromParcel(parcel: Parcel): MainViewTabBar {
            return MainViewTabBar(parcel)
        }

        override fun newArray(size: Int): Array<MainViewTabBar?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(configuration)
        parcel.writeString(hasCenteredBigCameraButon)
    }

    override fun describeContents(): Int {
        return 0
    }
}
