/*
 * Holds one configuration entry whose fields the Google API client fills from JSON by their @Key
 * names, and carries it between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must move the same fields in the same order, with textSize last even though it is
 * declared first. CREATOR rebuilds instances from that stream.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class Configuration() : Parcelable {

    @Key("TextSize")
    var textSize: Int = 12

    @Key("IconImage")
    lateinit var iconImage: String

    @Key("IconId")
    var iconId: Int = 0

    @Key("IconText")
    lateinit var iconText: String

    @Key("Payload")
    lateinit var payload: String

    @Key("ViewType")
    lateinit var viewType: String

    @Key("Visibility")
    lateinit var visibility: String

    @Key("CellType")
    lateinit var cellType: String

    @Key("StreamType")
    lateinit var streamType: String

    var bigCameraButton: Boolean = false

    constructor(parcel: Parcel) : this() {
        iconImage = parcel.readString()
        iconId = parcel.readInt()
        iconText = parcel.readString()
        payload = parcel.readString()
        viewType = parcel.readString()
        visibility = parcel.readString()
        cellType = parcel.readString()
        streamType = parcel.readString()
        // Stored as one byte, 1 for true and 0 for false; any nonzero byte reads back as true.
        bigCameraButton = parcel.readByte() != 0.toByte()
        textSize = parcel.readInt()
    }

    companion object CREATOR : Parcelable.Creator<Configuration> {
        override fun createFromParcel(parcel: Parcel): Configuration {
            return Configuration(parcel)
        }

        override fun newArray(size: Int): Array<Configuration?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reading a lateinit field that was never set throws, so every string field must be assigned
     * before this runs.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(iconImage)
        parcel.writeInt(iconId)
        parcel.writeString(iconText)
        parcel.writeString(payload)
        parcel.writeString(viewType)
        parcel.writeString(visibility)
        parcel.writeString(cellType)
        parcel.writeString(streamType)
        parcel.writeByte(if (bigCameraButton) 1 else 0)
        parcel.writeInt(textSize)
    }

    override fun describeContents(): Int {
        return 0
    }
}
