/*
 * Moshi adapter that converts between a JSON object and Model.RemoteContent. fromJson reads each
 * name once against a fixed options table. It decodes payload with a String adapter and items with
 * a list adapter, both taken from the same Moshi, and skips any other name. toJson writes both
 * fields back in a fixed order. items must be present and non-null, while a missing payload leaves
 * the constructor's default in place.
 */
package framework.base.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/** GENERATED SOURCE **/
class Model_RemoteContentJsonAdapter(moshi: Moshi) : JsonAdapter<Model.RemoteContent>() {

    /**
     * Order matters: selectName returns 0 for payload, 1 for items and -1 for any other name.
     */
    private val options = JsonReader.Options.of("payload", "items")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "payload")

    private val mutableListOfRemoteContentItemAdapter = moshi.adapter<MutableList<Model.RemoteContentItem>>(Types.newParameterizedType(MutableList::class.java, Model.RemoteContentItem::class.java), emptySet(), "items")

    override fun fromJson(reader: JsonReader): Model.RemoteContent {
        var payload: String? = null
        var items: MutableList<Model.RemoteContentItem>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> payload = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'payload' was null at ${reader.path}")
                1 -> items = mutableListOfRemoteContentItemAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'items' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Model.RemoteContent(
                items = items ?: throw JsonDataException("Required property 'items' missing at ${reader.path}")
        ).let {
            // The object is built from items alone, and payload is applied afterwards through
            // copy, so when the JSON had no payload key the value the constructor gave it is kept.
            it.copy(payload = payload ?: it.payload)
        }
    }

    override fun toJson(writer: JsonWriter, value: Model.RemoteContent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("payload")
        stringAdapter.toJson(writer, value.payload)
        writer.name("items")
        mutableListOfRemoteContentItemAdapter.toJson(writer, value.items)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(Model.RemoteContent)"
}
