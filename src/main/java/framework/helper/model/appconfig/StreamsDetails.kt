/*
 * Holds per-stream display settings from the app configuration: a list of tab names, five string
 * settings and a nested Viewer object. The JSON parser fills the fields by their @Key names, and
 * the Parcelable methods write and read them in one fixed sequence so the object can be passed
 * between Android components.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class StreamsDetails() : Parcelable {
    @Key("AvailableTabs")
    lateinit var availableTabs: List<String>

    @Key("ShowStreamCity")
    lateinit var showStreamCity: String

    @Key("ShowStreamCountry")
    lateinit var showStreamCountry: String

    @Key("ShowStreamInfo")
    lateinit var showStreamInfo: String

    @Key("ShowStreamStreet")
    lateinit var showStreamStreet: String

    @Key("ShowStreamZip")
    lateinit var showStreamZip: String

    @Key("Viewer")
    lateinit var viewer: Viewer

    constructor(parcel: Parcel) : this() {
        availableTabs = parcel.createStringArrayList()
        showStreamCity = parcel.readString()
        showStreamCountry = parcel.readString()
        showStreamInfo = parcel.readString()
        showStreamStreet = parcel.readString()
        showStreamZip = parcel.readString()
        // Viewer is restored with its own class loader, which matches writeParcelable; that call
        // stores the class name ahead of the object's data.
        viewer = parcel.readParcelable(Viewer::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The tab list goes first, then the five strings, then Viewer; the Parcel constructor
        // reads in this same order.
        parcel.writeStringList(availableTabs)
        parcel.writeString(showStreamCity)
        parcel.writeString(showStreamCountry)
        parcel.writeString(showStreamInfo)
        parcel.writeString(showStreamStreet)
        parcel.writeString(showStreamZip)
        parcel.writeParcelable(viewer, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StreamsDetails> {
        override fun createFromParcel(parcel: Parcel): StreamsDetails {
            return StreamsDetails(parcel)
        }

        override fun newArray(size: Int): Array<StreamsDetails?> {
            return arrayOfNulls(size)
        }
    }


}
