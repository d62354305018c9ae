/*
 * Drives the app from splash to the side menu's notifications screen through AppDriver and checks
 * the rows listed for the default realm. It then switches the config's realm and relaunches the
 * same intent, expecting a snackbar and a list with no adapter.
 */
package framework.base.fragment

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import framework.base.AppDriver
import framework.base.DetailActivity
import framework.base.R
import framework.base.launchMainAfterSplash
import framework.base.rows
import framework.base.snackbarTexts
import framework.base.tapSideMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationFragmentTest {

    /** J21: the side menu's notifications list the realm's messages for the locale, newest first; an empty list says so. */
    @Test
    fun notificationsListTheRealmsMessagesAndSayWhenThereAreNone() {
        val main = AppDriver.launchMainAfterSplash()
        val open = AppDriver.tapSideMenu(main, "Benachrichtigungen")
        // a list left before it arrives runs nothing on the closed screen
        Robolectric.buildActivity(DetailActivity::class.java, open).create().start().stop().destroy()
        // The sleep and idle give the request started by the destroyed screen time to answer and
        // its callbacks time to run before the next launch.
        Thread.sleep(500)
        AppDriver.idle()
        // The intent the side menu produced is launched again and kept open this time, so the list
        // can load.
        val screen = AppDriver.launch(open) as FragmentActivity
        val list = screen.findViewById<RecyclerView>(R.id.recyclerViewNotification)
        // The adapter is set only once the notifications have arrived, so waiting for it means the
        // rows are filled before they are read.
        AppDriver.waitFor("notifications") { list.adapter != null }
        // Only each row's last cell, the message, is compared, so these three texts must appear in
        // this order on screen.
        assertEquals(listOf("Neue Gutscheine im Bereich Infos.", "Heute Abend: Fotostream zum Heimspiel – lade deine Bilder hoch!",
            "Der Spielplan für die Rückrunde ist online."), AppDriver.rows(list).map { it.last() })
        assertTrue(AppDriver.rows(list).all { it.size == 2 })  // date and message

        // Only the realm changes between the two screens; the intent is the same.
        AppDriver.editConfig { it["realm"] = "quiet" }  // a realm without notifications
        val empty = AppDriver.launch(open) as FragmentActivity
        AppDriver.waitFor("empty message") { AppDriver.snackbarTexts(empty).contains("Keine Benachrichtigungen vorhanden.") }
        // An empty answer leaves the adapter unset rather than giving it an empty list.
        assertEquals(null, empty.findViewById<RecyclerView>(R.id.recyclerViewNotification).adapter)
    }
}
