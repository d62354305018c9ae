/*
 * Converts VblModel.PlayerInfo to and from a JSON object with the names "key" and "value", both
 * read and written through one String adapter taken from the Moshi instance. Reading walks the
 * object once, matches names against the options table, skips unknown ones and rejects explicit
 * nulls, then requires "value" while "key" may be absent. Writing emits both names in the same
 * order on each call.
 */
package framework.base.vbl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VblModel_PlayerInfoJsonAdapter(moshi: Moshi) : JsonAdapter<VblModel.PlayerInfo>() {
    /**
     * selectName returns the position in this list, so the when branches below depend on this
     * exact order: 0 is "key" and 1 is "value".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("key", "value")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "key")

    override fun fromJson(reader: JsonReader): VblModel.PlayerInfo {
        var key: String? = null
        var value: String? = null

        reader.beginObject()
        // Names may arrive in any order; if one repeats, the later value overwrites the earlier
        // one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    key = stringAdapter.fromJson(reader)
                    if (key == null) {
                        throw JsonDataException("Non-null value 'key' was null at ${reader.path}")
                    }
                }
                1 -> {
                    value = stringAdapter.fromJson(reader)
                    if (value == null) {
                        throw JsonDataException("Non-null value 'value_' was null at ${reader.path}")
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
        // Only "value" is mandatory: {"key":"a"} throws here, while {"value":"x"} yields a
        // PlayerInfo with value "x" and the constructor's default key.
        if (value == null) {
            throw JsonDataException("Required property 'value_' missing at ${reader.path}")
        }
        // Absent optional properties keep the constructor defaults
        val result = VblModel.PlayerInfo(value = value)
        return result.copy(key = key ?: result.key)
    }

    override fun toJson(writer: JsonWriter, value: VblModel.PlayerInfo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("key")
        stringAdapter.toJson(writer, value.key)

        writer.name("value")
        stringAdapter.toJson(writer, value.value)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(VblModel.PlayerInfo)"
    }
}
