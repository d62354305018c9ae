/*
 * Holds the viewer display settings parsed from JSON through the @Key names and moves them through
 * a Parcel, keeping each value as a String rather than a boolean. CREATOR builds instances with
 * the parcel constructor, which reads the eight values in exactly the order writeToParcel writes
 * them, so the two lists must stay aligned.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class Viewer: Parcelable {

    @Key("CanShareForeignMoments")
    lateinit var canShareForeignMoments: String

    @Key("HideInfoOverlayOnStartByOfficialStreams")
    lateinit var hideInfoOverlayOnStartByOfficialStreams: String

    @Key("ShowAbuseActionsOnLongPress")
    lateinit var showAbuseActionsOnLongPress: String

    @Key("ShowInfoOverlayOnStart")
    lateinit var showInfoOverlayOnStart: String

    @Key("ShowMomentCreationDate")
    lateinit var showMomentCreationDate: String

    @Key("ShowMomentCreationDateReadableFormat")
    lateinit var showMomentCreationDateReadableFormat: String

    @Key("ShowMomentCreator")
    lateinit var showMomentCreator: String

    @Key("ShowMomentImageSize")
    lateinit var showMomentImageSize: String

    constructor()
    /**
     * A Parcel stores no field names, so only a string's position tells which property it belongs
     * to.
     */
    constructor(parcel: Parcel) : this() {
        canShareForeignMoments = parcel.readString()
        hideInfoOverlayOnStartByOfficialStreams = parcel.readString()
        showAbuseActionsOnLongPress = parcel.readString()
        showInfoOverlayOnStart = parcel.readString()
        showMomentCreationDate = parcel.readString()
        showMomentCreationDateReadableFormat = parcel.readString()
        showMomentCreator = parcel.readString()
        showMomentImageSize = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(canShareForeignMoments)
        parcel.writeString(hideInfoOverlayOnStartByOfficialStreams)
        parcel.writeString(showAbuseActionsOnLongPress)
        parcel.writeString(showInfoOverlayOnStart)
        parcel.writeString(showMomentCreationDate)
        parcel.writeString(showMomentCreationDateReadableFormat)
        parcel.writeString(showMomentCreator)
        parcel.writeString(showMomentImageSize)
    }

    /**
     * Zero means no file descriptors are flattened into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Viewer> {
        override fun createFromParcel(parcel: Parcel): Viewer {
            return Viewer(parcel)
        }

        /**
         * The slots stay null until the caller fills them.
         */
        override fun newArray(size: Int): Array<Viewer?> {
            return arrayOfNulls(size)
        }
    }
}
