/*
 * Converts VblModel.PlayerVoting to and from a JSON object that holds a nested player object, a
 * nested team object and a selected flag, each handled by an adapter looked up from the Moshi
 * instance at construction. fromJson reads names in any order, skips unknown ones and rejects
 * explicit nulls. It then insists that both player and team were present before building the
 * result; only selected falls back to the constructor default. toJson writes all three names in a
 * fixed order.
 */
package framework.base.vbl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VblModel_PlayerVotingJsonAdapter(moshi: Moshi) : JsonAdapter<VblModel.PlayerVoting>() {
    /**
     * The when branches in fromJson match these indices: 0 is player, 1 is team and 2 is selected.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("player", "team", "selected")

    private val playerAdapter: JsonAdapter<VblModel.Player> = moshi.adapter<VblModel.Player>(VblModel.Player::class.java, emptySet(), "player")

    private val teamAdapter: JsonAdapter<VblModel.Team> = moshi.adapter<VblModel.Team>(VblModel.Team::class.java, emptySet(), "team")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "selected")

    override fun fromJson(reader: JsonReader): VblModel.PlayerVoting {
        var player: VblModel.Player? = null
        var team: VblModel.Team? = null
        var selected: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    player = playerAdapter.fromJson(reader)
                    if (player == null) {
                        throw JsonDataException("Non-null value 'player' was null at ${reader.path}")
                    }
                }
                1 -> {
                    team = teamAdapter.fromJson(reader)
                    if (team == null) {
                        throw JsonDataException("Non-null value 'team' was null at ${reader.path}")
                    }
                }
                2 -> {
                    selected = booleanAdapter.fromJson(reader)
                    if (selected == null) {
                        throw JsonDataException("Non-null value 'selected' was null at ${reader.path}")
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // player and team are passed straight to the constructor, so both must be present.
        // {"selected":true} throws here for player before team is even checked.
        if (player == null) {
            throw JsonDataException("Required property 'player' missing at ${reader.path}")
        }
        if (team == null) {
            throw JsonDataException("Required property 'team' missing at ${reader.path}")
        }
        // Absent optional properties keep the constructor defaults
        val result = VblModel.PlayerVoting(
                player = player,
                team = team
        )
        // For {"player":{...},"team":{...}} with no selected name, the result keeps the selected
        // value that the constructor gave it.
        return result.copy(selected = selected ?: result.selected)
    }

    override fun toJson(writer: JsonWriter, value: VblModel.PlayerVoting?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("player")
        // Nested objects are written by the same Moshi-supplied adapters that are used for
        // reading.
        playerAdapter.toJson(writer, value.player)

        writer.name("team")
        teamAdapter.toJson(writer, value.team)

        writer.name("selected")
        booleanAdapter.toJson(writer, value.selected)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(VblModel.PlayerVoting)"
    }
}
