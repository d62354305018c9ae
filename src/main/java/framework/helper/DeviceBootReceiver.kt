/*
 * Re-arms reminder alarms after the device boots, since alarms set with AlarmManager do not
 * survive a restart. On ACTION_BOOT_COMPLETED it reads the stored reminder list as Gson JSON from
 * the default shared preferences and the lead time from Config. For each reminder whose ring time
 * still lies ahead, it registers a wake-up alarm that broadcasts to AlarmReceiver with the
 * reminder's title and id.
 */
package framework.helper

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager

import com.google.gson.Gson

import framework.base.Config
import framework.base.model.ReminderData

import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

class DeviceBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            if (intent.action == Intent.ACTION_BOOT_COMPLETED) {

                var reminderList = ReminderData.ReminderList(ArrayList<ReminderData.ReminderEntry>())

                val pref = PreferenceManager.getDefaultSharedPreferences(context)
                val reminder = pref.getString("reminder", "")
                // getString falls back to "", so with nothing stored the list stays empty and no
                // alarm is set.
                if (reminder.isNotEmpty())
                    reminderList = Gson().fromJson(reminder, ReminderData.ReminderList::class.java)

                // The alarm rings TimespanForReminder minutes before the event start, as it was set
                val timespan = ((Config(context, Config.STORAGE).load().properties!!["RemindersList"] as Map<*, *>)["TimespanForReminder"] as String).toLong()
                for (entry in reminderList.items){
                    // Example: event at 10:00 UTC, timespan 15, now 09:30 gives 10:00 − 15 min −
                    // 09:30 = 15 min, so remainingTime is 900000 ms.
                    val remainingTime = entry.timeStampUTCInMs - timespan * 60 * 1000 - System.currentTimeMillis()
                    // Reminders whose ring time has already passed are skipped, not fired late.
                    if (remainingTime > 0) {
                        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        val i = Intent(context.applicationContext, AlarmReceiver::class.java)
                        i.putExtra("reason", "notification")
                        // These extras use the keys GCMIntentService reads; "timestamp" holds the
                        // remaining milliseconds, which is always positive here.
                        i.putExtra("timestamp", remainingTime)
                        i.putExtra("title", "Event beginnt in " + timespan + " Minuten")
                        i.putExtra("message", entry.title)
                        i.putExtra("notification_id", entry.notificationId)

                        //time when notification rings
                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = entry.timeStampUTCInMs - timespan * 60 * 1000
                        // Changing the zone after setting the millis keeps the instant unchanged,
                        // so the alarm fires at that instant.
                        calendar.timeZone = TimeZone.getTimeZone("UTC")

                        // The notificationId request code with FLAG_CANCEL_CURRENT cancels any
                        // earlier PendingIntent for the same reminder, so each reminder keeps a
                        // single alarm.
                        val pendingIntent = PendingIntent.getBroadcast(context, entry.notificationId, i, PendingIntent.FLAG_CANCEL_CURRENT)
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
                    }
                }
            }
        }catch (e: Exception){
            
        }
    }
}
