/*
 * Converts Model.RemoteContentItemListItem to and from a JSON object with fourteen String keys,
 * all decoded and encoded through one shared non-null String adapter taken from Moshi. fromJson
 * looks up each key in a prebuilt options table and keeps the value in a local. After the object
 * closes, it copies the locals over a default-constructed item, so absent keys keep their
 * defaults. No key here accepts null, so unlike the content item adapter there are no presence
 * flags. toJson writes all fourteen keys in the table order.
 */
package framework.base.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class Model_RemoteContentItemListItemJsonAdapter(moshi: Moshi) :
    JsonAdapter<Model.RemoteContentItemListItem>() {

   /**
    * Index in this list is what selectName returns and picks the when branch in fromJson, so both
    * must change together; removing "text" would give "image" index 2 and send it into the text
    * branch.
    */
   private val options: JsonReader.Options = JsonReader.Options.of("id", "headline", "text", "image", "imageUrl", "imageAlignment", "tapAction", "tapUrl", "tapPayload", "disclosureIcon", "subTitle", "browserViewReplaceOf", "browserViewReplaceBy", "style")

   /**
    * One adapter serves every key since all fourteen properties are non-null Strings; it yields
    * null for a JSON null, which fromJson rejects.
    */
   private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

   override fun toString(): String = "GeneratedJsonAdapter(Model.RemoteContentItemListItem)"

    /**
     * Keys may arrive in any order and repeated keys keep their last value; a JSON null for any
     * key throws JsonDataException with the reader path, and a non-object token fails at
     * beginObject.
     */
    override fun fromJson(reader: JsonReader): Model.RemoteContentItemListItem {
        // Null in these locals means the key was not seen, since a null value is never stored.
        var id0 = null as String?
        var headline0 = null as String?
        var text0 = null as String?
        var image0 = null as String?
        var imageUrl0 = null as String?
        var imageAlignment0 = null as String?
        var tapAction0 = null as String?
        var tapUrl0 = null as String?
        var tapPayload0 = null as String?
        var disclosureIcon0 = null as String?
        var subTitle0 = null as String?
        var browserViewReplaceOf0 = null as String?
        var browserViewReplaceBy0 = null as String?
        var style0 = null as String?
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName yields the key's index in options, or -1 for a key outside it.
            when (reader.selectName(options)) {
                0 -> id0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'id' was null at " + reader.path)
                1 -> headline0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'headline' was null at " + reader.path)
                2 -> text0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'text' was null at " + reader.path)
                3 -> image0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'image' was null at " + reader.path)
                4 -> imageUrl0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'imageUrl' was null at " + reader.path)
                5 -> imageAlignment0 =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'imageAlignment' was null at " + reader.path)
                6 -> tapAction0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'tapAction' was null at " + reader.path)
                7 -> tapUrl0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'tapUrl' was null at " + reader.path)
                8 -> tapPayload0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'tapPayload' was null at " + reader.path)
                9 -> disclosureIcon0 =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'disclosureIcon' was null at " + reader.path)
                10 -> subTitle0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'subTitle' was null at " + reader.path)
                11 -> browserViewReplaceOf0 =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'browserViewReplaceOf' was null at " + reader.path)
                12 -> browserViewReplaceBy0 =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'browserViewReplaceBy' was null at " + reader.path)
                13 -> style0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'style' was null at " + reader.path)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well keeps the reader aligned on the next key; a
                    // reader set to fail on unknown names throws here.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace before the item is built, so an enclosing adapter continues
        // right after this object.
        reader.endObject()
        // Defaults for absent keys come from the no-argument constructor; an object with only "id"
        // yields an item whose other thirteen properties equal those of
        // Model.RemoteContentItemListItem().
        val result = Model.RemoteContentItemListItem()
        return result.copy(id = id0 ?: result.id,
                headline = headline0 ?: result.headline,
                text = text0 ?: result.text,
                image = image0 ?: result.image,
                imageUrl = imageUrl0 ?: result.imageUrl,
                imageAlignment = imageAlignment0 ?: result.imageAlignment,
                tapAction = tapAction0 ?: result.tapAction,
                tapUrl = tapUrl0 ?: result.tapUrl,
                tapPayload = tapPayload0 ?: result.tapPayload,
                disclosureIcon = disclosureIcon0 ?: result.disclosureIcon,
                subTitle = subTitle0 ?: result.subTitle,
                browserViewReplaceOf = browserViewReplaceOf0 ?: result.browserViewReplaceOf,
                browserViewReplaceBy = browserViewReplaceBy0 ?: result.browserViewReplaceBy,
                style = style0 ?: result.style)
    }

    /**
     * Emits every key, even one holding its default, in the same order as options; a null item
     * throws NullPointerException unless the adapter is wrapped in nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: Model.RemoteContentItemListItem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("headline")
        stringAdapter.toJson(writer, value.headline)
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.name("image")
        stringAdapter.toJson(writer, value.image)
        writer.name("imageUrl")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.name("imageAlignment")
        stringAdapter.toJson(writer, value.imageAlignment)
        writer.name("tapAction")
        stringAdapter.toJson(writer, value.tapAction)
        writer.name("tapUrl")
        stringAdapter.toJson(writer, value.tapUrl)
        writer.name("tapPayload")
        stringAdapter.toJson(writer, value.tapPayload)
        writer.name("disclosureIcon")
        stringAdapter.toJson(writer, value.disclosureIcon)
        writer.name("subTitle")
        stringAdapter.toJson(writer, value.subTitle)
        writer.name("browserViewReplaceOf")
        stringAdapter.toJson(writer, value.browserViewReplaceOf)
        writer.name("browserViewReplaceBy")
        stringAdapter.toJson(writer, value.browserViewReplaceBy)
        writer.name("style")
        stringAdapter.toJson(writer, value.style)
        writer.endObject()
    }
}
