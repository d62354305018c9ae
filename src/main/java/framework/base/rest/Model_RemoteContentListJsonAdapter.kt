/*
 * Moshi adapter for Model.RemoteContentList, whose one field is a list of Model.RemoteContent read
 * and written through a list adapter from the supplied Moshi. Reading walks the object key by key,
 * keeps remoteContentItems and skips every other key. Writing emits just that one key.
 */
package framework.base.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/** GENERATED SOURCE **/
class Model_RemoteContentListJsonAdapter(moshi: Moshi) : JsonAdapter<Model.RemoteContentList>() {

    private val options = JsonReader.Options.of("remoteContentItems")
    private val mutableListOfRemoteContentAdapter = moshi.adapter<MutableList<Model.RemoteContent>>(Types.newParameterizedType(MutableList::class.java, Model.RemoteContent::class.java), emptySet(), "remoteContentItems")

    override fun fromJson(reader: JsonReader): Model.RemoteContentList {
        // Stays null until the key is read, and a repeated key overwrites the earlier list.
        var remoteContentItems: MutableList<Model.RemoteContent>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected here, while a key that never appears is caught
                // when the result is built.
                0 -> remoteContentItems = mutableListOfRemoteContentAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'remoteContentItems' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Model.RemoteContentList(
                remoteContentItems = remoteContentItems ?: throw JsonDataException("Required property 'remoteContentItems' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: Model.RemoteContentList?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("remoteContentItems")
        mutableListOfRemoteContentAdapter.toJson(writer, value.remoteContentItems)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(Model.RemoteContentList)"
}
