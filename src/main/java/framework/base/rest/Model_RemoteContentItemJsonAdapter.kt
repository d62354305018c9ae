/*
 * Converts Model.RemoteContentItem to and from a JSON object with Moshi, one key per model
 * property. The constructor asks the Moshi instance for a shared non-null String adapter, a
 * nullable String adapter and two list adapters for Model.RemoteContentItemListItem, so list
 * elements go through whatever adapter that Moshi resolves for the item type. fromJson matches
 * each key against a prebuilt options table and keeps its value in a local. It then copies the
 * collected locals over a default-constructed instance, so absent keys keep the model defaults.
 * toJson writes every key in the options order, each through the same adapter fromJson reads it
 * with, so a written object reads back key for key.
 */
package framework.base.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class Model_RemoteContentItemJsonAdapter(moshi: Moshi) : JsonAdapter<Model.RemoteContentItem>() {

   /**
    * Position in this list is the index selectName returns, so the when branches in fromJson must
    * stay in this exact order; inserting a name shifts every later index, e.g. adding one before
    * "image" would give "image" index 5 and store it as imageWidth.
    */
   private val options: JsonReader.Options = JsonReader.Options.of("label", "contentType", "content", "contentItems", "image", "imageWidth", "imageHeight", "imageMode", "imageTapTarget", "imageTapAction", "url", "account", "type", "key", "tableCellType", "tableCellHeight", "tableCellSeparatorStyle", "bottomButton", "bottomButtonTarget", "bottomButtonBehaviour", "title", "visibility", "theme", "data")

    /**
     * Shared by every non-null String key; a JSON null decoded through it comes back as null,
     * which fromJson turns into a JsonDataException.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "label")

    /**
     * Used for contentItems, where a JSON null is kept as null rather than rejected.
     */
    private val nullableMutableListOfRemoteContentItemListItemAdapter: JsonAdapter<MutableList<Model.RemoteContentItemListItem>?> = moshi.adapter(Types.newParameterizedType(MutableList::class.java,
        Model.RemoteContentItemListItem::class.java), emptySet(), "contentItems")

    /**
     * Serves the two keys whose model properties accept null, tableCellSeparatorStyle and
     * visibility.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "tableCellSeparatorStyle")

    /**
     * Same element type as the contentItems adapter, but fromJson checks its result for data, so a
     * JSON null for data fails instead of being stored.
     */
    private val mutableListOfRemoteContentItemListItemAdapter: JsonAdapter<MutableList<Model.RemoteContentItemListItem>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java,
        Model.RemoteContentItemListItem::class.java), emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(Model.RemoteContentItem)"

    /**
     * Keys may come in any order and a repeated key keeps its last value; a JSON null for any key
     * other than contentItems, tableCellSeparatorStyle and visibility throws JsonDataException
     * naming the JSON path.
     */
    override fun fromJson(reader: JsonReader): Model.RemoteContentItem {
        // Every local starts as null to mean not seen; non-null keys never store null, so null
        // here reliably marks an absent key.
        var label0 = null as String?
        var contentType0 = null as String?
        var content0 = null as String?
        var contentItems0 = null as MutableList<Model.RemoteContentItemListItem>?
        var image0 = null as String?
        var imageWidth0 = null as String?
        var imageHeight0 = null as String?
        var imageMode0 = null as String?
        var imageTapTarget0 = null as String?
        var imageTapAction0 = null as String?
        var url0 = null as String?
        var account0 = null as String?
        var type0 = null as String?
        var key0 = null as String?
        var tableCellType0 = null as String?
        var tableCellHeight0 = null as String?
        var tableCellSeparatorStyle0 = null as String?
        var bottomButton0 = null as String?
        var bottomButtonTarget0 = null as String?
        var bottomButtonBehaviour0 = null as String?
        var title0 = null as String?
        var visibility0 = null as String?
        var theme0 = null as String?
        var data0 = null as MutableList<Model.RemoteContentItemListItem>?
        var tableCellSeparatorStyleSet = false
        // The three flags tell an explicit JSON null apart from an absent key for the nullable
        // properties, which the null local alone cannot do: {"visibility": null} sets visibility
        // to null, while {} keeps the default.
        var visibilitySet = false
        var contentItemsSet = false
        // Throws if the next token is not an object, so a top-level JSON null reaching this
        // adapter fails here.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName compares the next key with the options table and returns its index, or -1
            // when the key is not in the table.
            when (reader.selectName(options)) {
                0 -> label0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'label' was null at " + reader.path)
                1 -> contentType0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'contentType' was null at " + reader.path)
                2 -> content0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'content' was null at " + reader.path)
                // The flag records that the key was present even when its value was null.
                3 -> {
                    contentItems0 = nullableMutableListOfRemoteContentItemListItemAdapter.fromJson(reader)
                    contentItemsSet = true
                }
                4 -> image0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'image' was null at " + reader.path)
                5 -> imageWidth0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'imageWidth' was null at " + reader.path)
                6 -> imageHeight0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'imageHeight' was null at " + reader.path)
                7 -> imageMode0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'imageMode' was null at " + reader.path)
                8 -> imageTapTarget0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'imageTapTarget' was null at " + reader.path)
                9 -> imageTapAction0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'imageTapAction' was null at " + reader.path)
                10 -> url0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'url' was null at " + reader.path)
                11 -> account0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'account' was null at " + reader.path)
                12 -> type0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'type' was null at " + reader.path)
                13 -> key0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'key' was null at " + reader.path)
                14 -> tableCellType0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'tableCellType' was null at " + reader.path)
                15 -> tableCellHeight0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'tableCellHeight' was null at " + reader.path)
                16 -> {
                    tableCellSeparatorStyle0 = nullableStringAdapter.fromJson(reader)
                    tableCellSeparatorStyleSet = true
                }
                17 -> bottomButton0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'bottomButton' was null at " + reader.path)
                18 -> bottomButtonTarget0 =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'bottomButtonTarget' was null at " + reader.path)
                19 -> bottomButtonBehaviour0 =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'bottomButtonBehaviour' was null at " + reader.path)
                20 -> title0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'title' was null at " + reader.path)
                21 -> {
                    visibility0 = nullableStringAdapter.fromJson(reader)
                    visibilitySet = true
                }
                22 -> theme0 = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'theme' was null at " + reader.path)
                // data is a non-null list, so a JSON null is rejected here, unlike contentItems
                // above, which has the same element type.
                23 -> data0 = mutableListOfRemoteContentItemListItemAdapter.fromJson(reader) ?:
                    throw JsonDataException("Non-null value 'data' was null at " + reader.path)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the unmatched name and its whole value, nested objects included, are
                    // consumed so the loop resumes at the next key; a reader configured to fail on
                    // unknown names throws here instead.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, leaving the reader just past this object for any enclosing
        // list or object adapter.
        reader.endObject()
        // The no-argument instance supplies the value for every key that was absent, so
        // Model.RemoteContentItem needs a default for each of its properties.
        val result = Model.RemoteContentItem()
        // Elvis fallbacks suit the non-null keys because their locals are null only when absent;
        // the three nullable keys use their flags instead, since an elvis would replace an
        // explicit null with the default.
        return result.copy(label = label0 ?: result.label,
                contentType = contentType0 ?: result.contentType,
                content = content0 ?: result.content,
                contentItems = (if (contentItemsSet) contentItems0 else result.contentItems),
                image = image0 ?: result.image,
                imageWidth = imageWidth0 ?: result.imageWidth,
                imageHeight = imageHeight0 ?: result.imageHeight,
                imageMode = imageMode0 ?: result.imageMode,
                imageTapTarget = imageTapTarget0 ?: result.imageTapTarget,
                imageTapAction = imageTapAction0 ?: result.imageTapAction,
                url = url0 ?: result.url,
                account = account0 ?: result.account,
                type = type0 ?: result.type,
                key = key0 ?: result.key,
                tableCellType = tableCellType0 ?: result.tableCellType,
                tableCellHeight = tableCellHeight0 ?: result.tableCellHeight,
                tableCellSeparatorStyle = (if (tableCellSeparatorStyleSet) tableCellSeparatorStyle0
                else result.tableCellSeparatorStyle),
                bottomButton = bottomButton0 ?: result.bottomButton,
                bottomButtonTarget = bottomButtonTarget0 ?: result.bottomButtonTarget,
                bottomButtonBehaviour = bottomButtonBehaviour0 ?: result.bottomButtonBehaviour,
                title = title0 ?: result.title,
                visibility = (if (visibilitySet) visibility0 else result.visibility),
                theme = theme0 ?: result.theme,
                data = data0 ?: result.data)
    }

    /**
     * Writes all 24 keys every time in the options order, each through the adapter that reads it,
     * so only the nullable trio goes through adapters that accept null.
     */
    override fun toJson(writer: JsonWriter, value: Model.RemoteContentItem?) {
        // A null item is refused outright; emitting JSON null needs the adapter wrapped with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("label")
        stringAdapter.toJson(writer, value.label)
        writer.name("contentType")
        stringAdapter.toJson(writer, value.contentType)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.name("contentItems")
        nullableMutableListOfRemoteContentItemListItemAdapter.toJson(writer, value.contentItems)
        writer.name("image")
        stringAdapter.toJson(writer, value.image)
        writer.name("imageWidth")
        stringAdapter.toJson(writer, value.imageWidth)
        writer.name("imageHeight")
        stringAdapter.toJson(writer, value.imageHeight)
        writer.name("imageMode")
        stringAdapter.toJson(writer, value.imageMode)
        writer.name("imageTapTarget")
        stringAdapter.toJson(writer, value.imageTapTarget)
        writer.name("imageTapAction")
        stringAdapter.toJson(writer, value.imageTapAction)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("account")
        stringAdapter.toJson(writer, value.account)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("key")
        stringAdapter.toJson(writer, value.key)
        writer.name("tableCellType")
        stringAdapter.toJson(writer, value.tableCellType)
        writer.name("tableCellHeight")
        stringAdapter.toJson(writer, value.tableCellHeight)
        writer.name("tableCellSeparatorStyle")
        nullableStringAdapter.toJson(writer, value.tableCellSeparatorStyle)
        writer.name("bottomButton")
        stringAdapter.toJson(writer, value.bottomButton)
        writer.name("bottomButtonTarget")
        stringAdapter.toJson(writer, value.bottomButtonTarget)
        writer.name("bottomButtonBehaviour")
        stringAdapter.toJson(writer, value.bottomButtonBehaviour)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("visibility")
        nullableStringAdapter.toJson(writer, value.visibility)
        writer.name("theme")
        stringAdapter.toJson(writer, value.theme)
        writer.name("data")
        mutableListOfRemoteContentItemListItemAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
