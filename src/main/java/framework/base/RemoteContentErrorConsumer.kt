package framework.base

import android.content.SharedPreferences
import android.widget.FrameLayout

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import framework.base.fragment.EmptyFragment
import framework.base.rest.Model

import io.reactivex.functions.Consumer

/**
 * Error handler of MainActivity's content-hub download: when an earlier copy of the content is
 * stored under "<payload>_content", that copy is shown however old it is; otherwise the loading
 * screen gives way to an empty one with an error Snackbar whose retry loads the content again.
 */
class RemoteContentErrorConsumer(
    private val activity: MainActivity,
    private val preferences: SharedPreferences,
    private val payload: String,
    private val url: String
) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        val cached = preferences.getString(payload + "_content", null)
        if (cached != null) {
            activity.showFragment(Gson().fromJson(cached, Model.RemoteContent::class.java), payload, url)
        } else {
            activity.supportFragmentManager.beginTransaction().replace(R.id.root_layout, EmptyFragment.newInstance()).commit()
            Snackbar.make(activity.findViewById<FrameLayout>(R.id.root_layout), activity.getString(R.string.error_loading_data),
                    Snackbar.LENGTH_INDEFINITE).setAction(activity.getString(R.string.retry)) {
                activity.loadRemoteContent(payload)
            }.show()
        }
    }
}
