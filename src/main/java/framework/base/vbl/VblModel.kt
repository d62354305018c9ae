/*
 * Holds the Moshi-parsed data for teams, players and the male and female MVP votes. Each class
 * gets a generated adapter. The @Json names map feed keys onto property names, and defaults fill
 * in any key the JSON omits.
 */
package framework.base.vbl

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

object VblModel {


    /**
     * Feed keys logoImage400 and teamPhoto1000 are read into teamLogo and teamPhoto, and a missing
     * players array gives an empty list.
     */
    @JsonClass(generateAdapter = true)
    data class Team(
        @Json(name = "id") val id: String = "",
        @Json(name = "name") val name: String = "",
        @Json(name = "shortName") val shortName: String = "",
        @Json(name = "logoImage400") val teamLogo: String = "",
        @Json(name = "teamPhoto1000") val teamPhoto: String = "",
        @Json(name = "players") val players: MutableList<Player> = ArrayList(),
    )

    /**
     * selected is a var inside a data class, so flipping it changes equals and hashCode.
     */
    @JsonClass(generateAdapter = true)
    data class PlayerVoting(
        val player: Player,
        val team: Team,
        var selected: Boolean = false
    )

    @JsonClass(generateAdapter = true)
    data class Player(
        @Json(name = "id") val id: String = "",
        @Json(name = "name") val name: String = "",
        @Json(name = "jerseyNumber") val jerseyNumber: String = "",
        @Json(name = "portraitPhoto600") val photo: String = "",
        @Json(name = "position") val position: String = "",
        @Json(name = "nationality") val nationality: String = "",
        @Json(name = "bodySize") val bodySize: String = "",
        @Json(name = "yearOfBirth") val yearOfBirth: String = "",
        @Json(name = "portraitPhoto") val portraitPhoto: PortraitPhoto = PortraitPhoto("", ""),
        val playerInfoList: MutableList<PlayerInfo> = ArrayList(),
        var selected: Boolean = false,
    ) : Serializable

    @JsonClass(generateAdapter = true)
    data class PortraitPhoto(
        @Json(name = "id") val id: String = "",
        @Json(name = "remoteUrl") val remoteUrl: String = ""
    ) : Serializable

    /**
     * value has no default, so JSON lacking it fails to parse.
     */
    @JsonClass(generateAdapter = true)
    data class PlayerInfo(val key: String = "", val value: String) : Serializable


    /**
     * Either gender block may be absent from the JSON and then stays null.
     */
    @JsonClass(generateAdapter = true)
    data class Mvp(
        @Json(name = "male") val male: MvpData? = null,
        @Json(name = "female") val female: MvpData? = null,
    )

    @JsonClass(generateAdapter = true)
    data class MvpData(
        @Json(name = "winner") val winner: Winner = Winner(),
        @Json(name = "choices") val choices: MutableList<Player> = ArrayList(),

        )

    @JsonClass(generateAdapter = true)
    data class Winner(
        @Json(name = "player") val player: Player  = Player(),
        @Json(name = "team") val team: Team = Team()
    )
}
