/*
 * Loads a plist XML raw resource into a nested map, flattens it into dotted, lowercased keys with
 * string values, and can persist the flat map. init reads and parses the resource into properties,
 * then parsePlistDictionary and parsePlistItem call each other recursively and fill the shared
 * propertiesFlat. After flattening, the save code chooses JSON in SharedPreferences or a private
 * serialized file; any other value stores nothing.
 */
package framework.base

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log

import com.google.gson.Gson

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.ObjectOutputStream

import xmlwise.Plist

class ConfigTest {
    var properties: Map<String, Any>? = null
    /**
     * Never cleared, so calling init again adds to or overwrites the entries from earlier calls.
     */
    val propertiesFlat = HashMap<String, String>()

    fun init(context: Context, rawId: Int, save: Int) {
        // 텍스트 로드
        var ins_config = try {
            context.resources.openRawResource(rawId)
        } catch (e: Exception) {
            e.printStackTrace()
            // If the resource can't be opened, properties and propertiesFlat are left as they
            // were.
            return
        }
        val reader = BufferedReader(InputStreamReader(ins_config))

        try {
            val text = StringBuilder()
            var line = reader.readLine()
            while (line != null) {
                // readLine drops line breaks, so the lines are joined with nothing between them.
                text.append(line)
                line = reader.readLine()
            }

            properties = Plist.fromXml(text.toString())

            // parse
            val dict = properties ?: throw NullPointerException()
            parsePlistDictionary("", dict)

            // storage
            if (save == PREF) {
                storePref(context)
            } else if (save == STORAGE) {
                storeStorage(context)
            }
        } catch (e: Exception) {
            // A parse or store failure is only printed, and entries flattened before it stay in
            // propertiesFlat.
            e.printStackTrace()
        } finally {
            try {
                reader.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private fun storePref(context: Context) {
        val gson = Gson()
        val jsonInString = gson.toJson(propertiesFlat)
        // The flat map is saved as one JSON object of strings under "config"; apply writes it in
        // the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("config", jsonInString).apply()
    }

    private fun storeStorage(context: Context) {
        val tmpFileName = "map_string.tmp"
        // The file goes to the app's files directory.
        val fos = context.openFileOutput(tmpFileName, Context.MODE_PRIVATE)
        val oos = ObjectOutputStream(fos)
        // MODE_PRIVATE replaces any earlier file of this name.
        oos.writeObject(propertiesFlat)
        oos.close()
    }

    private fun parsePlistDictionary(table: String, dict: Map<String, Any>) {
        // For example, table "a" and key "b" give "a.b", while top-level keys get no prefix.
        val prefix: String = if (table.isEmpty()) "" else "$table."
        try {
            for ((key, value1) in dict) {
                // Only HashMap values recurse here; any other value, including other map types,
                // goes to parsePlistItem.
                if (value1 is HashMap<*, *>) {
                    parsePlistDictionary(prefix + key, value1 as Map<String, Any>)
                } else {
                    parsePlistItem(prefix + key, value1)
                }
            }
        } catch (e: Exception) {
            Log.e("DICT", e.toString())
        }

    }

    private fun parsePlistItem(table: String, value: Any?) {
        try {
            if (value is ArrayList<*>) {
                var i = 0
                for (maps in value) {
                    // array entries are keyed by a zero-padded index
                    val index = String.format("%03d", i++)
                    val sTable = "$table.$index."

                    // A plain element is stored under the index itself, e.g. "table.000".
                    if (maps !is Map<*, *>) {
                        parsePlistItem("$table.$index", maps)
                        continue
                    }
                    val d = maps as Map<String, Any>
                    for ((key, value1) in d) {
                        if (value1 is HashMap<*, *>) {
                            parsePlistDictionary(sTable + key, value1 as Map<String, Any>)
                        } else {
                            parsePlistItem(sTable + key, value1)
                        }
                    }
                }
            } else {
                // A null value throws here, the catch prints it, and that entry is skipped.
                val valueString = value!!.toString()
                // Keys that differ only in case collide, and the later one wins.
                propertiesFlat.put(table.toLowerCase(), valueString)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        val PREF = 1
        val STORAGE = 2
    }
}
