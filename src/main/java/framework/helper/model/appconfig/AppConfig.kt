/*
 * Holds an app configuration whose fields are mapped by the @Key names of the google-api-client
 * data model, and lets it pass between Android components as a Parcelable. writeToParcel flattens
 * the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. Nested sections travel as their own Parcelables, while remoteContent
 * travels as a typed list.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class AppConfig() : Parcelable {
    @Key("Advertisements") lateinit var advertisements: Advertisements
    @Key("AppStoreLink") lateinit var appStoreLink: AppStoreLink
    @Key("BundleId") lateinit var bundleId: String
    @Key("Calendar") lateinit var calendar: Calendar
    @Key("Camera") lateinit var camera: Camera
    @Key("Comments") lateinit var comments: Comments
    @Key("Facebook") lateinit var facebook: Facebook
    @Key("Favorites") lateinit var favorites: Favorites
    @Key("MainViewTabBar") lateinit var mainViewTabBar: MainViewTabBar
    @Key("PackageName") lateinit var packageName: String
    @Key("ProductName") lateinit var productName: String
    @Key("PushNotifications") lateinit var pushNotifications: PushNotifications
    @Key("RadioPlayer") lateinit var radioPlayer: RadioPlayer
    @Key("Ratings") lateinit var ratings: Ratings
    /**
     * RemoteContent.CREATOR is used when this list is parcelled, so RemoteContent must stay a
     * Parcelable with a CREATOR.
     */
    @Key("RemoteContent") lateinit var remoteContent: List<RemoteContent>
    @Key("Settings") lateinit var settings: Settings
    @Key("SideMenu") lateinit var sideMenu: SideMenu
    @Key("StartUp") lateinit var startUp: StartUp
    @Key("StreamsDetails") lateinit var streamsDetails: StreamsDetails
    @Key("StreamsList") lateinit var streamsList: StreamsList_
    @Key("Team") lateinit var team: String
    @Key("Twitter") lateinit var twitter: Twitter
    @Key("realm") lateinit var realm: String


    /**
     * Reads must follow writeToParcel's order exactly, because a Parcel has no field names.
     * Adding, removing or reordering a field on one side only shifts every later read onto the
     * wrong data.
     */
    constructor(parcel: Parcel) : this() {
        // Each section's own class loader is passed so readParcelable can load the concrete class
        // named in the parcel.
        advertisements = parcel.readParcelable(Advertisements::class.java.classLoader)
        appStoreLink = parcel.readParcelable(AppStoreLink::class.java.classLoader)
        bundleId = parcel.readString()
        calendar = parcel.readParcelable(Calendar::class.java.classLoader)
        camera = parcel.readParcelable(Camera::class.java.classLoader)
        comments = parcel.readParcelable(Comments::class.java.classLoader)
        facebook = parcel.readParcelable(Facebook::class.java.classLoader)
        favorites = parcel.readParcelable(Favorites::class.java.classLoader)
        mainViewTabBar = parcel.readParcelable(MainViewTabBar::class.java.classLoader)
        packageName = parcel.readString()
        productName = parcel.readString()
        pushNotifications = parcel.readParcelable(PushNotifications::class.java.classLoader)
        radioPlayer = parcel.readParcelable(RadioPlayer::class.java.classLoader)
        ratings = parcel.readParcelable(Ratings::class.java.classLoader)
        // No class name is stored for this list, so it pairs only with writeTypedList on the write
        // side.
        remoteContent = parcel.createTypedArrayList(RemoteContent.CREATOR)
        settings = parcel.readParcelable(Settings::class.java.classLoader)
        sideMenu = parcel.readParcelable(SideMenu::class.java.classLoader)
        startUp = parcel.readParcelable(StartUp::class.java.classLoader)
        streamsDetails = parcel.readParcelable(StreamsDetails::class.java.classLoader)
        streamsList = parcel.readParcelable(StreamsList_::class.java.classLoader)
        team = parcel.readString()
        twitter = parcel.readParcelable(Twitter::class.java.classLoader)
        realm = parcel.readString()
    }

    /**
     * writeParcelable records the class name before the object's data, which is what
     * readParcelable on the other side needs. The flags are passed on to each nested section.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(advertisements, flags)
        parcel.writeParcelable(appStoreLink, flags)
        parcel.writeString(bundleId)
        parcel.writeParcelable(calendar, flags)
        parcel.writeParcelable(camera, flags)
        parcel.writeParcelable(comments, flags)
        parcel.writeParcelable(facebook, flags)
        parcel.writeParcelable(favorites, flags)
        parcel.writeParcelable(mainViewTabBar, flags)
        parcel.writeString(packageName)
        parcel.writeString(productName)
        parcel.writeParcelable(pushNotifications, flags)
        parcel.writeParcelable(radioPlayer, flags)
        parcel.writeParcelable(ratings, flags)
        parcel.writeTypedList(remoteContent)
        parcel.writeParcelable(settings, flags)
        parcel.writeParcelable(sideMenu, flags)
        parcel.writeParcelable(startUp, flags)
        parcel.writeParcelable(streamsDetails, flags)
        parcel.writeParcelable(streamsList, flags)
        parcel.writeString(team)
        parcel.writeParcelable(twitter, flags)
        parcel.writeString(realm)
    }

    /**
     * Returning 0 declares that no file descriptors are carried in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR, which naming the companion object CREATOR
     * provides.
     */
    companion object CREATOR : Parcelable.Creator<AppConfig> {
        override fun createFromParcel(parcel: Parcel): AppConfig {
            return AppConfig(parcel)
        }

        /**
         * Gives the null-filled array the framework needs when it reads an array of AppConfig.
         */
        override fun newArray(size: Int): Array<AppConfig?> {
            return arrayOfNulls(size)
        }
    }

}
