/*
 * Tests that a push handled by GCMIntentService posts a notification whose tap opens the
 * notification list. The test first brings up MainActivity past the splash screen. It then creates
 * the service with Robolectric and calls onHandleWork directly with two push intents. Finally it
 * reads the posted notification from the shadow NotificationManager and launches the intent saved
 * in its content PendingIntent.
 */
package framework.helper

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import framework.base.AppDriver
import framework.base.R
import framework.base.fragment.NotificationFragment
import framework.base.launchMainAfterSplash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GCMIntentServiceTest {

    /** J29: a push posts its notification, whose tap opens the notifications in DetailActivity (the token: LoginFragmentTest). */
    @Test
    fun aPushPostsItsNotificationWhoseTapOpensTheNotifications() {
        AppDriver.launchMainAfterSplash()
        fun push(title: String, id: Int) = Intent().putExtra("timestamp", System.currentTimeMillis()).putExtra("title", title)
            .putExtra("message", "Das Spiel hat begonnen.").putExtra("notification_id", id)
        val service = Robolectric.buildService(GCMIntentService::class.java).create().get()
        // onHandleWork is reached by reflection and called on the created service, so each push is
        // handled on the test thread before the assertions run.
        val handle = GCMIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
        handle.invoke(service, push("Anpfiff", 7))
        handle.invoke(service, push("Halbzeit", 8))   // a later push leaves what the first one opens as it was

        // The notification is looked up by the notification_id extra of the first push.
        val notification = shadowOf(AppDriver.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(7)
        assertEquals("Anpfiff", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Das Spiel hat begonnen.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The shadow of the PendingIntent keeps the intent it wraps, so launching that intent
        // stands for tapping the notification.
        val inbox = AppDriver.launch(shadowOf(notification.contentIntent).savedIntent) as FragmentActivity
        AppDriver.idle()
        assertTrue(inbox.supportFragmentManager.findFragmentById(R.id.fragment) is NotificationFragment)
        // The opened screen's title is the first push's title, even though the second push came
        // later.
        assertEquals("Anpfiff", inbox.title.toString())
    }
}
