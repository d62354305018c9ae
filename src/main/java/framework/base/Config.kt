package framework.base

import android.content.Context

import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The parsed appconfig plist as one Map<String, Any> (dict -> HashMap, array -> ArrayList,
 * string -> String). STORAGE keeps it Java-serialized in the app-private file map_any.txt, which
 * the activities and fragments read back with ObjectInputStream.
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
        val STORAGE = 2
        private const val STORAGE_FILE = "map_any.txt"
    }
}
