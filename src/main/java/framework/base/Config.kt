package framework.base

import android.content.Context
import android.preference.PreferenceManager

import com.google.gson.Gson

import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The parsed appconfig plist as one Map<String, Any> (dict -> HashMap, array -> ArrayList,
 * string -> String). STORAGE keeps it Java-serialized in the app-private file map_any.txt, which
 * the activities and fragments read back with ObjectInputStream; PREF keeps it as JSON in the
 * default preferences.
 */
class Config(private val context: Context, private val mode: Int) {

    var properties: Map<String, Any>? = null

    /**
     * Parses the plist raw resource and stores it the way the mode says.
     */
    fun generate(rawId: Int): Config {
        properties = ConfigChain(context).generate(rawId).properties
        if (mode == STORAGE) {
            val oos = ObjectOutputStream(context.openFileOutput(STORAGE_FILE, Context.MODE_PRIVATE))
            oos.writeObject(properties)
            oos.close()
        } else if (mode == PREF) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_KEY, Gson().toJson(properties)).apply()
        }
        return this
    }

    /**
     * Reads back the map that generate stored.
     */
    fun load(): Config {
        if (mode == STORAGE) {
            val ois = ObjectInputStream(context.openFileInput(STORAGE_FILE))
            @Suppress("UNCHECKED_CAST")
            properties = ois.readObject() as Map<String, Any>
            ois.close()
        } else if (mode == PREF) {
            val json = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY, null)
            @Suppress("UNCHECKED_CAST")
            properties = Gson().fromJson(json, Map::class.java) as Map<String, Any>?
        }
        return this
    }

    /**
     * The top-level String value of the key, e.g. "realm".
     */
    fun getString(key: String): String {
        return properties!![key] as String
    }

    companion object {
        val PREF = 1
        val STORAGE = 2
        private const val STORAGE_FILE = "map_any.txt"
        private const val PREF_KEY = "config_any"
    }
}
