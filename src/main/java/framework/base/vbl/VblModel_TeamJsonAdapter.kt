/*
 * Converts team objects to and from JSON with Moshi by matching six expected keys by index,
 * reading each one with a shared string adapter or a player-list adapter, and skipping any other
 * key. Reading collects values into local nullables and then copies them over a
 * default-constructed Team, so absent keys keep their defaults while an explicit JSON null fails.
 * Writing emits the same six keys in a fixed order, so written output uses exactly the keys that
 * reading accepts.
 */
package framework.base.vbl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class VblModel_TeamJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VblModel.Team>() {
  /**
   * The index order here drives the when branches in fromJson; the JSON keys logoImage400 and
   * teamPhoto1000 feed the teamLogo and teamPhoto properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "shortName", "logoImage400", "teamPhoto1000", "players")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * The parameterized type lets Moshi build the list adapter from its adapter for Player elements.
   */
  private val mutableListOfPlayerAdapter: JsonAdapter<MutableList<VblModel.Player>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, VblModel.Player::class.java), emptySet(), "players")

  override fun toString(): String = "GeneratedJsonAdapter(VblModel.Team)"

  override fun fromJson(reader: JsonReader): VblModel.Team {
    var id: String? = null
    var name: String? = null
    var shortName: String? = null
    var teamLogo: String? = null
    var teamPhoto: String? = null
    var players: MutableList<VblModel.Player>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for a key not listed; a repeated key
      // is read again and its last value wins.
      when (reader.selectName(options)) {
        0 -> {
            id = stringAdapter.fromJson(reader)
                ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        }
        1 -> {
            name = stringAdapter.fromJson(reader)
                ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        }
        2 -> {
            shortName = stringAdapter.fromJson(reader)
                ?: throw JsonDataException("Non-null value 'shortName' was null at ${reader.path}")
        }
        3 -> {
            teamLogo = stringAdapter.fromJson(reader)
                ?: throw JsonDataException("Non-null value 'teamLogo' was null at ${reader.path}")
        }
        4 -> {
            teamPhoto = stringAdapter.fromJson(reader)
                ?: throw JsonDataException("Non-null value 'teamPhoto' was null at ${reader.path}")
        }
        5 -> {
            players = mutableListOfPlayerAdapter.fromJson(reader)
                ?: throw JsonDataException("Non-null value 'players' was null at ${reader.path}")
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each field absent from the JSON falls back to the value in a fresh default Team; for example
    // {"id":"7"} yields id 7 with every other field at its default.
    return VblModel.Team().copy(id = id ?: VblModel.Team().id, name = name ?: VblModel.Team().name, shortName = shortName ?: VblModel.Team().shortName, teamLogo = teamLogo ?: VblModel.Team().teamLogo, teamPhoto = teamPhoto ?: VblModel.Team().teamPhoto, players = players ?: VblModel.Team().players)
  }

    override fun toJson(writer: JsonWriter, value: VblModel.Team?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("shortName")
    stringAdapter.toJson(writer, value.shortName)
    writer.name("logoImage400")
    stringAdapter.toJson(writer, value.teamLogo)
    writer.name("teamPhoto1000")
    stringAdapter.toJson(writer, value.teamPhoto)
    writer.name("players")
    mutableListOfPlayerAdapter.toJson(writer, value.players)
    writer.endObject()
  }
}
