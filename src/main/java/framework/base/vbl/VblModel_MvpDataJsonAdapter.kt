/*
 * Converts VblModel.MvpData to and from a JSON object with the keys "winner" and "choices".
 * Reading walks the object once and matches each name against a prebuilt options table. Matched
 * values go to a Winner adapter or a player-list adapter, and unknown keys are skipped. An
 * explicit null for either key is rejected, while a missing key falls back to the default in
 * MvpData(). Writing always emits both keys, winner first.
 */
package framework.base.vbl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class VblModel_MvpDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VblModel.MvpData>() {
  /**
   * The position in this list is the index selectName returns: 0 for winner, 1 for choices, and -1
   * for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("winner",
      "choices")

  private val winnerAdapter: JsonAdapter<VblModel.Winner> =
      moshi.adapter<VblModel.Winner>(VblModel.Winner::class.java, emptySet(), "winner")

  /**
   * Types.newParameterizedType builds the MutableList<Player> type, so Moshi resolves an adapter
   * for the list elements.
   */
  private val mutableListOfPlayerAdapter: JsonAdapter<MutableList<VblModel.Player>> =
      moshi.adapter<MutableList<VblModel.Player>>(Types.newParameterizedType(MutableList::class.java,
      VblModel.Player::class.java), emptySet(), "choices")

  override fun fromJson(reader: JsonReader): VblModel.MvpData {
    var winner: VblModel.Winner? = null
    var choices: MutableList<VblModel.Player>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null fails here with the reader path, rather than leaving the field to take its
        // default.
        0 -> winner = winnerAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'winner' was null at ${reader.path}")
        1 -> choices = mutableListOfPlayerAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'choices' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only keys actually read override the defaults, so {"winner":{...}} returns the parsed winner
    // and the default choices.
    val result = VblModel.MvpData()
    return result.copy(
        winner = winner ?: result.winner,
        choices = choices ?: result.choices
    )
  }

  override fun toJson(writer: JsonWriter, value: VblModel.MvpData?) {
    // A null top-level value cannot be written by this adapter; nullSafe() is needed for that.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("winner")
    winnerAdapter.toJson(writer, value.winner)
    writer.name("choices")
    mutableListOfPlayerAdapter.toJson(writer, value.choices)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(VblModel.MvpData)"
}
