/*
 * Describes side menu configuration: eight flags kept as strings plus a list of View_ entries,
 * each mapped from a JSON key by @Key. The Parcel constructor and writeToParcel form one protocol:
 * eight strings in declaration order, then a typed list, so any added field must go in at the same
 * position in both.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class SideMenu() : Parcelable {
    companion object CREATOR : Parcelable.Creator<SideMenu> {
        override fun createFromParcel(parcel: Parcel): SideMenu {
            return SideMenu(parcel)
        }

        override fun newArray(size: Int): Array<SideMenu?> {
            return arrayOfNulls(size)
        }
    }

    @Key("DisplayCompactLegalView")
    lateinit var displayCompactLegalView: String

    @Key("DisplayLoginView")
    lateinit var displayLoginView: String

    @Key("DisplayNotificationsList")
    lateinit var displayNotificationsList: String

    @Key("DisplayOwnMomentsList")
    lateinit var displayOwnMomentsList: String

    @Key("DisplaySeperatedLegalViews")
    lateinit var displaySeperatedLegalViews: String

    @Key("DisplayUploadQueue")
    lateinit var displayUploadQueue: String

    @Key("Enabled")
    lateinit var enabled: String

    @Key("SearchStreamsEnabled")
    lateinit var searchStreamsEnabled: String

    /**
     * Written with writeTypedList and read back with createTypedArrayList, which relies on
     * View_.CREATOR to rebuild each element.
     */
    @Key("Views")
    lateinit var views: List<View_>

    constructor(parcel: Parcel) : this() {
        displayCompactLegalView = parcel.readString()
        displayLoginView = parcel.readString()
        displayNotificationsList = parcel.readString()
        displayOwnMomentsList = parcel.readString()
        displaySeperatedLegalViews = parcel.readString()
        displayUploadQueue = parcel.readString()
        enabled = parcel.readString()
        searchStreamsEnabled = parcel.readString()
        // The list must be read last here because writeToParcel writes it after all eight strings.
        views = parcel.createTypedArrayList(View_.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(displayCompactLegalView)
        parcel.writeString(displayLoginView)
        parcel.writeString(displayNotificationsList)
        parcel.writeString(displayOwnMomentsList)
        parcel.writeString(displaySeperatedLegalViews)
        parcel.writeString(displayUploadQueue)
        parcel.writeString(enabled)
        parcel.writeString(searchStreamsEnabled)
        parcel.writeTypedList(views)
    }

    /**
     * Returning 0 declares that no file descriptors are among the parceled contents.
     */
    override fun describeContents(): Int {
        return 0
    }
}
