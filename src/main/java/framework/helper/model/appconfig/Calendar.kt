/*
 * Models calendar settings from app configuration: four options kept as raw strings plus a list of
 * Source entries, filled from JSON by @Key names. The Parcel constructor and writeToParcel must
 * agree on field order, with sources placed between the third and fifth strings.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class Calendar : Parcelable {

    @Key("HideMapOnDetails") lateinit var hideMapOnDetails: String
    @Key("RemovePastEvents") lateinit var removePastEvents: String
    @Key("ShowActionSheetOnListTap") lateinit var showActionSheetOnListTap: String
    @Key("Sources") lateinit var sources: List<Source>
    @Key("UseHeaderOnSingleCalendar") lateinit var useHeaderOnSingleCalendar: String

    constructor()

    constructor(parcel: Parcel) : this() {
        hideMapOnDetails = parcel.readString()
        removePastEvents = parcel.readString()
        showActionSheetOnListTap = parcel.readString()
        // Uses the Source companion Creator to rebuild each element, so Source must stay
        // Parcelable and match the writeTypedList call below.
        sources = parcel.createTypedArrayList(Source)
        useHeaderOnSingleCalendar = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(hideMapOnDetails)
        parcel.writeString(removePastEvents)
        parcel.writeString(showActionSheetOnListTap)
        // Writes the list size, then each element.
        parcel.writeTypedList(sources)
        parcel.writeString(useHeaderOnSingleCalendar)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Calendar> {
        override fun createFromParcel(parcel: Parcel): Calendar {
            return Calendar(parcel)
        }

        override fun newArray(size: Int): Array<Calendar?> {
            return arrayOfNulls(size)
        }
    }
}
