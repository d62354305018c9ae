/*
 * Tests the tab-bar main screen through AppDriver. Each test boots the stub server and splash, and
 * rewrites the stored config's StartUp sequence or its MainViewTabBar tab list. It then launches
 * the resulting MainActivity and taps labels on the BottomNavigationBar. The shown screen is read
 * back as the fragment in R.id.root_layout, toasts through ShadowToast, and started intents
 * through AppDriver.nextStarted, which takes one queued intent per call. Preferences written by
 * the start-up (fotostream_content, news_content, username) steer the camera tab's gate, so tests
 * change them between taps. Two tests close the screen or switch tabs while a load is still
 * pending, then wait on MainActivity.disposable.
 */
package framework.base

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.preference.PreferenceManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import framework.base.bottombar.BottomNavigationBar
import framework.base.fragment.FragmentNotFoundErrorFragment
import framework.base.fragment.ReminderFragment
import framework.base.fragment.SettingsFragment
import framework.base.fragment.TabFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The fragment now in the content container; its type tells which tab's screen is shown.
     */
    private fun content(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.root_layout)

    /**
     * Searches only within the bottom bar, so a toolbar or menu view with the same text is never
     * hit; AppDriver.tap climbs from the label to its clickable ancestor.
     */
    private fun tapTab(main: MainActivity, label: String) = AppDriver.tap(main.findViewById<BottomNavigationBar>(R.id.bottomBar), label)

    /**
     * The stored tab entries, each a map with keys such as IconText and ViewType; list order is
     * bar order, so tests insert, append or swap entries before launch.
     */
    private fun tabs(map: HashMap<String, Any>) = (map["MainViewTabBar"] as HashMap<String, Any>)["Configuration"] as ArrayList<Any>

    /** J2: themed toolbar and bar, each tab opens its screen, the camera tab's stream and login gate. */
    @Test
    fun tabBarMainOpensEachTabsScreenAndGatesTheCamera() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(AppDriver.app)
        // Bootstraps by hand instead of using launchMain so the camera's LoginRestricted flag goes
        // into the same config edit as the sequence.
        val introIntent = AppDriver.bootstrap()
        AppDriver.editConfig {
            (it["StartUp"] as HashMap<String, Any>)["Sequences"] = arrayListOf("SplashScreen", "MainWithTabBar")
            (it["Camera"] as HashMap<String, Any>)["LoginRestricted"] = "true"
        }
        AppDriver.launch(introIntent)
        // Without fotostream_content the camera tab would later show the no-streams toast rather
        // than the login gate, so both contents must be stored first.
        AppDriver.waitFor("photo streams and content") { prefs.contains("fotostream_content") && prefs.contains("news_content") }
        // Moves the looper clock past the splash page's delay so Intro starts the main screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val main = AppDriver.launch(AppDriver.nextStarted()!!) as MainActivity
        // The first tab's TabFragment appears only once its load has answered.
        AppDriver.waitFor("news") { content(main) is TabFragment }

        // The configured primary color: the toolbar and the selected tab's label use it, while an
        // unselected label shows the grey checked below.
        val primary = Color.rgb(0, 90, 160)
        assertEquals(primary, (main.findViewById<Toolbar>(R.id.toolbar).background as ColorDrawable).color)
        val bar = main.findViewById<BottomNavigationBar>(R.id.bottomBar)
        assertEquals(primary, (AppDriver.viewWithText(bar, "Neuigkeiten") as TextView).currentTextColor)
        assertEquals(Color.rgb(117, 117, 117), (AppDriver.viewWithText(bar, "Einstellungen") as TextView).currentTextColor)

        // After this tap the Einstellungen label takes the primary color, so the selection follows
        // the tap.
        tapTab(main, "Einstellungen")
        assertTrue(content(main) is SettingsFragment)
        assertEquals(primary, (AppDriver.viewWithText(bar, "Einstellungen") as TextView).currentTextColor)
        tapTab(main, "Erinnerungen")
        assertTrue(content(main) is ReminderFragment)
        tapTab(main, "Neuigkeiten")
        assertTrue(content(main) is TabFragment)

        // camera tab: a stream lies in the fences, but the camera is login restricted
        tapTab(main, "Kamera")
        // With no stored username the login-restricted camera only toasts and starts nothing.
        assertEquals("Bitte loggen Sie sich ein, um die Kamera verwenden zu können.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, AppDriver.nextStarted())
        // A stored username is what lets the gate pass on the next tap.
        prefs.edit().putString("username", "demo@appservice.example").apply()
        tapTab(main, "Kamera")
        // The camera tab starts CameraActivity instead of switching content, and it stores the id
        // of the stream it chose from the prefetched content.
        assertEquals(CameraActivity::class.java.name, AppDriver.nextStarted()!!.component!!.className)
        assertEquals("s-ad", prefs.getString("image_stream_id", ""))
        // The tab shown before the camera tap stays in the container.
        assertTrue(content(main) is TabFragment)
        // without photo streams no picture can be taken
        prefs.edit().remove("fotostream_content").apply()
        tapTab(main, "Kamera")
        assertEquals("Derzeit sind keine Aufnahmen möglich.", ShadowToast.getTextOfLatestToast())
    }

    /** A tab with Visibility is shown only for a QRCodeCamera user group; the tabs after it still open their own screens. */
    @Test
    fun hiddenTabKeepsTapsOnTheTabsShown() {
        // Put first, so every shown tab sits one place earlier in the bar than its index in the
        // config; the tap below checks that a label still opens its own screen.
        val scanner = hashMapOf("IconImage" to "ic_block_24dp", "IconText" to "Scanner", "ViewType" to "QRCodeScanner", "Visibility" to "QRCodeCamera")
        val main = AppDriver.launchMain("MainWithTabBar") { tabs(it).add(0, scanner) } as MainActivity
        val bar = main.findViewById<BottomNavigationBar>(R.id.bottomBar)
        assertFalse(AppDriver.texts(bar).contains("Scanner"))
        // Waits for the first shown tab's load so its answer cannot replace the settings screen
        // tapped next.
        AppDriver.waitFor("first shown tab's content") { content(main) is TabFragment }
        tapTab(main, "Einstellungen")
        assertTrue(content(main) is SettingsFragment)
    }

    /** A tab whose ViewType the app does not know opens the not-found screen. */
    @Test
    fun unknownViewTypeShowsTheNotFoundScreen() {
        // Appended last, so it becomes the bar's last label; no screen is known for this ViewType.
        val weather = hashMapOf("IconImage" to "ic_block_24dp", "IconText" to "Wetter", "ViewType" to "Weather")
        val main = AppDriver.launchMain("MainWithTabBar") { tabs(it).add(weather) } as MainActivity
        tapTab(main, "Wetter")
        assertTrue(content(main) is FragmentNotFoundErrorFragment)
    }

    /** Closed while its first tab loads: the load and the location updates end with the screen. */
    @Test
    fun closedWhileItsFirstTabLoadsEndsTheLoadAndTheLocationUpdates() {
        AppDriver.bootstrap()
        // With fine location granted, creating MainActivity registers one network location request
        // in the shadow LocationManager.
        shadowOf(AppDriver.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Only create runs, so the first tab's load is still pending when destroy is called.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        assertEquals(1, AppDriver.networkLocationRequests().size)
        controller.destroy()
        // Polls until the pending load's disposable reports disposed; the idle inside waitFor also
        // fails the test if a dropped answer reached an Rx error.
        AppDriver.waitFor("the news load to end") { controller.get().disposable!!.isDisposed }
        // The request registered at create is gone after destroy.
        assertTrue(AppDriver.networkLocationRequests().isEmpty())
    }

    /** A tab tapped while another tab's content still loads stays shown when that load answers. */
    @Test
    fun tabTappedWhileTheNewsLoadStaysShown() {
        // Einstellungen first, Neuigkeiten last
        val main = AppDriver.launchMain("MainWithTabBar") { java.util.Collections.swap(tabs(it), 0, 9) } as MainActivity
        // Starts the news load; Einstellungen is tapped before that load answers.
        tapTab(main, "Neuigkeiten")
        tapTab(main, "Einstellungen")
        // Once the news load has ended, the settings screen must still be shown, so the late
        // answer did not replace it.
        AppDriver.waitFor("the news load to end") { main.disposable!!.isDisposed }
        assertTrue(content(main) is SettingsFragment)
    }
}
