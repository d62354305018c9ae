/*
 * Turns an alarm broadcast into a system notification built from its extras "timestamp", "title",
 * "message" and "notification_id". onReceive hands the broadcast intent to showNotification, which
 * first registers the reminder channel on Android O and later, then reads the extras and posts
 * only when the timestamp is positive. The built notification and its id are kept in fields
 * between being built and posted. Any exception in showNotification is caught and dropped, so a
 * failure shows nothing and logs nothing.
 */
package framework.helper

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import framework.base.DetailActivity
import framework.base.R
import framework.base.SplashActivity
import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {

    /**
     * Assigned in both SDK branches of showNotification before notify reads it, so the lateinit
     * field is never read unset on that path.
     */
    private lateinit var mNotification: Notification
    /**
     * Starts at 1000 but is overwritten by the "notification_id" extra whenever the intent carries
     * extras; Bundle.getInt returns 0 for a missing key, so the id then becomes 0.
     */
    private var mNotificationId: Int = 1000

    companion object {
        /**
         * Must match the ID given to Notification.Builder on O and later, or the notification
         * would be posted to a channel that was never created.
         */
        const val CHANNEL_ID: String = "framework.base.REMINDER"
        const val CHANNEL_NAME: String = "Reminder Notification"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("notification", "onReceive")

        // This intent gets the alarm's extras copied in, but nothing starts it; only
        // showNotification acts. GCMIntentService is the notification service that takes them.
        var notificationServiceForNewContent = Intent(context, GCMIntentService::class.java)
        notificationServiceForNewContent.putExtra("reason", intent.getStringExtra("reason"))
        notificationServiceForNewContent.putExtra("timestamp", intent.getLongExtra("timestamp", 0))
        notificationServiceForNewContent.putExtra("title", intent.getStringExtra("title"))
        notificationServiceForNewContent.putExtra("message", intent.getStringExtra("message"))
        notificationServiceForNewContent.putExtra("notification_id", intent.getIntExtra("notification_id", 0))
        showNotification(context, intent)
    }

    @SuppressLint("NewApi")
    private fun createChannel(context: Context) {
        // Runs before every notification; creating a channel whose ID already exists does not
        // reset the settings the user chose for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.parseColor("#e8334a")
            notificationChannel.description = context.getString(R.string.notification_channel_description)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(notificationChannel)

        }
    }

    fun showNotification(context: Context, intent: Intent) {
        try {
            createChannel(context)
            val timestamp: Long
            val title: String
            val message: String
            if (intent.extras != null) {
                timestamp = intent.extras!!.getLong("timestamp")
                title = intent.extras!!.getString("title")
                message = intent.extras!!.getString("message")
                mNotificationId = intent.extras!!.getInt("notification_id")
            } else {
                timestamp = 0
                title = ""
                message = ""
            }
            // A missing or zero timestamp, for example from an intent with no extras, leaves
            // timestamp at 0 and posts nothing.
            if (timestamp > 0) {
                val intentInboxActivity = Intent(context, DetailActivity::class.java)

                intentInboxActivity.putExtra("title", title)
                intentInboxActivity.putExtra("message", message)
                intentInboxActivity.putExtra("notification", true)
                // Needed because an activity started from a receiver's context has no existing
                // task to join.
                intentInboxActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val calendar = Calendar.getInstance()
                calendar.setTimeInMillis(timestamp)
                var inboxPendingIntent = PendingIntent.getActivity(context, 0, intentInboxActivity, PendingIntent.FLAG_UPDATE_CURRENT)
                // Tapping the notification opens SplashActivity; request code 0 with
                // FLAG_UPDATE_CURRENT makes later alarms reuse and update the same PendingIntent
                // rather than create new ones.
                var pendingIntent = PendingIntent.getActivity(context, 0, Intent(context, SplashActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
                var resources: Resources = context.resources
                var defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                // From O on, importance comes from the channel, so only the older branch sets a
                // priority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // BigTextStyle lets a long message expand in full, while setContentText
                    // supplies the collapsed one-line text; auto-cancel removes the notification
                    // once it is tapped.
                    mNotification = Notification.Builder(context, CHANNEL_ID)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setStyle(Notification.BigTextStyle().bigText(message))
                            .setContentText(message).build()

                }
                else{
                    // Pre-channel devices get the maximum priority.
                    mNotification = Notification.Builder(context)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                            .setAutoCancel(true).setPriority(Notification.PRIORITY_MAX).setContentTitle(title)
                            .setStyle(Notification.BigTextStyle().bigText(message))
                            .setContentText(message).build();
                }

                var notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Posting with an id already in use replaces that notification, so alarms sharing
                // a notification_id show only the latest one.
                notificationManager.notify(mNotificationId, mNotification)
            }
        }catch (e: Exception){

        }
    }



}
