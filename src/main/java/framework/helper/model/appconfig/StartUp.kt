/*
 * Holds start-up settings from the app configuration, which the Google API client's JSON parser
 * fills through the @Key names, and flattens them into a Parcel so they can be passed between
 * Android components.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class StartUp() : Parcelable {
    @Key("AbortAppStartWithoutGeoPosition")
    lateinit var abortAppStartWithoutGeoPosition: String

    @Key("Sequences")
    lateinit var sequences: List<String>

    @Key("SplashPageAdDelay")
    lateinit var splashPageAdDelay: String

    constructor(parcel: Parcel) : this() {
        // Fields must be read in exactly the order writeToParcel writes them; a Parcel carries no
        // field names, so swapping two lines would shift every later value into the wrong
        // property.
        abortAppStartWithoutGeoPosition = parcel.readString()
        sequences = parcel.createStringArrayList()
        splashPageAdDelay = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(abortAppStartWithoutGeoPosition)
        parcel.writeStringList(sequences)
        parcel.writeString(splashPageAdDelay)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StartUp> {
        override fun createFromParcel(parcel: Parcel): StartUp {
            return StartUp(parcel)
        }

        override fun newArray(size: Int): Array<StartUp?> {
            return arrayOfNulls(size)
        }
    }


}
