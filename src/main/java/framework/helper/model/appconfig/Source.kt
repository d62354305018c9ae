/*
 * Holds one string from the app configuration under the JSON key "Termine" and lets it be passed
 * between Android components as a Parcelable.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class Source() : Parcelable {
    @Key("Termine")
    lateinit var termine: String

    constructor(parcel: Parcel) : this() {
        // Reads back the single string that writeToParcel writes.
        termine = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(termine)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Source> {
        override fun createFromParcel(parcel: Parcel): Source {
            return Source(parcel)
        }

        override fun newArray(size: Int): Array<Source?> {
            return arrayOfNulls(size)
        }
    }


}
