/*
 * Converts VblModel.PortraitPhoto to and from a JSON object with optional "id" and "remoteUrl"
 * strings, sharing a single String adapter for both. Reading skips unknown names, throws on an
 * explicit null for either known name, and fills absent names from a default-constructed
 * PortraitPhoto. Writing emits both names on each call.
 */
package framework.base.vbl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VblModel_PortraitPhotoJsonAdapter(moshi: Moshi) : JsonAdapter<VblModel.PortraitPhoto>() {
    /**
     * Order matters: selectName returns 0 for "id" and 1 for "remoteUrl", matching the cases
     * handled below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "remoteUrl")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "id")

    override fun fromJson(reader: JsonReader): VblModel.PortraitPhoto {
        var id: String? = null
        var remoteUrl: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                    }
                }
                1 -> {
                    remoteUrl = stringAdapter.fromJson(reader)
                    if (remoteUrl == null) {
                        throw JsonDataException("Non-null value 'remoteUrl' was null at ${reader.path}")
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value keeps the reader positioned at the next
                    // name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent properties keep the constructor defaults
        val result = VblModel.PortraitPhoto()
        return result.copy(
                id = id ?: result.id,
                remoteUrl = remoteUrl ?: result.remoteUrl
        )
    }

    override fun toJson(writer: JsonWriter, value: VblModel.PortraitPhoto?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)

        writer.name("remoteUrl")
        stringAdapter.toJson(writer, value.remoteUrl)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(VblModel.PortraitPhoto)"
    }
}
