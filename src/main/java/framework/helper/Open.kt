/*
 * Collects launch settings through chained calls: type, title and data each store a value and
 * return the same Open. The companion exposes the type codes 1 (activity) and 2 (fragment) through
 * getters.
 */
package framework.helper

import android.content.Context
import android.content.Intent
import android.os.Bundle

class Open(private val context: Context) {
    var mType = 0
    var mTitle = ""
    private var mBundle: Bundle? = null
    fun type(type: Int): Open {
        mType = type
        return this
    }

    fun title(title: String): Open {
        mTitle = title
        return this
    }

    fun data(bundle: Bundle): Open {
        mBundle = bundle
        return this
    }

    fun loadActivity() {
        context.startActivity(Intent())
    }

    fun loadFragment() {}

    companion object {
        private var Activity = 1
        val activity: Int
            get() = Activity
        private var Fragment = 2
        val fragment: Int
            get() = Fragment
    }
}
