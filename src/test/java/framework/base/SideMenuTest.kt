/*
 * Tests the side menu of both main screens. The menu is opened as a finger would open it, with the
 * toolbar's left button. The test then taps an entry's label and launches the intent that entry
 * starts. settle moves the looper clock and calls computeScroll so the drawer's slide reaches its
 * end. tapMenu settles before opening, after opening and after every scroll, because an entry can
 * be found by its text only once the menu's RecyclerView has laid out its row. detail launches an
 * entry's intent and idles once so its fragment is attached before any assertion.
 */
package framework.base

import android.app.Activity
import android.content.Intent
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import framework.base.fragment.TabFragment
import framework.base.fragment.TermsViewFragment
import framework.base.view.CustomToolbarComplex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class SideMenuTest {

    /** Lets a drawer slide run to its end: Robolectric draws no frames here, so the frame that ends it is called directly. */
    private fun settle(drawer: DrawerLayout) {
        // One second on the looper clock covers the slide's animation.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        drawer.computeScroll()
        // Runs what the end of the slide posted, and fails on any error the app's Rx chains
        // reported.
        AppDriver.idle()
    }

    /** Opens the side menu with the toolbar's menu button, taps the entry [title] and returns the intent it starts. */
    private fun tapMenu(activity: Activity, title: String): Intent {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Settles any slide still running from an earlier call before the button is pressed.
        settle(drawer)
        activity.findViewById<CustomToolbarComplex>(R.id.toolbarCustomComplex).imageButtonLeft.performClick()
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)
        // The NavigationView's first child is the RecyclerView that holds the entries.
        val list = nav.getChildAt(0) as RecyclerView
        // Starts from the top each time, since an earlier call may have left the list scrolled to
        // its end.
        list.scrollToPosition(0)
        settle(drawer)
        if (AppDriver.viewWithText(nav, title) == null) {  // further down: scroll the menu
            // Jumping to the last row lays out the lower entries, such as the legal texts.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            settle(drawer)
        }
        AppDriver.tap(nav, title)
        return AppDriver.nextStarted() ?: throw AssertionError("\"$title\" started nothing")
    }

    private fun detail(intent: Intent): FragmentActivity {
        val detail = AppDriver.launch(intent) as FragmentActivity
        AppDriver.idle()
        return detail
    }

    /** J3: the tab-bar main's side menu opens from the toolbar; configured views, share entry and legal texts open. */
    @Test
    fun sideMenuOpensItsViewsAndLegalTexts() {
        val main = AppDriver.launchMain("MainWithTabBar")

        val imprint = detail(tapMenu(main, "Impressum"))
        assertTrue(imprint.supportFragmentManager.findFragmentById(R.id.fragment) is TermsViewFragment)
        assertEquals("Impressum", imprint.findViewById<CustomToolbarComplex>(R.id.toolbarCustom).textViewTitle.text.toString())
        // The imprint body starts with its heading and a line break, which sets it apart from the
        // toolbar title that only equals the heading.
        assertTrue(AppDriver.texts(imprint).any { it.startsWith("Impressum\n") })

        val moreIntent = tapMenu(main, "Mehr")
        Robolectric.buildActivity(DetailActivity::class.java, moreIntent).setup().pause().stop().destroy()   // left before its content answers
        // A second DetailActivity built from the same intent must still load the content after the
        // first one was destroyed mid-load.
        val more = detail(moreIntent)
        // The more content arrives from the stub server, so the wait polls for a known line of its
        // text.
        AppDriver.waitFor("more content") { AppDriver.texts(more).any { it.contains("Vorteile im Fanshop") } }
        assertTrue(more.supportFragmentManager.findFragmentById(R.id.fragment) is TabFragment)

        val share = tapMenu(main, "App empfehlen")
        // The share entry starts a chooser that wraps the send intent; the inner intent's
        // EXTRA_TEXT holds the message and the store link.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val text = (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("Probier diese App aus:") && text.contains("https://play.google.com/store/apps/details?id=framework.base"))
    }

    /** J3 on the tile main, with the compact legal entry: it opens the imprint. */
    @Test
    fun tileMainsCompactLegalEntryOpensTheImprint() {
        val tiles = AppDriver.launchMain("MainWithTiles") {
            // Compact legal view on and separate views off: the menu then ends with a single
            // Impressum entry, without the terms and privacy entries the tab-bar main lists.
            val sideMenu = it["SideMenu"] as HashMap<String, Any>
            sideMenu["DisplayCompactLegalView"] = "true"
            sideMenu["DisplaySeperatedLegalViews"] = "false"
        }
        val menu = tiles.findViewById<NavigationView>(R.id.nav_view).menu
        assertEquals(listOf("Mehr", "Mein Konto", "Momente in der Nähe", "Mitteilungen", "Meine Erinnerungen", "App empfehlen", "Benachrichtigungen", "Login", "Eigene Momente",
                "Einstellungen", "Impressum"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        val imprint = detail(tapMenu(tiles, "Impressum"))
        assertTrue(imprint.supportFragmentManager.findFragmentById(R.id.fragment) is TermsViewFragment)
        assertTrue(AppDriver.texts(imprint).any { it.startsWith("Impressum\n") })
    }
}
