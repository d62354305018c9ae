/*
 * Builds the settings screen from the R.xml.settings preference resource, binds its entries to
 * fields by key, and keeps three boolean switches in step with the default SharedPreferences. The
 * pref fields are lateinit, so onCreate must call setupSimplePreferencesScreen before it touches
 * any of them. On Marshmallow and later the gallery switch asks for the storage permission, and
 * onRequestPermissionsResult completes that toggle. The three legal entries open DetailActivity
 * with a raw resource id and a fragment class. The storage helpers walk the app's data directory
 * to add up file sizes or to delete its contents.
 */
package framework.base.fragment

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.PreferenceManager
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.R
import framework.base.SplashActivity
import framework.base.constant.AppTheme
import framework.base.setTextColorAll
import framework.base.setTextColorTextViewAll
import framework.helper.appVersion
import framework.helper.atLeastMarshmallow
import framework.helper.getResId
import framework.helper.toastLong

import java.io.File

class PreferenceFragment : PreferenceFragmentCompat() {
    private val STORAGE_TAG = "STORAGE"

    private var mContext: Context? = null

    /**
     * Holds "notification_show" as read once in onCreate, or true when the key is absent.
     */
    private var notification = false
    private lateinit var preferences: SharedPreferences
    private lateinit var prefNotificationSwitch: SwitchPreferenceCompat
    private lateinit var prefApplicationData: Preference
    private lateinit var prefApplicationVersion: Preference
    private lateinit var prefImageSaveApp: SwitchPreferenceCompat
    private lateinit var prefImageSaveGallery: SwitchPreferenceCompat
    private lateinit var prefLawTermsOfUse: Preference
    private lateinit var prefLawDataProtection: Preference
    private lateinit var prefLawImprint: Preference
    private lateinit var prefNotification: CheckBoxPreference

    /**
     * PreferenceFragmentCompat's onCreate calls this, so the hierarchy exists once super.onCreate
     * returns and findPreference can resolve keys.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)!!
        // The background color is reached through the APPTHEME config by the keys COMPONENTS, then
        // SETTINGSVIEW, then BACKGROUNDCOLOR.
        val backgroundColor = ConfigChain(context!!).load(ConfigChain.APPTHEME).getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.SETTINGSVIEW).getColor(AppTheme.BACKGROUNDCOLOR)
        root.setBackgroundColor(backgroundColor)

        // Tint the texts inside the container
        setTextColorTextViewAll(container!!, ContextCompat.getColor(context!!, R.color.redColor))
        // Both helpers get the same red color and act on the parent container, not on root. The !!
        // throws if the fragment is inflated without a parent.
        setTextColorAll(container, ContextCompat.getColor(context!!, R.color.redColor))

        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listeners and helpers below use this captured context through mContext!!.
        mContext = context

        // This must run before any lateinit pref field is read, or Kotlin throws
        // UninitializedPropertyAccessException.
        setupSimplePreferencesScreen()
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext)
        notification = preferences.getBoolean("notification_show", true)
        prefNotificationSwitch.isChecked = notification

        prefNotificationSwitch.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                val editor = preferences.edit()
                // The change listener runs before the switch updates itself, so the negation of
                // isChecked is the new state. For example, a checked switch that is tapped stores
                // false. Returning true lets the switch flip.
                editor.putBoolean("notification_show", !prefNotificationSwitch.isChecked)
                editor.apply()
                return true
            }
        }
        // The summary shows the byte total from analyseStorage in a short form, for example
        // 1536000 bytes shown as about 1.5 MB.
        prefApplicationData.summary = Formatter.formatShortFileSize(mContext!!, analyseStorage(mContext!!))
        prefApplicationData.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            // Consumes the click without doing anything else.
            override fun onPreferenceClick(preference: Preference): Boolean {
                return true
            }
        }
        prefApplicationVersion.summary = appVersion

        prefImageSaveApp.isChecked = preferences.getBoolean("image_save_app", true)
        prefImageSaveApp.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                // Uses the same rule as the notification switch: the old isChecked is negated
                // before the switch flips.
                preferences.edit().putBoolean("image_save_app", !prefImageSaveApp.isChecked).apply()
                return true
            }
        }

        // On API 23 and later a denied storage permission forces gallery saving off in both the
        // switch and the stored prefs. The read at the next step then sees false.
        if (atLeastMarshmallow()) {
            val result = ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (result == PackageManager.PERMISSION_DENIED) {
                prefImageSaveGallery.isChecked = false
                preferences.edit().putBoolean("image_save_gallery", false).apply()
            }
        }
        prefImageSaveGallery.isChecked = preferences.getBoolean("image_save_gallery", false)
        prefImageSaveGallery.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                var result = true
                // Returning false vetoes the toggle, so the switch keeps its state until the
                // permission result arrives. onRequestPermissionsResult does not check request
                // code 11 and treats every result as this one.
                if (atLeastMarshmallow()) {
                    // The switch is updated in onRequestPermissionsResult
                    result = false
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 11)
                } else {
                    // Below API 23 there is no runtime permission, so the new state is stored
                    // directly and the change is accepted.
                    preferences.edit().putBoolean("image_save_gallery", !prefImageSaveGallery.isChecked).apply()
                }
                return result
            }
        }

        prefLawDataProtection.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                val bundle = Bundle()
                // DetailActivity gets the resource id from getResId inside a nested "bundle"
                // extra, plus an empty "data" string, a localized title and the fragment class to
                // show.
                bundle.putInt("content", getResId("privacy_de_de", R.raw::class.java))
                startActivity(
                    Intent(mContext, DetailActivity::class.java).putExtra("bundle", bundle)
                        .putExtra("data", "").putExtra(
                            "title", resources.getString(R.string.data_protection)
                        ).putExtra("fragment", TermsViewFragment::class.java)
                )
                return true
            }
        }
        prefLawImprint.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                val bundle = Bundle()
                // Follows the data protection entry, with a different raw resource name and title.
                bundle.putInt("content", getResId("imprint_de_de", R.raw::class.java))
                startActivity(
                    Intent(mContext, DetailActivity::class.java).putExtra("bundle", bundle)
                        .putExtra("data", "").putExtra(
                            "title", resources.getString(R.string.imprint)
                        ).putExtra("fragment", TermsViewFragment::class.java)
                )
                return true
            }
        }
        prefLawTermsOfUse.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                val bundle = Bundle()
                // Follows the same pattern for the terms of use.
                bundle.putInt("content", getResId("terms_de_de", R.raw::class.java))
                startActivity(
                    Intent(mContext, DetailActivity::class.java).putExtra("bundle", bundle)
                        .putExtra("data", "").putExtra(
                            "title", resources.getString(R.string.terms_of_use)
                        ).putExtra("fragment", TermsViewFragment::class.java)
                )
                return true
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Any denied entry turns the option off in the prefs and the switch, then shows a long
        // toast.
        if (grantResults.contains(PackageManager.PERMISSION_DENIED)) {
            preferences.edit().putBoolean("image_save_gallery", false).apply()
            prefImageSaveGallery.isChecked = false
            toastLong(mContext!!, "Zugriff auf externen Speicher wurde nicht gewährt.")
        } else {
            // With no denial, including an empty grantResults, the stored value is written from
            // the old state before the switch flips. For example, an unchecked switch stores true
            // and then becomes checked.
            preferences.edit().putBoolean("image_save_gallery", !prefImageSaveGallery.isChecked).apply()
            prefImageSaveGallery.isChecked = !prefImageSaveGallery.isChecked
        }
    }

    /**
     * Schedules SplashActivity to start about 100 ms from now through an RTC alarm.
     * FLAG_CANCEL_CURRENT replaces any pending intent already made with request code 123456.
     * Exceptions are printed and swallowed.
     */
    private fun restartApplication() {
        try {
            val intent = Intent(mContext, SplashActivity::class.java)
            val pendingIntent = PendingIntent.getActivity(mContext, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            val alarmManager = mContext!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each cast throws if its key is missing from the settings XML, because findPreference then
     * returns null.
     */
    private fun setupSimplePreferencesScreen() {
        prefNotificationSwitch = findPreference("notificationSwitch") as SwitchPreferenceCompat
        prefApplicationData = findPreference("applicationData") as Preference
        prefApplicationVersion = findPreference("applicationVersion") as Preference
        prefImageSaveGallery = findPreference("imageSaveGallery") as SwitchPreferenceCompat
        prefImageSaveApp = findPreference("imageSaveApp") as SwitchPreferenceCompat
        prefLawTermsOfUse = findPreference("lawTermsOfUse") as Preference
        prefLawDataProtection = findPreference("lawDataProtection") as Preference
        prefLawImprint = findPreference("lawImprint") as Preference
    }

    /**
     * Clears the parent of cacheDir by passing every entry except "lib" to deleteFile.
     */
    fun clearApplicationData() {
        val cacheDirectory = context!!.cacheDir
        val applicationDirectory = File(cacheDirectory.parent)
        if (applicationDirectory.exists()) {
            val fileNames = applicationDirectory.list()
            for (fileName in fileNames) {
                if (fileName != "lib") {
                    deleteFile(File(applicationDirectory, fileName))
                }
            }
        }
    }

    /**
     * Deletes files recursively but never deletes the directories, so an empty folder tree
     * remains. A null input returns true. The result is true only if every delete succeeded.
     */
    fun deleteFile(file: File?): Boolean {
        var deletedAll = true
        if (file != null) {
            if (file.isDirectory) {
                val children = file.list()
                for (i in children.indices) {
                    // The recursive call comes before && so that one failed delete does not stop
                    // the other children from being processed.
                    deletedAll = deleteFile(File(file, children[i])) && deletedAll
                }
            } else {
                deletedAll = file.delete()
            }
        }
        return deletedAll
    }

    /**
     * Totals the bytes under the parent of filesDir through browseFiles, logs the formatted size
     * and returns the raw count.
     */
    fun analyseStorage(context: Context): Long {
        val dataDirectory: File = context.filesDir.parentFile
        val space = browseFiles(dataDirectory)
        Log.d(STORAGE_TAG, "App uses " + Formatter.formatShortFileSize(context, space))
        return space
    }

    private fun browseFiles(dir: File): Long {
        val files = dir.listFiles()
        var space: Long = 0
        for (file in files) {
            // Directories also add their own length() before their contents are added. For
            // example, a directory reporting 4096 that holds a 50-byte file, next to a 100-byte
            // file, gives 100 + 4096 + 50 = 4246.
            space += file.length()
            Log.d(STORAGE_TAG, dir.absolutePath + "/" + file.name + " uses " + file.length() + " bytes")
            if (file.isDirectory) space += browseFiles(file)
        }
        // Logs this directory's subtotal, which includes all nested levels.
        Log.d(STORAGE_TAG, dir.absolutePath + " uses " + space + " bytes")
        return space
    }
}
