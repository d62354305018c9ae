/*
 * Plain data holders for the JSON exchanged with the server, nested in the Model object so they
 * are referenced as Model.X. Two mappers are supported: Moshi reads @Json and Gson reads
 * @SerializedName. Where a property has no annotation, its Kotlin name must equal the JSON key
 * exactly, which is why several properties keep capitalised names. Remote content forms a tree in
 * which RemoteContentList holds RemoteContent, which holds RemoteContentItem, whose contentItems
 * and data lists hold RemoteContentItemListItem. Stream data nests the same way, from
 * FotoStreamList to FotoStream to ServerStream to ServerStreamMedia, and most scalar values,
 * numbers included, are kept as Strings, so any parsing happens at the caller.
 */
package framework.base.rest

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Used only as a namespace; the object itself holds no state.
 */
object Model {

    /**
     * Pairs an app id with a device id, written under the keys AppId and DeviceId.
     */
    data class RegisterApp(
        @field:Json(name = "AppId") val appId: String,
        @field:Json(name = "DeviceId") val deviceId: String
    )

    /**
     * The version fields are Strings defaulting to "0", so Kotlin code constructing this without
     * them gets "0", and comparing versions is left to the caller. The unannotated properties map
     * to keys spelled exactly Imprint, SplashScreen, FriendsInvite, SplashDelay and
     * AllowedPublishPolygon and have no defaults, so each must be passed. SplashDelay is text, not
     * a number.
     */
    data class HelloApp(
        @field:Json(name = "CurrentAppVersion") val currentAppVersion: String = "0",
        @field:Json(name = "RequiredAppVersion") val requiredAppVersion: String = "0",
        val Imprint: String,
        val SplashScreen: String,
        val FriendsInvite: String,
        val SplashDelay: String,
        val AllowedPublishPolygon: String,
        @field:Json(name = "Hashtags") val hashtags: String,
        @field:Json(name = "Payload") val payload: String
    )

    /**
     * Root of the remote content tree, and the list is mutable, so entries can be added or removed
     * after parsing. With a generated adapter the remoteContentItems key must be present and
     * non-null, because the property has no default.
     */
    @JsonClass(generateAdapter = true)
    data class RemoteContentList(
        @Json(name = "remoteContentItems")
        val remoteContentItems: MutableList<RemoteContent>
    )

    /**
     * A generated adapter falls back to the empty payload when that key is absent, but items has
     * no default and so must appear in the JSON.
     */
    @JsonClass(generateAdapter = true)
    data class RemoteContent(
        @Json(name = "payload")
        val payload: String = "",
        @Json(name = "items")
        val items: MutableList<RemoteContentItem>
    )

    /**
     * Every property has a default, so a generated adapter accepts any subset of keys. Only
     * contentItems, tableCellSeparatorStyle and visibility are nullable and can hold an explicit
     * JSON null. imageTapAction, account and theme are var and can be rewritten after parsing, and
     * theme starts as "apptheme" when its key is absent. Being Serializable, an item can go
     * through Java serialization together with its lists, whose element type is Serializable too.
     * The secondary constructor fills positions by order: label first, contentType second, image
     * fifth and account twelfth.
     */
    @JsonClass(generateAdapter = true)
    data class RemoteContentItem(
        @Json(name = "label")
        val label: String = "",
        @Json(name = "contentType")
        val contentType: String = "",
        @Json(name = "content")
        val content: String = "",
        @Json(name = "contentItems")
        val contentItems: MutableList<RemoteContentItemListItem>? = mutableListOf(),
        @Json(name = "image")
        val image: String = "",
        @Json(name = "imageWidth")
        val imageWidth: String = "",
        @Json(name = "imageHeight")
        val imageHeight: String = "",
        @Json(name = "imageMode")
        val imageMode: String = "",
        @Json(name = "imageTapTarget")
        val imageTapTarget: String = "",
        @Json(name = "imageTapAction")
        var imageTapAction: String = "",
        @Json(name = "url")
        val url: String = "",
        @Json(name = "account")
        var account: String = "",
        @Json(name = "type")
        val type: String = "",
        @Json(name = "key")
        val key: String = "",
        @Json(name = "tableCellType")
        val tableCellType: String = "",
        @Json(name = "tableCellHeight")
        val tableCellHeight: String = "",
        @Json(name = "tableCellSeparatorStyle")
        val tableCellSeparatorStyle: String? = "",
        @Json(name = "bottomButton")
        val bottomButton: String = "",
        @Json(name = "bottomButtonTarget")
        val bottomButtonTarget: String = "",
        @Json(name = "bottomButtonBehaviour")
        val bottomButtonBehaviour: String = "",
        @Json(name = "title")
        val title: String = "",
        @Json(name = "visibility")
        val visibility: String? = "",
        @Json(name = "theme")
        var theme: String = "apptheme",
        @Json(name = "data")
        val data: MutableList<RemoteContentItemListItem> = mutableListOf()
    ) : Serializable {

        // All remaining text fields are empty here, including the theme
        constructor(label: String, contentType: String, image: String, account: String) : this(
            label, contentType, "", mutableListOf(), image, "", "", "", "", "", "", account,
            "", "", "", "", "", "", "", "", "", "", "", mutableListOf()
        )
    }

    @JsonClass(generateAdapter = true)
    data class RemoteContentItemListItem(
        val id: String = "",
        val headline: String = "",
        val text : String = "",
        var image: String = "",
        var imageUrl: String = "",
        val imageAlignment : String ="",
        val tapAction : String = "",
        val tapUrl : String = "",
        val tapPayload : String = "",
        val disclosureIcon: String = "",
        val subTitle : String = "",
        val browserViewReplaceOf: String = "",
        val browserViewReplaceBy: String = "",
        val style : String = ""
    ) : Serializable

    /**
     * Holds a single url, empty by default.
     */
    data class Image(
        val url: String = ""
    ) : Serializable

    /**
     * The wrapped list is read from a key named fotoStreamList, taken from the property name since
     * no annotation renames it, and it defaults to a new empty list.
     */
    data class FotoStreamList(
        val fotoStreamList: MutableList<FotoStream> = mutableListOf())

    /**
     * allAvailableStreams is mutable and title is var, so a FotoStream can be edited in place
     * after loading. The default list is created anew for each instance, not shared.
     */
    data class FotoStream(@field:Json(name = "Title") @field:SerializedName("Title") var title: String = "",
                          val Favorites: String = "",
                          val Nearby: String = "",
                          val Latest: String = "",
                          val Suggestions: String = "",
                          val Friends: String = "",
                          @field:Json(name = "AllAvailableStreams") @field:SerializedName("AllAvailableStreams") val allAvailableStreams: MutableList<ServerStream> = mutableListOf()
    ) : Serializable

    /**
     * Each annotated property carries the same key for Moshi and Gson, so both mappers read the
     * same JSON the same way. The unannotated ones, such as Title, LocationId, City and Created,
     * rely on their capitalised names. Coordinates, distance, counts and time bounds such as
     * WritableFrom and WritableTill are Strings. With the three-argument constructor, position 21
     * receives PreviewImg1, and everything after it keeps its default: media stays an empty list
     * and both flags stay false.
     */
    data class ServerStream(val Title: String = "",
                            @field:Json(name = "StreamName") @field:SerializedName("StreamName") val streamName: String = "",
                            @field:Json(name = "StreamInfo") @field:SerializedName("StreamInfo") val streamInfo: String = "",
                            val StreamInfotext: String = "",
                            @field:Json(name = "StreamId") @field:SerializedName("StreamId") val streamId: String = "",
                            @field:Json(name = "StreamType") @field:SerializedName("StreamType") val streamType: String = "",
                            val LocationId: String = "",
                            val LocationName: String = "",
                            @field:Json(name = "Lon") @field:SerializedName("Lon") val lon: String = "",
                            @field:Json(name = "Lat") @field:SerializedName("Lat") val lat: String = "",
                            @field:Json(name = "DistanceInMeter") @field:SerializedName("DistanceInMeter") val distanceInMeter: String = "",
                            @field:Json(name = "WritableFrom") @field:SerializedName("WritableFrom") val writableFrom: String = "",
                            @field:Json(name = "WritableTill") @field:SerializedName("WritableTill") val writableTill: String = "",
                            val City: String = "",
                            val Country: String = "",
                            val Street: String = "",
                            val Zip: String = "",
                            val ImagesCurrent: String = "",
                            @field:Json(name = "ImagesTotal") @field:SerializedName("ImagesTotal") val imagesTotal: String = "",
                            @field:Json(name = "ImagesLastUpload") @field:SerializedName("ImagesLastUpload") val imagesLastUpload: String = "",
                            @field:Json(name = "PreviewImg1") @field:SerializedName("PreviewImg1") val previewImg1: String = "",
                            @field:Json(name = "PreviewImg2") @field:SerializedName("PreviewImg2") val previewImg2: String = "",
                            @field:Json(name = "PreviewImg3") @field:SerializedName("PreviewImg3") val previewImg3: String = "",
                            @field:Json(name = "PreviewImg4") @field:SerializedName("PreviewImg4") val previewImg4: String = "",
                            @field:Json(name = "RatingVotesSum") @field:SerializedName("RatingVotesSum") val ratingVotesSum: String = "",
                            @field:Json(name = "RatingVotesCount") @field:SerializedName("RatingVotesCount") val ratingVotesCount: String = "",
                            val FacebookId: String = "",
                            val media: MutableList<ServerStreamMedia> = mutableListOf(),
                            val markedForDeleting: Boolean = false,
                            val haNewMoments: Boolean = false,
                            val Created: String = ""

    ) : Serializable {

        // Arguments land in StreamType, PreviewImg1 and StreamInfo by position
        constructor(StreamType: String, PreviewImg1: String, StreamInfo: String) : this(
            "", "", StreamInfo, "", "", StreamType, "", "", "", "", "", "", "", "", "", "", "", "", "", "", PreviewImg1
        )
    }

    // Server Stream MEDIA ITme deprecated
    data class ServerStreamMediaDeprecated(
        val id: String = "",
        val urlThumbnail: String = "",
        val urlFullsize: String = "",
        val type: String = "",
        val text: String = "",
        val rating: String = "",
        val validPosition: String = "0",
        val validTimestamp: String = "0",
        val creatorId: String = "",
        val creator: String = "",
        val createdUtc: String = ""
    ) : Serializable

    // Server Stream MEDIA ITme
    data class ServerStreamMedia(
        val ID: String = "",
        val Type: String = "",
        val URL: String = "",
        @field:Json(name = "Rating") @field:SerializedName("Rating") val rating: String = "",
        @field:Json(name = "UserComment") @field:SerializedName("UserComment") val userComment: String = "",
        @field:Json(name = "CreatedUtc") @field:SerializedName("CreatedUtc") val createdUtc: String = "",
        val CreatorId: String = ""
    ) : Serializable

    // Notification
    data class NotificationItem(
        val datetime: String,
        val payload: String,
        val message: String)

    /**
     * None of the properties has a default, so every value must be supplied. Email, UserId and
     * UserGroups are renamed to lower-case properties, while IsActive and LoginName keep the JSON
     * spelling. IsActive and UserGroups are single Strings, not a Boolean or a list.
     */
    data class User(@field:Json(name = "Email") val email: String,
                    @field:Json(name = "UserId") val userId: String,
                    val IsActive: String,
                    @field:Json(name = "UserGroups") val userGroups: String,
                    val LoginName: String)


    /**
     * Two Strings with no defaults, keyed by their property names picture and thumbnail.
     */
    data class ImageInitUpload(
        val picture: String,
        val thumbnail: String
    )

    /**
     * Several properties are renamed from shorter keys: movie becomes movieUrl, subtitle becomes
     * subHeadline and teaser becomes teaserUrl. loginrequired and ticketrequired become
     * loginRequired and ticketRequired, both kept as text rather than Booleans. Every property
     * defaults to an empty string.
     */
    data class OTTMovie(
        @Json(name = "id")
        val id: String = "",
        @field:Json(name = "movie")
        val movieUrl: String = "",
        @Json(name = "headline")
        val headline: String = "",
        @field:Json(name = "subtitle")
        val subHeadline: String = "",
        @field:Json(name = "teaser")
        val teaserUrl: String = "",
        @field:Json(name = "loginrequired")
        val loginRequired: String = "",
        @field:Json(name = "ticketrequired")
        val ticketRequired: String = ""
    )

    /**
     * files defaults to an empty list, so when defaults are applied a missing key leaves no files
     * rather than null.
     */
    data class VimeoData(
        @Json(name = "files")
        val files: List<VimeoFile> = mutableListOf()
    )

    /**
     * One entry of files; type, quality and link are plain Strings, each empty by default, and
     * choosing among the entries is left to the caller.
     */
    data class VimeoFile(
        @Json(name = "type")
        val type: String = "",
        @Json(name = "quality")
        val quality: String = "",
        @Json(name = "link")
        val link: String = ""
    )
}
