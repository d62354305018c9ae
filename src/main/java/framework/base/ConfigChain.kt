/*
 * Loads a property-list configuration into `properties`, either by parsing a raw XML resource
 * (`generate`) or by reading a map serialized into app-private storage (`load`). Callers then walk
 * it with chained calls that move a shared cursor (`mMap`, or `mArray` for lists) and leave
 * results in public fields such as `mString`, `mBoolean` and `mDrawable`. `reset()` puts the
 * cursor back at the root, `getMap` and `getArrayItem` descend, and the typed getters read the
 * current level. `generate` sets only `properties`, so `reset()` must run before cursor getters.
 * Colour and drawable lookups reset and navigate on their own, so afterwards the cursor sits
 * wherever they left it.
 */
package framework.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.preference.PreferenceManager

import androidx.core.content.res.ResourcesCompat

import com.google.gson.Gson

import framework.base.constant.AppTheme
import framework.helper.getCleanImageName

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.math.BigDecimal
import java.math.RoundingMode

import xmlwise.Plist

class ConfigChain(private val context: Context) {

    /**
     * These public fields hold the output of the last chained getter and are read by the caller
     * after the call.
     */
    public  var mBoolean: Boolean = false
    public lateinit var mString: String
    public lateinit var mColor: String
    public var mColorInt: Int = 0
    /**
     * List cursor set by `getArray` or `getStringArray` and indexed by `getArrayItem`.
     */
    private lateinit var mArray: ArrayList<Map<String, Any>>
    public var mDrawable: Drawable? = null
    public lateinit var mMap: Map<String, Any>

    /**
     * Root of the configuration. It stays null until `generate` parses a resource or `load` reads
     * a file.
     */
    var properties: Map<String, Any>? = null

    fun generate(rid: Int): ConfigChain {

        val ins: InputStream
        var br: BufferedReader? = null

        try {
            // If the resource cannot be opened, the chain is returned with `properties` unchanged.
            ins = context.getResources().openRawResource(rid)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return this
        }

        try {
            br = BufferedReader(InputStreamReader(ins))
            val result = StringBuilder()
            var line: String?
            while (true) {
                // `readLine` drops line breaks, so the XML is joined into one string with no
                // newlines before parsing.
                line = br.readLine()
                if (line == null) break
                result.append(line)
            }
            // A parse failure is only printed, and `properties` keeps its previous value.
            properties = Plist.fromXml(result.toString())
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            try {
                br!!.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        return this
    }

    fun load(name: String): ConfigChain {

        // An empty name falls back to "apptheme", and names are lowercased, so "AppTheme" reads
        // apptheme.txt. `storeStorage` uses the name as given, so a file only round-trips if its
        // name is already lowercase.
        val filenameString = if (name.length == 0) "apptheme" else name.toLowerCase()

        val fis = context.openFileInput("$filenameString.txt")
        val ois = ObjectInputStream(fis)

        // Unlike `generate`, this also points the cursor at the root, so getters work without
        // `reset()`.
        properties = ois.readObject() as Map<String, Any>
        mMap = properties as Map<String, Any>
        ois.close()

        return this
    }

    private fun storePref() {
        // Stores the whole configuration as JSON under "config_any" in the default shared
        // preferences.
        val prop = Gson().toJson(properties)
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        pref.edit().putString("config_any", prop).apply()
    }

    fun storeStorage(name: String) {
        // Java serialization into a private file, in the form that `load` reads back.
        val fos = context.openFileOutput("$name.txt", Context.MODE_PRIVATE)
        val os = ObjectOutputStream(fos)
        os.writeObject(properties)
        os.close()
    }

    fun getString(key: String): ConfigChain {
        // Throws if the key is missing or its value is not a String, because a null or other type
        // fails the cast.
        mString = mMap[key] as String
        return this
    }


    /**
     * @param defaultValue 默认值
     */
    fun getBoolean(key: String, defaultValue: Boolean): ConfigChain {

        // Values are stored as strings: "true" in any letter case gives true, and any other text
        // gives false.
        this.mBoolean = if (mMap.containsKey(key)) {
            (mMap[key] as String).toBoolean()
        } else {
            defaultValue
        }

        return this
    }

    fun getMap(key: String): ConfigChain {
        // A missing key leaves the cursor where it was, so later getters read the parent level.
        if (mMap.containsKey(key)) {
            mMap = mMap[key] as Map<String, Any>
        }
        return this
    }

    /**
     * @param key 键
     */
    fun getStringArray(key: String): ConfigChain {
        mArray = mMap[key] as ArrayList<Map<String, Any>>
        return this
    }

    /**
     * @param key 键
     */
    fun getArray(key: String): ConfigChain {
        mArray = mMap[key] as ArrayList<Map<String, Any>>
        return this
    }

    /**
     * @param position 角标
     */
    fun getArrayItem(position: Int): ConfigChain {
        // Out-of-range positions throw. The chosen element becomes the map cursor.
        mMap = mArray[position]
        return this
    }

    /**
     * 获取int
     */
    fun getInt(key: String): Int {
        // Examples: "12.5" rounds HALF_UP to 13 and "12" gives 12. A missing key gives -1, and
        // `intValueExact` throws outside the Int range.
        if (mMap.containsKey(key)) {
            val value = mMap[key] as String
            if (value.contains(".")) {
                val bigDecimal = BigDecimal(value)
                val roundedValue = bigDecimal.setScale(0, RoundingMode.HALF_UP)
                return roundedValue.intValueExact()
            }
            return value.toInt()
        }
        return -1
    }

    /**
     * 获取long
     */
    fun getLong(key: String): Long {
        // `getLong`, `getFloat` and `getDouble` read the root map, not the cursor, and cast the
        // stored value directly.
        return properties!![key] as Long
    }

    fun getFloat(key: String): Float {
        return properties!![key] as Float
    }

    fun getDouble(key: String): Double {
        return properties!![key] as Double
    }

    fun reset(): ConfigChain {
        // Requires `properties` to be loaded and also clears the last string result.
        mMap = properties!!
        mString = ""
        return this
    }

    // 颜色

    fun getColor(key: String): Int {

        if (mMap.containsKey(key)) {
            return getColorByValue(mMap[key] as String)
        }

        // -1 as an ARGB int is opaque white.
        return -1
    }

    /**
     * 获取颜色
     *
     * @param cf 颜色属性值
     */
    private fun getColorByValue(cf: String): Int {
        val colorRGBAString: String
        val reg = "\$"
        // `reg` is a literal dollar sign, and every one is stripped.
        val colorConfig = cf.replace(reg, "")

        // Resolution order: a literal "(r,g,b,a)"; "component.key" under COMPONENTS, resolved
        // again recursively; one of the four theme colour names via THEMEDEFAULTS, following one
        // "$" reference into FRAMEWORKCOLORS; otherwise the name is looked up in FRAMEWORKCOLORS.
        if (colorConfig.startsWith("(")) {
            colorRGBAString = colorConfig
        } else if (colorConfig.contains(".")) {
            // Only the first two dot-separated parts are used.
            val componentAndKey = colorConfig.split(".")
            val component = componentAndKey[0]
            val key = componentAndKey[1]

            val value = reset().getMap(AppTheme.COMPONENTS).getMap(component).getString(key).mString
            return getColorByValue(value)
        } else colorRGBAString = if (colorConfig == "primaryColor"
                || colorConfig == "secondaryColor"
                || colorConfig == "thirdColor"
                || colorConfig == "fourthColor") {

            var color = reset().getMap(AppTheme.THEMEDEFAULTS).getString(colorConfig).mString

            if (color.contains(reg)) {
                color = reset().getMap(AppTheme.FRAMEWORKCOLORS).getString(color.replace(reg, "")).mString
            }
            color

        } else reset().getMap(AppTheme.FRAMEWORKCOLORS).getString(colorConfig).mString

        // Example: "(255,128,0,0.5)" gives r=255, g=128, b=0 and alpha=(255*0.5).toInt()=127.
        mColor = colorRGBAString
        mColor = mColor.replace("(", "")
        mColor = mColor.replace(")", "")
        val rgba = mColor.split(",")
        val r = rgba[0].toInt()// 0--255
        val g = rgba[1].toInt()// 0--255
        val b = rgba[2].toInt()// 0--255
        // a的属性是浮点型
        val alpha = (255 * rgba[3].toDouble()).toInt()// 0--1区间
        return Color.argb(alpha, r, g, b)
    }


    fun getDrawable(key: String): ConfigChain {

        if (mMap.containsKey(key)) {

            val imageConfig = mMap[key] as String

            if (imageConfig.isNotEmpty()) {
                if (imageConfig.startsWith("\$")) {
                    // Trace for "$a.b.c": the loop runs reset then getMap("a"), then reset then
                    // getMap("b"), then reads "c" from root.b. Every middle step restarts from the
                    // root, so only the last one matters. "$x" with no dot leaves `mString` as it
                    // was.
                    val keys = imageConfig.split(".")

                    if (keys.size > 1) {
                        for ((i, str) in keys.withIndex()) {
                            if (i + 1 == keys.size) {
                                mString = this.getString(str.replace("\$","")).mString

                            } else {
                                reset().getMap(str.replace("\$",""))
                            }
                        }
                    }
                } else {
                    // A plain value is the image name itself.
                    mString = imageConfig
                }

                if (mString.isNotEmpty()) {
                    var drawableId: Int

                    val cleanedImageName = mString.getCleanImageName()
                    drawableId = context.resources.getIdentifier(cleanedImageName, "drawable", context.packageName)

                    if (drawableId == 0) {
                        // If the plain resource name is not found, the name with a "_3x" suffix is
                        // tried next.
                        drawableId = context.resources.getIdentifier("${cleanedImageName}_3x", "drawable", context.packageName)
                    }

                    mDrawable = if (drawableId != 0) {
                        ResourcesCompat.getDrawable(context.resources,drawableId,null)
                    } else {
                        null
                    }
                } else mDrawable = null

            } else mDrawable = null
        } else mDrawable = null
        return this

    }


    companion object {
        /**
         * Names of configuration files; `APPTHEME` matches `load`'s default for an empty name.
         */
        val APPCONFIG = "appconfig"
        val APPTHEME = "apptheme"
    }

}
