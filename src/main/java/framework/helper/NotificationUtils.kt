package framework.helper

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * Schedules and cancels reminder notifications: an RTC_WAKEUP alarm that broadcasts to
 * AlarmReceiver, which posts the notification (DeviceBootReceiver re-arms the same alarms after a
 * reboot). The notification id is also the alarm's request code, so each reminder has its own
 * alarm and setting the same id again replaces it.
 */
class NotificationUtils {

    /** Posts the notification title/message at the wall-clock time atMs (milliseconds, UTC). */
    fun setNotification(atMs: Long, notificationId: Int, activity: Activity, title: String, message: String) {
        val context = activity.applicationContext
        val intent = alarmIntent(context)
        intent.putExtra("reason", "notification")
        intent.putExtra("timestamp", atMs)
        intent.putExtra("title", title)
        intent.putExtra("message", message)
        intent.putExtra("notification_id", notificationId)
        val pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, atMs, pendingIntent)
    }

    /** Cancels the alarm of that notification id and takes the notification down if it is shown. */
    fun removeNotification(notificationId: Int, activity: Activity) {
        val context = activity.applicationContext
        // Alarms match by request code and intent target; the extras play no part.
        val pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent(context), PendingIntent.FLAG_CANCEL_CURRENT)
        alarmManager(context).cancel(pendingIntent)
        pendingIntent.cancel()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(notificationId)
    }

    private fun alarmIntent(context: Context) = Intent(context, AlarmReceiver::class.java)

    private fun alarmManager(context: Context) = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
}
