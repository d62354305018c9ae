/*
 * Keeps a set of hashtags in the default shared preferences as Gson JSON under "hashtags".
 * generate adds tags to this instance's set, which starts empty, and stores the whole set, so its
 * result replaces what was stored before. load reads the saved set back.
 */
package framework.helper

import android.content.Context
import android.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.LinkedHashSet

class HashTagHelper(val context: Context) {

    private var mHashTags = LinkedHashSet<String>()

    fun generate(hashTagString: String){
        // "a,#b" gives "#a" and "#b"; the LinkedHashSet drops duplicates and keeps the order in
        // which tags were first added.
        for (string in hashTagString.split(",")){
            val str = if (!string.startsWith("#")) "#$string" else string
            mHashTags.add(str)
        }
        save(mHashTags)
    }

    private fun save(list: LinkedHashSet<String>) {
        val json = Gson().toJson(list)
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        pref.edit().putString("hashtags", json).apply()
    }

    fun load(): LinkedHashSet<String>{
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        val hashtags = pref.getString("hashtags", null)
        val type = object : TypeToken<LinkedHashSet<String>>() {}.type
        return Gson().fromJson<Any>(hashtags, type) as LinkedHashSet<String>
    }
}
