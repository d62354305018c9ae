package framework.base

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import framework.base.bottombar.BottomNavigationBar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The program's start (README: `mvn test -Dtest=StartApp`; not part of the test run): launches SplashActivity under
 * Robolectric with the stub server running, follows the activities it starts as a person would (accepts the terms,
 * grants the permissions), then opens each tab of the main screen and its side menu. Each screen's title and shown
 * texts are printed, and a PNG of it is saved in target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Numbers the printed screens and their PNG files.
     */
    private var shot = 0

    @Test
    fun start() {
        val intro = AppDriver.launch(AppDriver.bootstrap()) as FragmentActivity
        settle()
        show(intro, "splash screen")
        // Five seconds is more than the ad delay, so the terms show next.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)  // the splash page's ad delay
        show(intro, "terms")
        AppDriver.tap(intro.window.decorView, "Akzeptieren")
        val request = shadowOf(intro).lastRequestedPermission
        // No request means the permission step asked nothing, so there is nothing to grant.
        if (request != null) {  // the permission step asks; the person grants
            shadowOf(AppDriver.app).grantPermissions(*request.requestedPermissions)
            intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            AppDriver.idle()
        }
        val main = AppDriver.launch(AppDriver.nextStarted() ?: throw AssertionError("IntroActivity started nothing"))
        val bar = main.findViewById<BottomNavigationBar>(R.id.bottomBar)
        // The labels are read once, before any tap changes the bar.
        for (tab in AppDriver.texts(bar)) {
            AppDriver.tap(bar, tab)
            settle()
            show(main, "tab $tab")
            // Drains every started intent, so the next tab's screen is not mistaken for this one.
            while (AppDriver.nextStarted() != null) Unit  // a tab that opens a screen of its own (camera) is not followed
        }
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        drawer.computeScroll()  // no frames are drawn here: the frame that ends the slide is called directly
        settle()
        show(main, "side menu")
    }

    /** Lets the app's calls to the stub server finish. */
    private fun settle() {
        val end = System.currentTimeMillis() + 3000
        // No condition to wait on, so three seconds of idling simply give the calls time to
        // answer.
        while (System.currentTimeMillis() < end) { AppDriver.idle(); Thread.sleep(50) }
    }

    private fun show(activity: Activity, what: String) {
        val root = activity.window.decorView
        println("== ${++shot}. ${activity.javaClass.simpleName}: $what (title: ${activity.title})")
        AppDriver.texts(root).forEach { println("   $it") }
        // The window is never laid out here, so it is measured and laid out to the bitmap's
        // 1080x1920 before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Each run of other characters becomes one underscore: shot 3, "tab Neuigkeiten" gives
        // 03-tab_Neuigkeiten.png.
        val file = File("target/screens/%02d-%s.png".format(shot, what.replace(Regex("[^A-Za-z0-9]+"), "_")))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: $file")
    }
}
