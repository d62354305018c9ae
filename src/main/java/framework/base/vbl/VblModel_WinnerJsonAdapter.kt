/*
 * Converts winner objects, a player paired with a team, to and from JSON with Moshi, handing each
 * half to the adapter Moshi supplies for that type. Reading fills nullable locals, skips unknown
 * keys and copies the values it found onto a default Winner; writing always emits both keys.
 */
package framework.base.vbl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VblModel_WinnerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VblModel.Winner>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("player", "team")

    private val playerAdapter: JsonAdapter<VblModel.Player> =
        moshi.adapter(VblModel.Player::class.java, emptySet(), "player")

    private val teamAdapter: JsonAdapter<VblModel.Team> =
        moshi.adapter(VblModel.Team::class.java, emptySet(), "team")

    override fun toString(): String = "GeneratedJsonAdapter(VblModel.Winner)"

    override fun fromJson(reader: JsonReader): VblModel.Winner {
        var player: VblModel.Player? = null
        var team: VblModel.Team? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is player and 1 is team, matching options; an explicit null for either
            // throws instead of falling back to a default.
            when (reader.selectName(options)) {
                0 -> player = playerAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'player' was null at ${reader.path}"
                )
                1 -> team = teamAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'team' was null at ${reader.path}"
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key missing from the input keeps the default from a fresh Winner, so an empty object
        // {} gives a Winner equal to the default one.
        return VblModel.Winner()
            .copy(player = player ?: VblModel.Winner().player, team = team ?: VblModel.Winner().team)
    }

    override fun toJson(writer: JsonWriter, value: VblModel.Winner?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("player")
        playerAdapter.toJson(writer, value.player)
        writer.name("team")
        teamAdapter.toJson(writer, value.team)
        writer.endObject()
    }
}
