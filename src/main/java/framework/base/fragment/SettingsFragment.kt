/*
 * Builds a settings screen that themes its views from two ConfigChain configurations, reads a
 * serialized map from an internal file, and wires up switches, a storage row and legal links.
 * onViewCreated does all of the setup in one fixed order: load the configs, apply colors and
 * background, read map_any.txt into mMap, then fill and bind each row. The visibility checks
 * depend on mAppConfig and mMap being set before they run. Switch states are kept in the default
 * SharedPreferences under boolean keys, and the gallery switch goes through a runtime permission
 * request whose answer is handled in onRequestPermissionsResult.
 */
package framework.base.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.dialog.DecisionDialog
import framework.base.setBackgroundColor
import framework.base.setBackgroundImage
import framework.helper.atLeastMarshmallow
import framework.helper.getAppVersion
import framework.helper.getResId
import framework.helper.toastLong

import java.io.File
import java.io.ObjectInputStream
import java.io.Serializable

class SettingsFragment : Fragment(), View.OnClickListener {
    private val STORAGE_TAG = "STORAGE"
    /**
     * Only directories with these names are descended into by browseFiles and deleted by
     * clearApplicationData; any other entry in the data directory is counted at its own length and
     * never removed.
     */
    private val folders: Array<String> = arrayOf("app_images_full", "app_images_thumb", "app_pdf")

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while the fragment
     * is detached.
     */
    private var mListener: FragmentInteractionListener? = null
    /**
     * Both configs are assigned at the start of onViewCreated; showSaveToApp and showSaveToGallery
     * throw if called before that.
     */
    private lateinit var mAppConfig: ConfigChain
    private lateinit var mAppTheme: ConfigChain

    /**
     * Filled from map_any.txt in onViewCreated and read only by showLegalViews.
     */
    private lateinit var mMap: Map<String, Any>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment is not attached; the click callbacks below capture this same
        // context.
        val context = context!!

        // Every lookup chain below starts with reset() before descending with getMap.
        mAppConfig = ConfigChain(context).load(ConfigChain.APPCONFIG)
        mAppTheme = ConfigChain(context).load(ConfigChain.APPTHEME)

        //Theme
        val backgroundColor = mAppTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SETTINGSVIEW).getColor(AppTheme.BACKGROUNDCOLOR)
        val backgroundImagePath = mAppTheme.reset().getMap(AppTheme.THEMEASSETS).getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString
        // An empty path gives a solid color on the root layout; any other path loads the drawable
        // resource named background. getIdentifier returns 0 when no such drawable exists, and
        // getDrawable then throws.
        if (backgroundImagePath.isEmpty()) {
            val layout = requireView().findViewById<FrameLayout>(R.id.frameLayoutRoot)
            setBackgroundColor(layout, backgroundColor)
        } else {
            val resId = resources.getIdentifier("background", "drawable", context.packageName)
            val imageView = requireView().findViewById<ImageView>(R.id.imageViewBackground)
            imageView.setBackgroundImage(ResourcesCompat.getDrawable(resources, resId, null)!!)
        }

        // Value text color, used for the storage size and version number.
        var color = mAppTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SETTINGSVIEW).getColor(AppTheme.CELLVALUETEXTCOLOR)
        requireView().findViewById<TextView>(R.id.textViewStorageUse).setTextColor(color)
        requireView().findViewById<TextView>(R.id.textViewVersionNumber).setTextColor(color)

        // Title color for labels, switches and legal rows; SRC_IN replaces the icon colors with it
        // while keeping their alpha.
        color = mAppTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SETTINGSVIEW).getColor(AppTheme.TABLECELLTITLETEXTCOLOR)
        requireView().findViewById<TextView>(R.id.textViewStorageUseTitle).setTextColor(color)
        requireView().findViewById<TextView>(R.id.textViewVersionNumberTitle).setTextColor(color)
        requireView().findViewById<Switch>(R.id.switchNotification).setTextColor(color)
        requireView().findViewById<Switch>(R.id.switchPhotoApp).setTextColor(color)
        requireView().findViewById<Switch>(R.id.switchPhotoGallery).setTextColor(color)
        requireView().findViewById<TextView>(R.id.textViewImprint).setTextColor(color)
        requireView().findViewById<TextView>(R.id.textViewDataProtection).setTextColor(color)
        requireView().findViewById<TextView>(R.id.textViewTermsOfUse).setTextColor(color)
        requireView().findViewById<ImageView>(R.id.imageViewImprint).setColorFilter(color, PorterDuff.Mode.SRC_IN)
        requireView().findViewById<ImageView>(R.id.imageViewDataProtection).setColorFilter(color, PorterDuff.Mode.SRC_IN)
        requireView().findViewById<ImageView>(R.id.imageViewTermsOfUse).setColorFilter(color, PorterDuff.Mode.SRC_IN)

        color = mAppTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR).getColor(AppTheme.OVERLAYUNDERBARTINTCOLOR)

        // openFileInput throws if the file is absent, so the screen cannot be built without it.
        // The cast is unchecked, which is why showLegalViews guards its reads; closing the
        // ObjectInputStream also closes fis.
        val fis = context.openFileInput("map_any.txt")
        @Suppress("UNCHECKED_CAST")
        val ois = ObjectInputStream(fis)
        mMap = ois.readObject() as Map<String, Any>
        ois.close()

        //Versionsnummer
        requireView().findViewById<TextView>(R.id.textViewVersionNumber).text = getAppVersion()

        //Speicher
        requireView().findViewById<TextView>(R.id.textViewStorageUse).text = Formatter.formatShortFileSize(
            context,
            analyseStorage(context)
        ).toString()
        // Any dialog result other than LEFT (the cancel button) removes photo_list, deletes the
        // data folders and then measures storage again so the shown size is current.
        requireView().findViewById<LinearLayout>(R.id.linearLayoutStorage).setOnClickListener {
            DecisionDialog(requireContext()) {
                if (it != DecisionDialog.LEFT) {
                    clearSharedPreference()
                    clearApplicationData()
                    val storageUse = requireView().findViewById<TextView>(R.id.textViewStorageUse)
                    storageUse.text = Formatter.formatShortFileSize(context, analyseStorage(context)).toString()
                }
            }.generate()
                .setButtonLeftName(R.string.cancel)
                .setButtonRightName(R.string.ok)
                .setTitle(R.string.clear_storage_title)
                .setMessage(R.string.clear_storage_message)
                .show()
        }

        //Einstellungen
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

        //Mitteilungen
        requireView().findViewById<Switch>(R.id.switchNotification).isChecked = sharedPref.getBoolean("notification_show", true)
        requireView().findViewById<Switch>(R.id.switchNotification).switchColor(sharedPref.getBoolean("notification_show", true))
        // isChecked is set before the listener is attached, so the initial value is not written
        // back; a missing key defaults to true.
        requireView().findViewById<Switch>(R.id.switchNotification).setOnCheckedChangeListener { _, checked ->
            sharedPref.edit().putBoolean("notification_show", checked).apply()
            requireView().findViewById<Switch>(R.id.switchNotification).switchColor(checked)
        }

        //Bild in App speichern
        if (showSaveToApp()) {
            // Hiding the switch leaves its stored preference untouched.
            requireView().findViewById<Switch>(R.id.switchPhotoApp).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Switch>(R.id.switchPhotoApp).visibility = View.GONE
        }
        // Defaults to true when no value has been saved.
        requireView().findViewById<Switch>(R.id.switchPhotoApp).isChecked = sharedPref.getBoolean("image_save_app", true)
        requireView().findViewById<Switch>(R.id.switchPhotoApp).switchColor(sharedPref.getBoolean("image_save_app", true))
        requireView().findViewById<Switch>(R.id.switchPhotoApp).setOnCheckedChangeListener { _, checked ->
            sharedPref.edit().putBoolean("image_save_app", checked).apply()
            requireView().findViewById<Switch>(R.id.switchPhotoApp).switchColor(checked)
        }

        //Bild in Galerie speichern
        if (showSaveToGallery()) {
            requireView().findViewById<Switch>(R.id.switchPhotoGallery).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Switch>(R.id.switchPhotoGallery).visibility = View.GONE
        }
        // Defaults to false when no value has been saved.
        requireView().findViewById<Switch>(R.id.switchPhotoGallery).isChecked = sharedPref.getBoolean("image_save_gallery", false)
        requireView().findViewById<Switch>(R.id.switchPhotoGallery).switchColor(sharedPref.getBoolean("image_save_gallery", false))
        // Uses a click listener, so isChecked has already flipped when this runs. On Marshmallow
        // and later, permission is requested on every click, including turning the switch off, and
        // the preference is saved only in onRequestPermissionsResult; on older versions it is
        // saved at once.
        requireView().findViewById<Switch>(R.id.switchPhotoGallery).setOnClickListener {
            if (atLeastMarshmallow()) {
                //permission
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 11)
            } else {
                sharedPref.edit().putBoolean("image_save_gallery", requireView().findViewById<Switch>(R.id.switchPhotoGallery).isChecked).apply()
                requireView().findViewById<Switch>(R.id.switchPhotoGallery).switchColor(requireView().findViewById<Switch>(R.id.switchPhotoGallery).isChecked)
            }
        }

        //Rechtliches
        if (showLegalViews()) {
            // Controlled by Settings.RemoveLegalViews in mMap; see showLegalViews.
            requireView().findViewById<LinearLayout>(R.id.linearLayoutLaw).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.linearLayoutLaw).visibility = View.GONE
        }
        // Each legal row opens DetailActivity with TermsViewFragment and passes a raw resource id
        // under "content" inside a nested bundle; the three rows differ only in the raw resource
        // name and the title.
        requireView().findViewById<LinearLayout>(R.id.linearLayoutDataProtection).setOnClickListener {
            val bundle = Bundle()
            val strId = getResId("privacy_de_de", R.raw::class.java)
            bundle.putInt("content", strId)
            val intent = Intent(context, DetailActivity::class.java)
                .putExtra("bundle", bundle)
                .putExtra("data", "")
                .putExtra("title", resources.getString(R.string.data_protection))
                .putExtra("fragment", TermsViewFragment::class.java as Serializable)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.linearLayoutImprint).setOnClickListener {
            val bundle = Bundle()
            val strId = getResId("imprint_de_de", R.raw::class.java)
            bundle.putInt("content", strId)
            val intent = Intent(context, DetailActivity::class.java)
                .putExtra("bundle", bundle)
                .putExtra("data", "")
                .putExtra("title", resources.getString(R.string.imprint))
                .putExtra("fragment", TermsViewFragment::class.java as Serializable)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.linearLayoutTermsOfUse).setOnClickListener {
            val bundle = Bundle()
            val strId = getResId("terms_de_de", R.raw::class.java)
            bundle.putInt("content", strId)
            val intent = Intent(context, DetailActivity::class.java)
                .putExtra("bundle", bundle)
                .putExtra("data", "")
                .putExtra("title", resources.getString(R.string.terms_of_use))
                .putExtra("fragment", TermsViewFragment::class.java as Serializable)
            startActivity(intent)
        }

        //AppVersion
        requireView().findViewById<LinearLayout>(R.id.linearLayoutAppVersion).setOnClickListener {

        }
    }

    override fun onClick(v: View?) {

    }

    /**
     * Removes only photo_list; the switch preferences stay as they are.
     */
    fun clearSharedPreference() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        sharedPref.edit().remove("photo_list").apply()
    }

    /**
     * Declared inside the fragment so it can reach the fragment's resources. With MULTIPLY,
     * checked gives colorPrimary on both thumb and track; unchecked gives a white thumb and a
     * black track.
     */
    private fun Switch.switchColor(checked: Boolean) {
        val colorOn = ResourcesCompat.getColor(this@SettingsFragment.resources, R.color.colorPrimary, null)
        thumbDrawable.setColorFilter(if (checked) colorOn else Color.WHITE, PorterDuff.Mode.MULTIPLY)
        trackDrawable.setColorFilter(if (checked) colorOn else Color.BLACK, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Handles every result without checking requestCode; this fragment only ever requests code 11.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val context = context!!
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        // A denial, or a request cancelled with no result, forces both the preference and the
        // switch back to false, so the switch never shows on without the permission.
        if (grantResults.isEmpty() || grantResults.contains(PackageManager.PERMISSION_DENIED)) {
            sharedPref.edit().putBoolean("image_save_gallery", false).apply()
            requireView().findViewById<Switch>(R.id.switchPhotoGallery).isChecked  = false
            requireView().findViewById<Switch>(R.id.switchPhotoGallery).switchColor(false)
            toastLong(context, "Zugriff auf externen Speicher wurde nicht gewährt.")
        } else {
            // Saves the switch's current state, which the click flipped before the request was
            // made, and colors the switch to match it.
            sharedPref.edit().putBoolean("image_save_gallery", requireView().findViewById<Switch>(R.id.switchPhotoGallery).isChecked).apply()
            requireView().findViewById<Switch>(R.id.switchPhotoGallery).switchColor(requireView().findViewById<Switch>(R.id.switchPhotoGallery).isChecked)
        }
    }

    /**
     * The app directory is found as the parent of cacheDir, and only entries whose names are in
     * folders are passed to deleteFile.
     */
    fun clearApplicationData() {
        val cacheDirectory = context!!.cacheDir
        val applicationDirectory = File(cacheDirectory.parent!!)
        if (applicationDirectory.exists()) {
            val fileNames = applicationDirectory.list()
            for (fileName in fileNames) {
                if (fileName != "lib" && folders.contains(fileName)) {
                    deleteFile(File(applicationDirectory, fileName))
                }
            }
        }
    }

    /**
     * Returns true for null. For a directory, the result is the AND of all child deletions;
     * deleteFile is called first in the expression, so later children are still tried after a
     * failure. Example: children that give false, then true, yield false. Files are deleted, while
     * directories themselves stay; an empty directory returns true.
     */
    fun deleteFile(file:File?): Boolean {
        if (file != null) {
            return if (file.isDirectory) {
                val children = file.list()
                var result = true
                children.forEach {
                    result = deleteFile(File(file, it)) && result
                }
                result
            } else {
                file.delete()
            }
        }
        return true
    }

    /**
     * Returns the browseFiles size of the parent of filesDir; the browseFilesAll total is only
     * logged. Example: a 1000-byte file plus app_pdf holding a 500-byte file gives 1000 +
     * length(app_pdf) + 500.
     */
    fun analyseStorage(context: Context): Long {
        var size = 0L

        val file = context.filesDir
        val dir = file.parentFile!!

        //Browse folders for sizes
        size = browseFiles(dir)
        Log.d(STORAGE_TAG, "App uses ${Formatter.formatShortFileSize(context, size)}")
        val totalSize = browseFilesAll(dir)
        Log.d(STORAGE_TAG, "App total uses ${Formatter.formatShortFileSize(context, totalSize)}")

        return size
    }

    // Descends only into the app's own data folders
    private fun browseFiles(dir: File): Long {
        // Directories not listed in folders add only their own length(), not the size of their
        // contents.
        var size = 0L
        dir.listFiles().forEach {
            Log.d(STORAGE_TAG, "${dir.absolutePath}/${it.name} uses ${Formatter.formatShortFileSize(context, it.length())}")
            if (it.isDirectory && folders.contains(it.name)) {
                size += it.length() + browseFiles(it)
            } else {
                size += it.length()
            }
        }
        Log.d(STORAGE_TAG, "${dir.absolutePath} uses ${Formatter.formatShortFileSize(context, size)}")
        return size
    }

    /**
     * Adds every entry's length, and for each directory adds browseFiles of it, so levels below
     * the first follow the browseFiles rule.
     */
    private fun browseFilesAll(dir: File): Long {
        var size = 0L
        dir.listFiles().forEach {
            size += it.length()
            Log.d(STORAGE_TAG, "${dir.absolutePath}/${it.name} uses ${it.length()} bytes")
            if (it.isDirectory) {
                size += browseFiles(it)
            }
        }
        Log.d(STORAGE_TAG, "${dir.absolutePath} uses $size bytes")
        return size
    }

    /**
     * Forwards the action together with this fragment's class to the host.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    /**
     * The host must implement FragmentInteractionListener; otherwise attaching throws a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Returns false only when Settings.RemoveLegalViews is a string equal to "true" in any case,
     * for example "TRUE". A missing key, a value that is not a map, or a value that is not a
     * string throws inside the try and yields true.
     */
    fun showLegalViews(): Boolean {
        try {
            val settingsMap = mMap["Settings"] as Map<String, Any>
            return !(settingsMap["RemoveLegalViews"] as String).toBoolean()
        } catch (exception: Exception) {
            return true
        }
    }

    /**
     * Needs Camera.Enabled to be true and Settings.RemoveSaveToApp not to be true. Both default to
     * false, so a missing Camera entry hides the switch and a missing Remove entry shows it.
     */
    fun showSaveToApp(): Boolean {
        if (mAppConfig.reset().getMap("Camera").getBoolean("Enabled", false).mBoolean) {
            if (!mAppConfig.reset().getMap("Settings").getBoolean("RemoveSaveToApp", false).mBoolean) {
                return true
            }
        }
        return false
    }

    /**
     * Same rule as showSaveToApp, but using RemoveSaveToPhotoalbum.
     */
    fun showSaveToGallery(): Boolean {
        if (mAppConfig.reset().getMap("Camera").getBoolean("Enabled", false).mBoolean) {
            if (!mAppConfig.reset().getMap("Settings").getBoolean("RemoveSaveToPhotoalbum", false).mBoolean) {
                return true
            }
        }
        return false
    }

    companion object {
        fun newInstance() = SettingsFragment()
    }
}
