/*
 * Holds radio player settings read from configuration keys and passes them between Android
 * components as a Parcelable. Fields are filled either by a parser honoring the @Key names or by
 * the Parcel constructor, and writeToParcel must write the same three strings in the order the
 * constructor reads them.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class RadioPlayer() : Parcelable {
    companion object CREATOR : Parcelable.Creator<RadioPlayer> {
        override fun createFromParcel(parcel: Parcel): RadioPlayer {
            return RadioPlayer(parcel)
        }

        override fun newArray(size: Int): Array<RadioPlayer?> {
            return arrayOfNulls(size)
        }
    }

    @Key("IsAvailable")
    lateinit var isAvailable: String

    @Key("StreamUrl")
    lateinit var streamUrl: String

    @Key("UseStopInsteadPause")
    lateinit var useStopInsteadPause: String

    /**
     * The read order must match writeToParcel: isAvailable, then streamUrl, then
     * useStopInsteadPause.
     */
    constructor(parcel: Parcel) : this() {
        isAvailable = parcel.readString()
        streamUrl = parcel.readString()
        useStopInsteadPause = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(isAvailable)
        parcel.writeString(streamUrl)
        parcel.writeString(useStopInsteadPause)
    }

    override fun describeContents(): Int {
        return 0
    }
}
