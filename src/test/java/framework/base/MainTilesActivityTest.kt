/*
 * Tests the tile main screen, which launchMain reaches with a sequence that holds only
 * MainWithTiles. The test taps tiles in the grid one after another. Each tap starts an intent, and
 * launching that intent gives a FragmentActivity whose R.id.fragment holds the tile's screen. The
 * grid activity stays alive while the detail screens are launched, so one test can check several
 * tiles. A second test checks that the tile main gives up its network location request during the
 * pause, stop and destroy calls.
 */
package framework.base

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import framework.base.fragment.CalendarFragment
import framework.base.fragment.FragmentNotFoundErrorFragment
import framework.base.fragment.TabFragment
import framework.base.view.CustomToolbarComplex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainTilesActivityTest {

    /** J4: a config whose sequence ends with MainWithTiles shows the themed tile grid; tiles open their screens in DetailActivity. */
    @Test
    fun tileMainOpensEachTilesScreenInDetail() {
        // With MainWithTiles as the only entry, Intro starts the tile main directly.
        val tiles = AppDriver.launchMain("MainWithTiles")
        assertTrue(tiles is MainTilesActivity)
        val grid = tiles.findViewById<RecyclerView>(R.id.recyclerViewMainTiles)
        // Two columns; the next line checks one tile per configured entry, ten in this config.
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(10, grid.adapter!!.itemCount)
        val title = AppDriver.viewWithText(grid, "Neuigkeiten") as TextView
        assertEquals(Color.WHITE, title.currentTextColor)
        // The tile's background belongs to the title's parent: a GradientDrawable filled with the
        // same primary color the tab bar uses.
        assertEquals(Color.rgb(0, 90, 160), ((title.parent as android.view.View).background as GradientDrawable).color!!.defaultColor)

        AppDriver.tap(grid, "Neuigkeiten")
        // Tapping a tile starts an intent instead of replacing content; launching that intent
        // shows the tile's screen.
        val news = AppDriver.launch(AppDriver.nextStarted()!!) as FragmentActivity
        assertTrue(news.supportFragmentManager.findFragmentById(R.id.fragment) is TabFragment)
        assertEquals("Neuigkeiten", news.findViewById<CustomToolbarComplex>(R.id.toolbarCustom).textViewTitle.text.toString())
        // The news pages come from the stub server, so the wait polls until ten tabs exist; the
        // safe call covers a lookup that finds no TabLayout yet.
        AppDriver.waitFor("news pages") { news.findViewById<TabLayout>(R.id.tabLayout)?.tabCount == 10 }
        assertEquals("Aktuell", news.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.text)

        AppDriver.tap(grid, "Termine")
        val calendar = AppDriver.launch(AppDriver.nextStarted()!!) as FragmentActivity
        // One more idle lets the detail activity commit its fragment before the check.
        AppDriver.idle()
        assertTrue(calendar.supportFragmentManager.findFragmentById(R.id.fragment) is CalendarFragment)

        // the "Camera" ViewType has no tile screen
        AppDriver.tap(grid, "Kamera")
        // The detail activity still starts for an unmapped ViewType and shows the not-found
        // fragment in place of a screen.
        val unknown = AppDriver.launch(AppDriver.nextStarted()!!) as FragmentActivity
        AppDriver.idle()
        assertTrue(unknown.supportFragmentManager.findFragmentById(R.id.fragment) is FragmentNotFoundErrorFragment)

        // camera button: no photo streams loaded, so no picture can be taken
        tiles.findViewById<FloatingActionButton>(R.id.fab).performClick()
        assertEquals("Derzeit sind keine Aufnahmen möglich.", ShadowToast.getTextOfLatestToast())
    }

    /** The tile main's location updates end when it is closed. */
    @Test
    fun closedTileMainEndsItsLocationUpdates() {
        AppDriver.bootstrap()
        shadowOf(AppDriver.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // setup runs the activity through resume, so the close below calls pause and stop before
        // destroy, in the order of a real close.
        val controller = Robolectric.buildActivity(MainTilesActivity::class.java).setup()
        // Exactly one network request, as the permission was granted before setup.
        assertEquals(1, AppDriver.networkLocationRequests().size)
        controller.pause().stop().destroy()
        // Unlike the tab-bar main's check, no wait is used: the request is gone as soon as the
        // lifecycle calls return.
        assertTrue(AppDriver.networkLocationRequests().isEmpty())
    }
}
