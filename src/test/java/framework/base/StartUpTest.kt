/*
 * Tests the start-up from SplashActivity through IntroActivity's steps to the main screen, against
 * the stub server. IntroActivity shows one fragment per step in R.id.root_layout. The test reads
 * that fragment after waiting on the preferences the start-up calls write, after moving the clock
 * past the splash delay, and after tapping buttons. It also answers the permission request the way
 * the system would. Two more tests close the splash at once or decline the terms, and check that
 * nothing further starts and no Rx error surfaces.
 */
package framework.base

import android.Manifest
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import framework.base.bottombar.BottomNavigationBar
import framework.base.fragment.PermissionFragment
import framework.base.fragment.StartFragment
import framework.base.fragment.TabFragment
import framework.base.fragment.TermsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class StartUpTest {

    /** J1 (and issue 4): Splash -> Intro (splash screen, terms, permissions) -> MainActivity with the configured tabs and side menu. */
    @Test
    fun splashRunsTheSequenceToTheTabBarMainWithItsTabsAndSideMenu() {
        val introIntent = AppDriver.bootstrap()
        val prefs = PreferenceManager.getDefaultSharedPreferences(AppDriver.app)
        // A saved username and password make the start-up log in, which is what stores user_id
        // below.
        prefs.edit().putString("username", "demo@appservice.example").putString("password", "demo1234").apply()
        // The controller is kept so the intro can be destroyed later and its location request
        // checked.
        val introController = Robolectric.buildActivity(IntroActivity::class.java, introIntent).setup()
        val intro = introController.get()
        fun shown() = intro.supportFragmentManager.findFragmentById(R.id.root_layout)
        assertTrue(shown() is StartFragment)

        // register, hello with its payload flags, login of the saved user, token, alldata and the prefetch of every RemoteContent
        AppDriver.waitFor("start-up calls") {
            // Polls until every start-up call has stored its result; the order in which the calls
            // finish does not matter.
            listOf("app_id", "ShowCountdown", "user_id", "fotostream_content", "news_content", "more_content").all { prefs.contains(it) }
        }
        assertEquals("fans,premium", prefs.getString("user_group", ""))
        assertTrue(prefs.getBoolean("voting_choices_load", false))
        // The more URL is stored with its placeholders still unresolved.
        assertEquals("{DownloadBase}/{realm}/content/more.json", prefs.getString("more_url", ""))
        // Still the start screen until the splash page's delay has passed on the looper clock.
        assertTrue(shown() is StartFragment)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)  // SplashPageAdDelay
        assertTrue(shown() is TermsFragment)
        assertTrue(AppDriver.texts(intro).any { it.startsWith("Nutzungsbedingungen") })

        // Accepting moves to the permission step, which asks for both permissions in one request.
        AppDriver.tap(intro.window.decorView, "Akzeptieren")
        assertTrue(shown() is PermissionFragment)
        val request = shadowOf(intro).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Grants in the shadow first, then delivers the result, so later permission checks agree
        // with the granted result.
        shadowOf(AppDriver.app).grantPermissions(*request.requestedPermissions)
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        AppDriver.idle()

        val main = AppDriver.launch(AppDriver.nextStarted()!!) as MainActivity
        // Intro finishes itself once it has started the main screen.
        assertTrue(intro.isFinishing)
        // the finished intro ends its location updates; the main screen has its own
        introController.pause().stop().destroy()
        // Exactly one request remains: the main screen's own.
        assertEquals(1, AppDriver.networkLocationRequests().size)
        AppDriver.waitFor("first tab") { main.supportFragmentManager.findFragmentById(R.id.root_layout) is TabFragment }
        // Ten labels in the configured order; no entry is hidden for this session.
        assertEquals(listOf("Neuigkeiten", "Momente", "Archiv", "Kamera", "Termine", "Erinnerungen", "Noten", "Teams", "MVP", "Einstellungen"),
                AppDriver.texts(main.findViewById<BottomNavigationBar>(R.id.bottomBar)))
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        // The tab-bar main lists the separate terms and privacy entries after the imprint.
        assertEquals(listOf("Mehr", "Mein Konto", "Momente in der Nähe", "Mitteilungen", "Meine Erinnerungen", "App empfehlen",
                "Benachrichtigungen", "Login", "Eigene Momente", "Einstellungen", "Impressum", "Nutzungsbedingungen", "Datenschutz"),
                (0 until menu.size()).map { menu.getItem(it).title.toString() })
        // the countdown banner from the hello payload
        assertEquals(View.VISIBLE, main.findViewById<LinearLayout>(R.id.linearLayoutCountdown).visibility)
        assertEquals("Bis zum Saisonfinale", main.findViewById<TextView>(R.id.textViewCountDownInfo).text.toString())
        // The day count depends on the current date, so only a length of at least two characters
        // is checked.
        assertTrue(main.findViewById<TextView>(R.id.textViewDayCount).text.length >= 2)
    }

    /** A splash left at once (back) drops its register call: its answer reaches no closed screen. */
    @Test
    fun splashLeftAtOnce_itsAnswerRunsNothing() {
        val introIntent = AppDriver.bootstrap()
        // Created and destroyed before its register call can answer, so the answer arrives after
        // the screen is gone.
        Robolectric.buildActivity(IntroActivity::class.java, introIntent).create().start().stop().destroy()
        // A real wait lets the stub server answer on its background thread; idle then runs any
        // posted work and fails if an Rx chain reported an error.
        Thread.sleep(1000)
        AppDriver.idle()
    }

    /** TermsAccept: declining ends the start-up. */
    @Test
    fun decliningTheTermsEndsTheStart() {
        val introIntent = AppDriver.bootstrap()
        // The sequence has no splash, so the terms screen is the first step shown.
        AppDriver.editConfig { (it["StartUp"] as HashMap<String, Any>)["Sequences"] = arrayListOf("TermsAccept", "MainWithTabBar") }
        val intro = AppDriver.launch(introIntent)
        // Declining must finish Intro without starting the next entry.
        AppDriver.tap(intro.window.decorView, "Ablehnen")
        assertTrue(intro.isFinishing)
        assertEquals(null, AppDriver.nextStarted())
    }
}
