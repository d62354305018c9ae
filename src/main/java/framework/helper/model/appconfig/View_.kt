/*
 * Describes one view entry (payload, title and type), filled from JSON through the @Key names and
 * passed between components as a Parcelable.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class View_: Parcelable {

    @Key("Payload")
    lateinit var payload: String

    @Key("Title")
    lateinit var title: String

    @Key("ViewType")
    lateinit var viewType: String

    constructor()

    /**
     * Reads payload, title and viewType in that order to match writeToParcel, so any new field
     * must go at the same position in both.
     */
    constructor(parcel: Parcel) : this() {
        payload = parcel.readString()
        title = parcel.readString()
        viewType = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(payload)
        parcel.writeString(title)
        parcel.writeString(viewType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<View_> {
        override fun createFromParcel(parcel: Parcel): View_ {
            return View_(parcel)
        }

        override fun newArray(size: Int): Array<View_?> {
            return arrayOfNulls(size)
        }
    }
}
