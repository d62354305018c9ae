package framework.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.pageadapter.FotoViewPageAdapter
import framework.base.rest.Model

/**
 * One photo stream (extra "data" = ServerStream): its name in the toolbar and one page per tab of the config's
 * StreamsDetails.AvailableTabs (MOMENTS: the media grid, MAP: the stream's place).
 */
class FotoStreamDetailsActivity : AppCompatActivity(), FragmentInteractionListener {

    override fun appThemeChanger(theme: String) {
        applyTheme(theme)
    }

    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        if (action == Constant.CANCEL) finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_foto_stream_details)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        applyTheme(ConfigChain.APPTHEME)

        val serverStream = intent.extras!!.get("data") as Model.ServerStream
        supportActionBar?.title = serverStream.streamName

        // The tabs the config names, in its order; without the key only the media grid is shown.
        @Suppress("UNCHECKED_CAST")
        val tabs = ArrayList(ConfigChain(this).load(ConfigChain.APPCONFIG).getMap("StreamsDetails")
            .mMap["AvailableTabs"] as? List<String> ?: listOf("MOMENTS"))
        findViewById<ViewPager>(R.id.viewPager).adapter = FotoViewPageAdapter(supportFragmentManager, tabs, serverStream)

        // The tab strip shows only when there is more than one page.
        if (tabs.size > 1) {
            val theme = ConfigChain(this).load(ConfigChain.APPTHEME)
            val foregroundColor = theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL).getColor(AppTheme.FOREGROUNDCOLOR)
            val backgroundColor = theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL).getColor(AppTheme.BACKGROUNDCOLOR)
            val borderColor = theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL).getColor(AppTheme.BORDERCOLOR)
            val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
            tabLayout.setBackgroundColor(backgroundColor)
            tabLayout.setTabTextColors(foregroundColor, foregroundColor)
            tabLayout.setSelectedTabIndicatorColor(borderColor)
            tabLayout.setupWithViewPager(findViewById(R.id.viewPager))
            tabLayout.visibility = View.VISIBLE
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun applyTheme(theme: String) {
        val primaryColor = ConfigChain(this).load(theme).getMap(AppTheme.THEMEDEFAULTS).getColor(AppTheme.PRIMARYCOLOR)
        setBackgroundColor(findViewById<Toolbar>(R.id.toolbar), primaryColor)
        setStatusBarBackgroundColor(window, primaryColor)
        setNavigationBarBackgroundColor(window, primaryColor)
    }
}
