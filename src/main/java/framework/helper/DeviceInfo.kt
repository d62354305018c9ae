@file:JvmName("DeviceInfo")

package framework.helper

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings

/**
 * The running application, for the helpers that callers use without a context (the app and
 * system version sent with every server call).
 */
private fun currentApplication(): Context =
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context

/**
 * The installed app's version name ("x.y.z", from the manifest), as sent to the server and
 * compared by VersionChecker.
 */
fun getAppVersion(): String {
    val app = currentApplication()
    return app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
}

/** Property form of getAppVersion(); the getter gets its own JVM name so both can stand. */
val appVersion: String
    @JvmName("appVersionProperty") get() = getAppVersion()

/** The Android release the device runs, e.g. "9". */
fun getSystemVersion(): String = Build.VERSION.RELEASE

/** Property form of getSystemVersion(). */
val systemVersion: String
    @JvmName("systemVersionProperty") get() = getSystemVersion()

/** The device's current locale as a language tag, e.g. "de-DE". */
fun getLocale(context: Context): String {
    val configuration = context.resources.configuration
    val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) configuration.locales[0] else configuration.locale
    return locale.toLanguageTag()
}

/** The device's id (Settings.Secure.ANDROID_ID), sent as "deviceid". */
fun getDeviceId(context: Context): String =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

/** True from Android 6 (runtime permissions) on. */
fun atLeastMarshmallow(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

/** True when the device shows an on-screen navigation bar rather than hardware keys. */
fun Context.hasSystemNavigationBar(): Boolean {
    val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
    return id > 0 && resources.getBoolean(id)
}

/** Height of the system navigation bar in pixels, 0 when the system has no such dimension. */
fun Context.getSystemNavigationBarHeight(): Int {
    val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

/**
 * True when a navigation bar sits at the bottom of the screen, so views at the bottom of a
 * screen drawn under it need its height as padding: phones have it at the bottom in portrait,
 * tablets (smallest width 600dp) in both orientations.
 */
fun Context.shouldAddNavigationBarPadding(): Boolean {
    val configuration = resources.configuration
    return hasSystemNavigationBar() &&
            (configuration.orientation == Configuration.ORIENTATION_PORTRAIT || configuration.smallestScreenWidthDp >= 600)
}
