/*
 * Checks the calendar tab from the tab-bar main screen: events from the config's ICS grouped under
 * month headers, the header colours, how many rows recurring events give, and the details screen
 * with its tabs, link and calendar intent. The JVM's default time zone is moved off UTC for the
 * test and restored after it, so local times and date formats are exercised.
 */
package framework.base.fragment

import android.content.Intent
import android.graphics.Color
import android.provider.CalendarContract
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import framework.base.AppDriver
import framework.base.CalendarDetailsActivity
import framework.base.R
import framework.base.adapter.CalendarAdapter
import framework.base.bottombar.BottomNavigationBar
import framework.base.launchMain
import framework.base.rows
import framework.base.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CalendarFragmentTest {
    /**
     * Captured when the test instance is built, before the test changes the default zone.
     */
    private val zone = TimeZone.getDefault()

    /**
     * The default zone is global to the JVM, so it is put back after each test to keep it from
     * affecting later tests.
     */
    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** J20: the "Termine" tab lists the config's ICS by month; an event opens its details with INFO, MAP, link and calendar. */
    @Test
    fun calendarTabListsTheEventsByMonthAndOpensTheirDetails() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))  // a device off UTC
        val main = AppDriver.launchMain("MainWithTabBar")
        AppDriver.tap(main.findViewById<BottomNavigationBar>(R.id.bottomBar), "Termine")
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewCalendar)
        // The list gets its adapter only once the ICS is read, so the test waits for it.
        AppDriver.waitFor("calendar") { list.adapter != null }

        val rows = AppDriver.rows(list)
        // Parses a compact year-month-day string into a Date in the default zone.
        val day = { d: String -> SimpleDateFormat("yyyyMMdd", Locale.US).parse(d)!! }
        // Header rows are the rows with exactly one text; they use the default locale's month
        // names, so the expected strings are built the same way.
        assertEquals(listOf("20300601", "20300701", "20300801", "20300901").map { SimpleDateFormat("MMMM yyyy").format(day(it)) },
            rows.filter { it.size == 1 }.map { it[0] })
        // the month headers in the theme's SectionHeader colours: black on light grey
        val adapter = list.adapter as CalendarAdapter
        // Position 0 is the first month header, bound into a fresh holder to read its colours.
        val header = adapter.createViewHolder(list, adapter.getItemViewType(0)).also { adapter.bindViewHolder(it, 0) }.itemView
        assertEquals(Color.BLACK, header.findViewById<TextView>(R.id.textViewCalendarHeader).currentTextColor)
        // The first event row: weekday and date in the default locale, time range, title, place.
        assertEquals(listOf(SimpleDateFormat("EE, dd.MM.").format(day("20300601")), "18:00 - 21:00 Uhr", "Saisonfinale", "Stadthalle, Hauptstraße 1"), rows[1])
        // the three days of the camp, five days of trial training, six Tuesday/Thursday meetings; the 2019 event is past
        assertEquals(listOf(1, 3, 5, 6, 0), listOf("Saisonfinale", "Sommercamp", "Probetraining", "Fantreff", "Saisonauftakt 2019")
            .map { s -> rows.count { it.contains(s) } })

        // Taps the row with this text, and the details screen is started for it.
        AppDriver.tap(list, "Saisonfinale")
        val open = AppDriver.nextStarted()!!
        assertEquals(CalendarDetailsActivity::class.java.name, open.component!!.className)
        val details = AppDriver.launch(open) as FragmentActivity
        AppDriver.idle()
        assertEquals("Saisonfinale", details.findViewById<TextView>(R.id.textViewTitle).text.toString())
        // Only the end is compared, since the weekday that begins the text depends on the locale.
        assertTrue(details.findViewById<TextView>(R.id.textViewDate).text.endsWith("01.06. 18:00-21:00 h"))
        assertEquals("Stadthalle, Hauptstraße 1", details.findViewById<TextView>(R.id.textViewLocation).text.toString())
        val tabs = details.findViewById<TabLayout>(R.id.tabLayout)
        // The details screen has exactly two tabs, in this order.
        assertEquals(listOf("INFO", "MAP"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertTrue(AppDriver.texts(details).contains("Das letzte Spiel der Saison mit Siegerehrung."))
        // Both the info text and the map pages are added as fragments.
        assertTrue(details.supportFragmentManager.fragments.map { it.javaClass }.containsAll(listOf(TextFragment::class.java, MapViewFragment::class.java)))

        // The link button opens the event's page in the app's web view.
        AppDriver.click(details.findViewById<Button>(R.id.buttonUrl))
        val web = AppDriver.nextStarted()!!
        assertEquals(WebViewFragment::class.java, web.getSerializableExtra("fragment"))
        assertEquals("https://apps.appservice.example/demo/web/page.html", web.getStringExtra("data"))

        // The calendar button starts an ACTION_EDIT intent carrying the title and the start.
        AppDriver.click(details.findViewById<Button>(R.id.buttonCalendar))
        val add = AppDriver.nextStarted()!!
        assertEquals(Intent.ACTION_EDIT, add.action)
        assertEquals("Saisonfinale", add.getStringExtra(CalendarContract.Events.TITLE))
        // The expected start is parsed in the zone set at the top of the test, so the epoch
        // milliseconds match the event's local start time.
        assertEquals(SimpleDateFormat("yyyyMMdd HH:mm", Locale.US).parse("20300601 18:00")!!.time,
            add.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
    }
}
