/*
 * Drives the settings fragment inside MainActivity. A 300,000-byte file in the images_full
 * directory, named in the "photo_list" preference, gives storage use to clear. Each switch is then
 * clicked and its preference key read back. The gallery switch goes through a refused and then a
 * granted storage permission, with onRequestPermissionsResult called directly. Finally the privacy
 * entry's start intent is checked for the legal screen and its raw resource.
 */
package framework.base.fragment

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import framework.base.AppDriver
import framework.base.DetailActivity
import framework.base.MainActivity
import framework.base.R
import framework.base.bottombar.BottomNavigationBar
import framework.base.launchMain
import framework.base.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    /** J23: the settings tab shows and clears the storage use, keeps its switches, asks for gallery access, opens the legal texts. */
    @Test
    fun settingsShowAndClearStorageKeepSwitchesAndOpenLegalTexts() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(AppDriver.app)
        val main = AppDriver.launchMain("MainWithTabBar") as MainActivity
        // The file gives the shown storage use something to drop when it is deleted.
        val photo = File(AppDriver.app.getDir("images_full", 0), "photo.jpg").apply { writeBytes(ByteArray(300_000)) }
        // photo_list names the file in a JSON array; clearing must remove both the file and this
        // key.
        prefs.edit().putString("photo_list", "[\"photo.jpg\"]").apply()
        AppDriver.tap(main.findViewById<BottomNavigationBar>(R.id.bottomBar), "Einstellungen")
        val settings = main.supportFragmentManager.findFragmentById(R.id.root_layout) as SettingsFragment
        val view = settings.requireView()
        // The text from before clearing is kept only to show that it changes; the amount itself is
        // not asserted.
        val used = view.findViewById<TextView>(R.id.textViewStorageUse).text.toString()
        assertEquals("1.0.0", view.findViewById<TextView>(R.id.textViewVersionNumber).text.toString())

        AppDriver.click(view.findViewById<LinearLayout>(R.id.linearLayoutStorage))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        assertFalse(photo.exists())
        assertFalse(prefs.contains("photo_list"))
        assertNotEquals(used, view.findViewById<TextView>(R.id.textViewStorageUse).text.toString())

        AppDriver.click(view.findViewById<Switch>(R.id.switchNotification))
        // The default passed to getBoolean is true, so reading false proves that the click stored
        // the switch as off.
        assertFalse(prefs.getBoolean("notification_show", true))
        AppDriver.click(view.findViewById<Switch>(R.id.switchPhotoApp))
        assertFalse(prefs.getBoolean("image_save_app", true))

        // saving to the gallery asks for storage access; a request closed without an answer keeps it off
        val gallery = view.findViewById<Switch>(R.id.switchPhotoGallery)
        AppDriver.click(gallery)
        // The gallery switch asks for the write-storage permission alone.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // The result is handed straight to the fragment with an empty grant array; both the switch
        // and image_save_gallery must then read off.
        settings.onRequestPermissionsResult(11, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), IntArray(0))
        assertFalse(gallery.isChecked || prefs.getBoolean("image_save_gallery", false))
        // Activity turns down a new permission request while this flag is set, so it is cleared
        // before the second click.
        ReflectionHelpers.setField(main, "mHasCurrentPermissionsRequest", false)  // the system has closed that request
        AppDriver.click(gallery)
        settings.onRequestPermissionsResult(11, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // A granted result turns the switch on and stores image_save_gallery as true.
        assertTrue(gallery.isChecked && prefs.getBoolean("image_save_gallery", false))

        AppDriver.tap(view, "Datenschutz")
        val legal = AppDriver.nextStarted()!!
        assertEquals(DetailActivity::class.java.name, legal.component!!.className)
        assertEquals(TermsViewFragment::class.java, legal.getSerializableExtra("fragment"))
        // The legal screen gets the raw resource to show through a bundle, here privacy_de_de.
        assertEquals(R.raw.privacy_de_de, legal.getBundleExtra("bundle")!!.getInt("content"))
    }
}
