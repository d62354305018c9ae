/*
 * Converts VblModel.Mvp to and from a JSON object with the keys "male" and "female", each holding
 * an MvpData object or null. A single nullable MvpData adapter reads and writes both keys. Unknown
 * names are skipped. Per-key flags keep an explicit null apart from an absent key, so only absent
 * keys take the defaults of Mvp(). Writing emits male and then female.
 */
package framework.base.vbl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VblModel_MvpJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VblModel.Mvp>() {
  private val options: JsonReader.Options = JsonReader.Options.of("male",
      "female")

  /**
   * Reused for the "female" key too, since both fields share the same type.
   */
  private val nullableMvpDataAdapter: JsonAdapter<VblModel.MvpData> =
      moshi.adapter<VblModel.MvpData>(VblModel.MvpData::class.java, emptySet(), "male")

  override fun fromJson(reader: JsonReader): VblModel.Mvp {
    var male: VblModel.MvpData? = null
    var female: VblModel.MvpData? = null

    // Set only when the key appears, so for example {"male":null} yields a null male while female
    // keeps its default.
    var male_set = false
    var female_set = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          male = nullableMvpDataAdapter.fromJson(reader)
          male_set = true
        }
        1 -> {
          female = nullableMvpDataAdapter.fromJson(reader)
          female_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = VblModel.Mvp()
    // Unlike the MvpData adapter, a null read here is kept, because each set flag alone decides
    // whether the read value replaces the default.
    return result.copy(
        male = if (male_set) male else result.male,
        female = if (female_set) female else result.female
    )
  }

  override fun toJson(writer: JsonWriter, value: VblModel.Mvp?) {
    // A null top-level value cannot be written by this adapter; nullSafe() is needed for that.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("male")
    nullableMvpDataAdapter.toJson(writer, value.male)
    writer.name("female")
    nullableMvpDataAdapter.toJson(writer, value.female)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(VblModel.Mvp)"
}
