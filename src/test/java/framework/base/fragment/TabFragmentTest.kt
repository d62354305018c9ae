/*
 * Adds a ContentHub tab to the MainWithTabBar config, pointed by its payload key at a
 * RemoteContent url on the stub server. The first test checks the page tabs, the toolbar colour
 * per page, and the "hub_timestamp" cache in the default preferences across tab switches. The
 * second test deletes the stub file first so that the load fails, then publishes the file and uses
 * the retry button.
 */
package framework.base.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.preference.PreferenceManager
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import framework.base.AppDriver
import framework.base.MainActivity
import framework.base.R
import framework.base.bottombar.BottomNavigationBar
import framework.base.launchMain
import framework.base.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The suppression covers the casts of the config's untyped maps and lists in launchWithHub.
 */
@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class TabFragmentTest {

    /** Adds a first ContentHub tab "Hub" for payload [key], whose RemoteContent url is [url]. */
    private fun launchWithHub(key: String, url: String) = AppDriver.launchMain("MainWithTabBar") {
        ((it["MainViewTabBar"] as HashMap<String, Any>)["Configuration"] as ArrayList<Any>)
                .add(0, hashMapOf("IconImage" to "ic_home_black_24dp", "IconText" to "Hub", "ViewType" to "ContentHub", "Payload" to key))
        (it["RemoteContent"] as ArrayList<Any>).add(hashMapOf("Key" to key, "Url" to url))
    } as MainActivity

    private fun tabTitles(main: MainActivity): List<String> {
        // Returns an empty list while no TabLayout exists, so waitFor can poll it before the hub
        // pages are built.
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout) ?: return emptyList()
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /**
     * Reads the toolbar's solid background colour, which is compared against each page's theme.
     */
    private fun toolbarColor(main: MainActivity) = (main.findViewById<Toolbar>(R.id.toolbar).background as ColorDrawable).color

    private fun tapTab(main: MainActivity, label: String) = AppDriver.tap(main.findViewById<BottomNavigationBar>(R.id.bottomBar), label)

    /** J5: the hub's content comes from the stub by payload, one page per item with its label, each page's theme; cached 3 minutes. */
    @Test
    fun contentHubPagesItsItemsWithTheirThemesAndCachesThreeMinutes() {
        val main = launchWithHub("hub", "{DownloadBase}/{Realm}/content/hub/themes.json")
        AppDriver.waitFor("hub pages") { tabTitles(main) == listOf("Verein", "Finale") }
        // The first page's theme colours the toolbar; moving to page 1 must repaint it in that
        // page's colour.
        assertEquals(Color.rgb(0, 90, 160), toolbarColor(main))
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        AppDriver.idle()
        assertEquals(Color.rgb(183, 28, 28), toolbarColor(main))

        val prefs = PreferenceManager.getDefaultSharedPreferences(main)
        // The stored load time is kept to tell a reopen served from cache apart from a reload.
        val loaded = prefs.getLong("hub_timestamp", 0)
        tapTab(main, "Einstellungen")
        tapTab(main, "Hub")
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.root_layout) is TabFragment)
        // Leaving and returning within the three minutes must leave the timestamp unchanged, which
        // shows that no reload took place.
        assertEquals(loaded, prefs.getLong("hub_timestamp", 0))

        // Backdating the load by 240,000 ms puts it past the 3-minute limit, so the next return to
        // Hub must reload and store a later time.
        prefs.edit().putLong("hub_timestamp", System.currentTimeMillis() - 4 * 60 * 1000).apply()
        tapTab(main, "Einstellungen")
        tapTab(main, "Hub")
        AppDriver.waitFor("reload") { prefs.getLong("hub_timestamp", 0) > loaded }
        AppDriver.waitFor("reloaded pages") { tabTitles(main) == listOf("Verein", "Finale") }
    }

    /** A content load that fails with nothing cached shows the error with retry; retry loads it once it is there. */
    @Test
    fun failedContentLoadShowsRetryAndRetryLoads() {
        // The stub serves files from a www tree under stub.state; deleting late.json makes the
        // first load fail with nothing cached.
        val published = File(System.getProperty("stub.state", "target/stub-server"), "www/apps.appservice.example/demo/content/hub/late.json")
        published.delete()
        try {
            val main = launchWithHub("late", "{DownloadBase}/{realm}/content/hub/late.json")
            AppDriver.waitFor("error") { AppDriver.texts(main).contains("Daten konnten nicht geladen werden.") }
            // On failure the root layout holds EmptyFragment instead of TabFragment.
            assertTrue(main.supportFragmentManager.findFragmentById(R.id.root_layout) is EmptyFragment)

            published.parentFile.mkdirs()
            // Copying the themes file into place publishes content before the retry, so the same
            // two page titles are expected.
            File("stubs/server/data/www/apps.appservice.example/demo/content/hub/themes.json").copyTo(published)
            AppDriver.tap(main.window.decorView, "Erneut versuchen")
            AppDriver.waitFor("loaded pages") { tabTitles(main) == listOf("Verein", "Finale") }
        } finally {
            // The copy is removed in finally, so later runs start again with the load failing.
            published.delete()
        }
    }
}
