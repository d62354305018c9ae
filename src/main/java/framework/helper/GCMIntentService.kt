/*
 * Builds and posts a notification from the extras of work enqueued through enqueueWork.
 * onHandleWork passes the intent to showNotification. That method first makes sure the channel
 * exists on Android O and later. It then reads "timestamp", "title", "message" and
 * "notification_id" and posts only when the timestamp is positive. Tapping the notification opens
 * DetailActivity with NotificationFragment. The id read from the extras is kept in a field and
 * used both as the PendingIntent request code and as the notification id.
 */
package framework.helper

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.JobIntentService

import framework.base.DetailActivity
import framework.base.R
import framework.base.fragment.NotificationFragment

import java.util.Calendar

class GCMIntentService : JobIntentService() {
    private lateinit var mNotification: Notification
    /**
     * Replaced by the "notification_id" extra; getInt returns 0 when the extras lack that key.
     */
    private var mNotificationId = 1000

    override fun onHandleWork(intent: Intent) {
        showNotification(intent)
        stopSelf()
    }

    private fun showNotification(intent: Intent?) {
        try {
            createChannel()
            var title = ""
            var message = ""
            var timeStamp = 0L
            if (intent != null && intent.extras != null) {
                timeStamp = intent.extras!!.getLong("timestamp")
                // The !! throws when title or message is missing, and the catch below then drops
                // the notification without posting anything.
                title = intent.extras!!.getString("title")!!
                message = intent.extras!!.getString("message")!!
                mNotificationId = intent.extras!!.getInt("notification_id")
            }

            // A missing or zero timestamp, including the case with no extras at all, posts
            // nothing.
            if (timeStamp > 0) {
                val context = applicationContext

                val notificationIntent = Intent(this, DetailActivity::class.java)
                notificationIntent.putExtra("title", title)
                notificationIntent.putExtra("message", message)
                notificationIntent.putExtra("notification", true)
                // DetailActivity needs "data"; the tap opens the notification inbox
                notificationIntent.putExtra("data", "")
                notificationIntent.putExtra("fragment", NotificationFragment::class.java)
                notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = timeStamp
                // The notification id as request code gives each notification its own
                // PendingIntent, so tapping an older one opens its own title and message.
                val pendingNotificationIntent = PendingIntent.getActivity(context, mNotificationId,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

                val resources: Resources = this.resources
                val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

                // From Android O on, the builder needs the channel id and importance comes from
                // the channel, which is why setPriority appears only in the older branch.
                mNotification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notification: Notification.Builder = Notification.Builder(this, CHANNEL_ID)
                        .setContentIntent(pendingNotificationIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setStyle(Notification.BigTextStyle().bigText(message))
                        .setContentText(message)
                    notification.build()
                } else {
                    val notification: Notification.Builder = Notification.Builder(this)
                        .setContentIntent(pendingNotificationIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentTitle(title)
                        .setStyle(Notification.BigTextStyle().bigText(message))
                        .setContentText(message)
                    notification.build()
                }

                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Posting again with the same id replaces the earlier notification for that
                // reminder instead of adding a second one.
                notificationManager.notify(mNotificationId, mNotification)
            }
        }catch (e: Exception){

        }
    }

    /**
     * Runs before every notification. Creating a channel whose id already exists leaves settings
     * such as importance, lights and vibration as they were first created, so changing these
     * values here does not affect channels that already exist.
     */
    @SuppressLint("NewApi")
    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //do this only for Android O and above
            val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val mChannel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )
            mChannel.enableVibration(true)
            mChannel.setShowBadge(true)
            mChannel.enableLights(true)
            mChannel.lightColor = Color.parseColor("#e8334a")
            mChannel.description = getString(R.string.notification_channel_description)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    companion object {
        const val CHANNEL_ID = "framework.base.REMINDER"
        const val CHANNEL_NAME = "Reminder Notification"

        /**
         * JobIntentService needs the same job id every time work is enqueued for this class.
         */
        internal var SERVICE_JOB_ID = 50
        fun enqueueWork(context: Context, work: Intent) {
            enqueueWork(
                context,
                GCMIntentService::class.java,
                SERVICE_JOB_ID,
                work
            )
        }
    }
}
