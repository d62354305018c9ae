/*
 * Checks reminders from end to end. A reminder is added from the news page, and its alarm time is
 * read from the shadow AlarmManager. The Erinnerungen tab lists it and reopens its content,
 * AlarmReceiver turns the alarm into a notification, and DeviceBootReceiver schedules it again
 * after the alarm is cancelled. A second test writes reminders straight into the "reminder"
 * preference as Gson JSON. It then checks their order and how past entries are drawn or hidden.
 */
package framework.base.fragment

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import framework.base.AppDriver
import framework.base.MainActivity
import framework.base.R
import framework.base.SplashActivity
import framework.base.bottombar.BottomNavigationBar
import framework.base.launchMain
import framework.base.launchMainAfterSplash
import framework.base.model.ReminderData
import framework.base.rows
import framework.base.tap
import framework.helper.AlarmReceiver
import framework.helper.DeviceBootReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The suppression covers the unchecked cast of the config's RemindersList map in the second test.
 */
@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class ReminderFragmentTest {
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(AppDriver.app)
    /**
     * A getter over the shadow of the system AlarmManager, so each read sees the alarms scheduled
     * at that moment.
     */
    private val alarms get() = shadowOf(AppDriver.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /**
     * The pattern has no zone field, so the UTC setting decides the instant; the non-null
     * assertion makes text that does not parse fail the test.
     */
    private fun utc(text: String) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(text)!!.time

    /**
     * Taps Einstellungen and then Erinnerungen on the bottom bar and returns the reminder list
     * from the main screen; calling it again after a config change builds the list anew.
     */
    private fun reminders(main: MainActivity): RecyclerView {
        AppDriver.tap(main.findViewById<BottomNavigationBar>(R.id.bottomBar), "Einstellungen")
        AppDriver.tap(main.findViewById<BottomNavigationBar>(R.id.bottomBar), "Erinnerungen")
        return main.findViewById(R.id.recyclerViewReminder)
    }

    /** J25: a reminder set on a news page is listed and reopens its content; its alarm posts the notification and is re-armed after boot. */
    @Test
    fun reminderIsListedReopensItsContentRingsAndIsReArmedAfterBoot() {
        val main = AppDriver.launchMainAfterSplash()
        // The news page loads asynchronously, so the test waits for its add-reminder text before
        // tapping it.
        AppDriver.waitFor("news page") { AppDriver.viewWithText(main.window.decorView, "Erinnerung hinzufügen") != null }
        AppDriver.tap(main.window.decorView, "Erinnerung hinzufügen")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idle lets the work behind the confirmed dialog, including scheduling the alarm, run
        // before the alarm is read.
        AppDriver.idle()
        // For example, 2030-06-01 18:00 UTC minus 1,800,000 ms gives a trigger at 17:30 UTC.
        val ringsAt = utc("2030-06-01T18:00:00") - 30 * 60 * 1000  // TimespanForReminder minutes before the start
        assertEquals(ringsAt, alarms.peekNextScheduledAlarm()!!.triggerAtTime)

        val list = reminders(main)
        assertEquals("Saisonfinale 2030", AppDriver.rows(list).single()[0])
        AppDriver.tap(list, "Saisonfinale 2030")
        val open = AppDriver.nextStarted()!!
        // The opened intent carries the fragment as the string "RemoteContent", the payload key,
        // and the news_url preference as its url.
        assertEquals(listOf("RemoteContent", "news", prefs.getString("news_url", "")),
            listOf(open.getSerializableExtra("fragment"), open.getStringExtra("payload"), open.getStringExtra("url")))

        // the alarm goes off
        val alarm = alarms.peekNextScheduledAlarm()!!
        // The receiver is called directly with the intent saved in the alarm's PendingIntent, as
        // if the alarm had fired.
        AlarmReceiver().onReceive(AppDriver.app, shadowOf(alarm.operation).savedIntent)
        val notification = shadowOf(AppDriver.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("Event beginnt in 30 Minuten", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Saisonfinale 2030", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Tapping the notification starts SplashActivity, not the reminder's content screen.
        assertEquals(SplashActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // after a reboot the alarm is set again for the same time
        (AppDriver.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(alarm.operation)
        // Cancelling through the AlarmManager empties the shadow's schedule, so the next alarm
        // found can only come from the boot receiver.
        assertEquals(null, alarms.peekNextScheduledAlarm())
        DeviceBootReceiver().onReceive(AppDriver.app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(ringsAt, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
        // The rebuilt alarm intent carries the title extra again, so a firing after the reboot
        // would post the same heading.
        assertEquals("Event beginnt in 30 Minuten", shadowOf(alarms.peekNextScheduledAlarm()!!.operation).savedIntent.getStringExtra("title"))
    }

    /** Stored reminders are listed by time; past ones are shown disabled or hidden as RemindersList.PastRemindersVisibility says. */
    @Test
    fun remindersAreSortedAndPastOnesDisabledOrHidden() {
        val main = AppDriver.launchMain("MainWithTabBar") as MainActivity
        // The entries are built out of time order, with ids 1 to 3 taken from their index; the
        // 2019 entry lies in the past.
        val entries = listOf("2030-06-01T18:00:00" to "Finale", "2019-01-01T10:00:00" to "Vorbei", "2029-03-01T10:00:00" to "Auftakt")
            .mapIndexed { i, (at, title) -> ReminderData.ReminderEntry(at, at, utc(at), title, "news", i + 1) }
        // The list is stored before the Erinnerungen tab opens, so the fragment reads these three
        // entries.
        prefs.edit().putString("reminder", Gson().toJson(ReminderData.ReminderList(entries.toMutableList()))).apply()

        var list = reminders(main)
        // Sorted by time, the 2019 entry comes first, then the 2029 entry, then the 2030 entry.
        assertEquals(listOf("Vorbei", "Auftakt", "Finale"), AppDriver.rows(list).map { it[0] })
        val past = list.findViewHolderForAdapterPosition(0)!!.itemView
        // With the default setting the past entry stays listed but is greyed and has no open
        // indicator, while a future entry keeps its indicator.
        assertEquals(ContextCompat.getColor(main, R.color.grey), past.findViewById<TextView>(R.id.textViewReminderHeadline).currentTextColor)
        assertEquals(View.INVISIBLE, past.findViewById<ImageView>(R.id.imageViewOpenIndicator).visibility)
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.imageViewOpenIndicator).visibility)

        // Setting PastRemindersVisibility to "hide" and rebuilding the list drops the 2019 entry
        // and keeps the others in order.
        AppDriver.editConfig { (it["RemindersList"] as HashMap<String, Any>)["PastRemindersVisibility"] = "hide" }
        list = reminders(main)
        assertEquals(listOf("Auftakt", "Finale"), AppDriver.rows(list).map { it[0] })
    }
}
