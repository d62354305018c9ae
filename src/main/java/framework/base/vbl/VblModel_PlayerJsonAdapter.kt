/*
 * Converts VblModel.Player to and from a JSON object of eleven named properties, handing strings,
 * the PortraitPhoto object, the PlayerInfo list and the boolean to adapters obtained once from the
 * Moshi instance at construction. fromJson collects each recognised name into a nullable local,
 * rejects explicit JSON nulls and skips unrecognised names. It then overlays whatever was found
 * onto a default-constructed Player, so no property is required. toJson writes all eleven names in
 * a fixed order, using the same JSON names that fromJson recognises.
 */
package framework.base.vbl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class VblModel_PlayerJsonAdapter(moshi: Moshi) : JsonAdapter<VblModel.Player>() {
    /**
     * Positions in this list drive the when branches in fromJson, so inserting or reordering a
     * name shifts every following index. The JSON name "portraitPhoto600" at index 3 fills the
     * photo property, not portraitPhoto.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "jerseyNumber",
            "portraitPhoto600", "position", "nationality", "bodySize", "yearOfBirth", "portraitPhoto",
            "playerInfoList", "selected")

    /**
     * One String adapter serves all eight string properties; "id" is only the field name passed
     * along with the Moshi lookup.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "id")

    private val portraitPhotoAdapter: JsonAdapter<VblModel.PortraitPhoto> =
            moshi.adapter<VblModel.PortraitPhoto>(VblModel.PortraitPhoto::class.java, emptySet(),
                    "portraitPhoto")

    /**
     * Built from a parameterized MutableList<PlayerInfo> type, so Moshi supplies a list adapter
     * whose elements go through the adapter it resolves for PlayerInfo.
     */
    private val mutableListOfPlayerInfoAdapter: JsonAdapter<MutableList<VblModel.PlayerInfo>> =
            moshi.adapter<MutableList<VblModel.PlayerInfo>>(Types.newParameterizedType(MutableList::class.java, VblModel.PlayerInfo::class.java), emptySet(), "playerInfoList")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "selected")

    override fun fromJson(reader: JsonReader): VblModel.Player {
        // Every local starts null, so after the loop null means the name never appeared; a name
        // that did appear always holds a non-null value because of the checks below.
        var id: String? = null
        var name: String? = null
        var jerseyNumber: String? = null
        var photo: String? = null
        var position: String? = null
        var nationality: String? = null
        var bodySize: String? = null
        var yearOfBirth: String? = null
        var portraitPhoto: VblModel.PortraitPhoto? = null
        var playerInfoList: MutableList<VblModel.PlayerInfo>? = null
        var selected: Boolean? = null

        reader.beginObject()
        // Names may arrive in any order; a repeated name overwrites the earlier value, so the last
        // occurrence wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                    }
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                    }
                }
                2 -> {
                    jerseyNumber = stringAdapter.fromJson(reader)
                    if (jerseyNumber == null) {
                        throw JsonDataException("Non-null value 'jerseyNumber' was null at ${reader.path}")
                    }
                }
                3 -> {
                    // Read from the JSON name portraitPhoto600, so a null there is reported under
                    // the property name photo.
                    photo = stringAdapter.fromJson(reader)
                    if (photo == null) {
                        throw JsonDataException("Non-null value 'photo' was null at ${reader.path}")
                    }
                }
                4 -> {
                    position = stringAdapter.fromJson(reader)
                    if (position == null) {
                        throw JsonDataException("Non-null value 'position' was null at ${reader.path}")
                    }
                }
                5 -> {
                    nationality = stringAdapter.fromJson(reader)
                    if (nationality == null) {
                        throw JsonDataException("Non-null value 'nationality' was null at ${reader.path}")
                    }
                }
                6 -> {
                    bodySize = stringAdapter.fromJson(reader)
                    if (bodySize == null) {
                        throw JsonDataException("Non-null value 'bodySize' was null at ${reader.path}")
                    }
                }
                7 -> {
                    yearOfBirth = stringAdapter.fromJson(reader)
                    if (yearOfBirth == null) {
                        throw JsonDataException("Non-null value 'yearOfBirth' was null at ${reader.path}")
                    }
                }
                8 -> {
                    // The nested object is decoded by whatever adapter the Moshi instance holds
                    // for PortraitPhoto.
                    portraitPhoto = portraitPhotoAdapter.fromJson(reader)
                    if (portraitPhoto == null) {
                        throw JsonDataException("Non-null value 'portraitPhoto' was null at ${reader.path}")
                    }
                }
                9 -> {
                    playerInfoList = mutableListOfPlayerInfoAdapter.fromJson(reader)
                    if (playerInfoList == null) {
                        throw JsonDataException("Non-null value 'playerInfoList' was null at ${reader.path}")
                    }
                }
                10 -> {
                    selected = booleanAdapter.fromJson(reader)
                    if (selected == null) {
                        throw JsonDataException("Non-null value 'selected' was null at ${reader.path}")
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown names are dropped together with their whole value, including nested
                    // objects or arrays, so extra fields are ignored instead of failing the parse.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent properties keep the constructor defaults
        val result = VblModel.Player()
        return result.copy(
                id = id ?: result.id,
                name = name ?: result.name,
                jerseyNumber = jerseyNumber ?: result.jerseyNumber,
                photo = photo ?: result.photo,
                position = position ?: result.position,
                nationality = nationality ?: result.nationality,
                bodySize = bodySize ?: result.bodySize,
                yearOfBirth = yearOfBirth ?: result.yearOfBirth,
                portraitPhoto = portraitPhoto ?: result.portraitPhoto,
                playerInfoList = playerInfoList ?: result.playerInfoList,
                selected = selected ?: result.selected
        )
    }

    override fun toJson(writer: JsonWriter, value: VblModel.Player?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, defaults included, in the same order as the options table.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)

        writer.name("name")
        stringAdapter.toJson(writer, value.name)

        writer.name("jerseyNumber")
        stringAdapter.toJson(writer, value.jerseyNumber)

        // The photo property goes out under portraitPhoto600, the name that fromJson maps back to
        // photo.
        writer.name("portraitPhoto600")
        stringAdapter.toJson(writer, value.photo)

        writer.name("position")
        stringAdapter.toJson(writer, value.position)

        writer.name("nationality")
        stringAdapter.toJson(writer, value.nationality)

        writer.name("bodySize")
        stringAdapter.toJson(writer, value.bodySize)

        writer.name("yearOfBirth")
        stringAdapter.toJson(writer, value.yearOfBirth)

        writer.name("portraitPhoto")
        portraitPhotoAdapter.toJson(writer, value.portraitPhoto)

        writer.name("playerInfoList")
        mutableListOfPlayerInfoAdapter.toJson(writer, value.playerInfoList)

        writer.name("selected")
        booleanAdapter.toJson(writer, value.selected)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(VblModel.Player)"
    }
}
