/*
 * Carries camera and upload settings from app configuration, keeping all five as strings, so
 * callers must parse any number or flag themselves. Values come from JSON through @Key names and
 * move between components as a Parcelable, with each read matching a write one to one.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class Camera : Parcelable {

    @Key("CanCreateNewStream") lateinit var canCreateNewStream: String
    @Key("GeoRestrictedPublishing") lateinit var geoRestrictedPublishing: String
    @Key("PublishingWithoutGeolocation") lateinit var publishingWithoutGeolocation: String
    @Key("RenderWeather") lateinit var renderWeather: String
    @Key("UploadSearchRadius") lateinit var uploadSearchRadius: String

    constructor()

    /**
     * Makes five readString calls in the exact order used by writeToParcel, so a new field needs
     * the same position in both.
     */
    constructor(parcel: Parcel) : this() {
        canCreateNewStream = parcel.readString()
        geoRestrictedPublishing = parcel.readString()
        publishingWithoutGeolocation = parcel.readString()
        renderWeather = parcel.readString()
        uploadSearchRadius = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(canCreateNewStream)
        parcel.writeString(geoRestrictedPublishing)
        parcel.writeString(publishingWithoutGeolocation)
        parcel.writeString(renderWeather)
        parcel.writeString(uploadSearchRadius)
    }

    /**
     * Zero means the parceled data holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Camera> {
        override fun createFromParcel(parcel: Parcel): Camera {
            return Camera(parcel)
        }

        override fun newArray(size: Int): Array<Camera?> {
            return arrayOfNulls(size)
        }
    }
}
