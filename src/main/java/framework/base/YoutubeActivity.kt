package framework.base

import android.os.Bundle

import framework.base.constant.AppTheme
import framework.base.fragment.WebViewFragment

/**
 * Shows a YouTube video: the "data" extra is the video's embed page URL, which plays in a
 * WebViewFragment.
 */
class YoutubeActivity : BaseActivity(), FragmentInteractionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube)
        appThemeChanger(ConfigChain.APPTHEME)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.frameLayoutYoutube, WebViewFragment.newInstance(intent.getStringExtra("data")!!))
                .commit()
        }
    }

    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        if (action == DetailActivity.FINISH) finish()
    }

    override fun appThemeChanger(theme: String) {
        setToolBarColor(ConfigChain(this).load(theme).getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR)
            .getColor(AppTheme.BACKGROUNDCOLOR))
    }
}
