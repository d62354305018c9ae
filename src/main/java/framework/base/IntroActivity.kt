/*
 * Reads a serialized configuration map from the app's private storage, styles the system bars from
 * the theme, and steps through the start-up sequence listed under StartUp/Sequences. Each entry is
 * shown as a fragment until an entry names one of the main activities; that activity is started
 * and this one finishes. Fragments report back through fragmentInteraction, which advances the
 * index, inserts the permission screen after the terms when it is needed, and starts location
 * updates once permissions are handled. apiHello sends device parameters, checks the returned
 * versions, and then stores the hashtags and payload before opening MainActivity.
 */
package framework.base

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.fragment.FragmentNotFoundErrorFragment
import framework.base.fragment.PermissionFragment
import framework.base.fragment.StartFragment
import framework.base.fragment.TermsFragment
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import framework.helper.HashTagHelper
import framework.helper.LogHelper
import framework.helper.PermissionHelper
import framework.helper.VersionChecker
import framework.helper.getAppVersion
import framework.helper.getDeviceId
import framework.helper.getLocale
import framework.helper.getSystemVersion
import framework.helper.toast
import framework.helper.toastLong
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.ObjectInputStream
import org.json.JSONObject

/**
 * Runs the start-up sequence read from the stored configuration map
 * (splash screen, terms, permissions) before the main screen is opened.
 */
class IntroActivity : AppCompatActivity(), FragmentInteractionListener, LocationHelper.Listener {
    /**
     * Names from StartUp/Sequences, set in onCreate and indexed by fragmentId. The sequence must
     * reach a main-activity entry, because advancing past the last entry makes the list lookup
     * throw IndexOutOfBoundsException.
     */
    private lateinit var arrayFragments: ArrayList<*>
    private var fragmentId = 0
    private lateinit var mContext: IntroActivity

    private var locationManager: LocationManager? = null
    var disposable: Disposable? = null
    private var TIMER = false

    /**
     * Each network fix is written as text under latitude and longitude in the default preferences.
     * This is separate from the longitude and latitude fields that collectParams sends.
     */
    private val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {

            val preferences = PreferenceManager
                .getDefaultSharedPreferences(applicationContext)
            preferences.edit().putString("latitude", location.latitude.toString()).apply()
            preferences.edit().putString("longitude", location.longitude.toString()).apply()
        }

        override fun onProviderDisabled(provider: String) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
    }

    /**
     * CANCEL finishes the activity and NEXT advances. The class of the sending fragment decides
     * what comes next; any other action code is ignored.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        LogHelper.v("test", "ButtonInt: $action")
        when (action) {
            Constant.CANCEL -> finish()
            Constant.NEXT -> {
                if (javaClass == TermsFragment::class.java) { // the user accepted the terms
                    // The permission screen replaces the terms without changing fragmentId. When
                    // PermissionFragment later sends NEXT, the index moves on from the terms entry
                    // to the one after it.
                    if (PermissionHelper(this).shouldLoadPermissionFragment()) {
                        supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.root_layout, PermissionFragment.newInstance())
                            .commit()
                    } else {
                        nextFragment()
                    }
                } else if (javaClass == PermissionFragment::class.java) {
                    // Location is requested again here because the permission may only have been
                    // granted on the screen that just closed.
                    getLocation()
                    nextFragment()
                } else {
                    nextFragment()
                }
            }
        }
    }

    override fun onLocationNotFound() {
        longitude = "0"
        latitude = "0"
    }

    /**
     * With a null location the safe calls yield null, and toString turns both fields into the text
     * "null".
     */
    override fun onLocationFound(location: Location?) {
        longitude = location?.longitude.toString()
        latitude = location?.latitude.toString()
    }

    /**
     * Both stay "0" until one of the LocationHelper callbacks replaces them.
     */
    private var longitude: String = "0"
    private var latitude: String = "0"
    private lateinit var preferences: SharedPreferences

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        // This is set before the layout is inflated so that vector drawables referenced from
        // resources can be loaded by it.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_intro)
        getLocation()
        mContext = this

        preferences = PreferenceManager.getDefaultSharedPreferences(this)

        applyTheme()
        // The file must already hold a serialized Map written by earlier code. Otherwise
        // openFileInput throws FileNotFoundException, or the cast fails. mMap must be set here
        // before collectParams or the version dialog read it.
        val fileInputStream = openFileInput("map_any.txt")
        val mapInputStream = ObjectInputStream(fileInputStream)
        mMap = mapInputStream.readObject() as Map<String, Any>
        mapInputStream.close()

        // StartUp must be a map whose Sequences value is an ArrayList; otherwise these casts throw
        // and onCreate fails.
        val startUp = mMap["StartUp"] as Map<*, *>
        arrayFragments = (startUp["Sequences"]) as ArrayList<*>

        fragmentId = 0
        loadFragment()
    }

    /**
     * Updates are requested only when both permission checks pass. With a 0 ms minimum time and 0
     * m minimum distance, every network fix is delivered. If the request is refused with a
     * SecurityException, "0.0" is stored for both coordinates instead.
     */
    private fun getLocation() {
        if (PermissionHelper(this).hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && PermissionHelper(this).checkPermissionGranted(
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            try {
                // Request location updates
                if (locationManager != null) {
                    locationManager!!.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        0L, 0f, locationListener
                    )
                }
            } catch (ex: SecurityException) {
                Log.d("myTag", "Security Exception, no location available")
                val preferences = PreferenceManager
                    .getDefaultSharedPreferences(this)
                preferences.edit().putString("latitude", "0.0").apply()
                preferences.edit().putString("longitude", "0.0").apply()
            }
        }
    }

    /**
     * Both bars are made transparent. Whether each bar gets light styling follows isLight of
     * PRIMARYCOLOR in the THEMEDEFAULTS map of the APPTHEME configuration.
     */
    private fun applyTheme() {
        val themeMap = ConfigChain(this)
            .load(ConfigChain.APPTHEME)
            .getMap(AppTheme.THEMEDEFAULTS)
        val primaryColor = themeMap.getColor(AppTheme.PRIMARYCOLOR)
        setNavigationBarTransparent(window)
        setStatusBarTransparent(window)
        setLightNavigationBar(window, isLight(primaryColor))
        setLightStatusBar(window, isLight(primaryColor))
    }

    private fun handleActivity(intent: Intent) {
        startActivity(intent)
    }

    /** Moves on to the next entry of the start-up sequence and loads it.
     * @return void
     */
    private fun nextFragment() {
        // The index is incremented before loading, so a skipped "_" entry recurses through
        // loadFragment until it reaches an entry that is shown.
        fragmentId++
        loadFragment()
    }

    /** Loads the current entry of the start-up sequence. Entries starting with "_" are skipped;
     * the main screens are started as activities, everything else is shown as a fragment.
     * @return void
     */
    private fun loadFragment() {
        // With Sequences ["SplashScreen", "_TermsAccept", "MainWithTabBar"], index 0 shows
        // StartFragment. On NEXT, index 1 is skipped because of its underscore, and index 2 starts
        // MainActivity and finishes this activity.
        val ressourceName: String = arrayFragments[fragmentId] as String

        if (ressourceName.startsWith("_")) {
            nextFragment()
            return
        }

        // An unrecognised name resolves to FragmentNotFoundErrorFragment, so an unknown entry is
        // shown as that screen instead of throwing.
        val fragmentClass = getFragmentClassName(ressourceName)
        if (fragmentClass == MainActivity::class.java) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        } else if (fragmentClass == MainTilesActivity::class.java) {
            val intent = Intent(this, MainTilesActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            // newInstance needs a public no-argument constructor on the fragment class.
            val fragment = fragmentClass.newInstance() as Fragment
            supportFragmentManager.beginTransaction().replace(R.id.root_layout, fragment).commit()
        }
    }

    /**
     * Names are matched exactly and case-sensitively. Only MainWithTabBar and MainWithTiles lead
     * to activities.
     */
    private fun getFragmentClassName(fragName: String): Class<*> {
        return when (fragName) {
            "MainWithTabBar" -> MainActivity::class.java
            "MainWithTiles" -> MainTilesActivity::class.java
            "TermsAccept" -> TermsFragment::class.java
            "SplashScreen" -> StartFragment::class.java
            else -> FragmentNotFoundErrorFragment::class.java
        }
    }

    /**
     * Created on first access, and the same instance is reused afterwards; downloadService works
     * the same way with the download base address.
     */
    val apiService: ApiService by lazy {
        ApiService.create(Constant.BASE_API)
    }

    val downloadService: ApiService by lazy {
        ApiService.create(Constant.BASE_DOWNLOAD)
    }

    private fun apiHello() {
        // The !! below throws NullPointerException when Authorization has no key. The fields added
        // after collectParams are sent as empty strings.
        val authKey = Authorization(this).key
        val json = collectParams()
        json.put("facebookid", "")
        json.put("rnd", "")
        json.put("Pushtoken", "")
        json.put("appId", "")
        json.put("firebaseToken", "")

        // The request runs on the io scheduler and its result is delivered on the main thread.
        // That is needed because handleResultHello shows dialogs, toasts and starts activities.
        // onPause disposes of it.
        disposable = apiService
            .hello(authKey!!, json.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    mHelloResult = result
                    handleResultHello()
                },
                { error ->
                    toast(this, "hello error:${error.message}")
                }
            )
    }

    private var mHelloResult: Model.HelloApp? = null

    /**
     * Content is processed only when checkVersion passes; otherwise the version dialog's buttons
     * decide how to continue.
     */
    private fun handleResultHello() {
        val currentVersion = mHelloResult!!.currentAppVersion
        val requiredVersion = mHelloResult!!.requiredAppVersion
        if (checkVersion(currentVersion, requiredVersion)) {
            processHelloContent()
        }
    }

    /**
     * This is reached both after a passing version check and from the "Ignorieren" button of the
     * outdated dialog, so it must not depend on how it was entered.
     */
    private fun processHelloContent() {
        val hashTagHelper =
            HashTagHelper(this)
        hashTagHelper.generate(mHelloResult!!.hashtags)
        // save the payLoad!
        val payLoad = Payload(this)
        payLoad.storeValues(mHelloResult!!.payload)

        // example how to load value for arrayHandle
        val loadTagTest = HashTagHelper(this).load().toString()
        toastLong(this, loadTagTest)

        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)

        finish()
    }

    private fun finishWithSuccess() {
    }

    private fun getData() {
    }

    private fun checkDownloads(): Boolean {
        return false
    }

    private fun checkVersion(currentVersion: String, requiredVersion: String): Boolean {
        val versionChecker = VersionChecker(currentVersion, requiredVersion)
        // init runs before the queries. Deprecation is tested first, so a version that is both
        // deprecated and outdated gets only the deprecated dialog.
        versionChecker.init()
        when {
            versionChecker.isDeprecated() -> {
                showVersionDialog(DEPRECATED)
                return false
            }
            versionChecker.isOutdated() -> {
                showVersionDialog(OUTDATED)
                return false
            }
            else -> {
                return true
            }
        }
    }

    private fun showVersionDialog(type: Int) {
        val builder = AlertDialog.Builder(this)

        when (type) {
            DEPRECATED -> {
                builder.setTitle("Veraltete App!")
                builder.setMessage("Eine neue Version der App ist kostenlos im Playstore verfügbar. Bitte installieren Sie das Update. Ihre Version wird nicht mehr unterstützt.")
            }
            OUTDATED -> {
                builder.setTitle("Neue Version verfügbar!")
                builder.setMessage("Im Playstore steht eine neue Version kostenlos zur Verfügung.")
            }
            else -> {
            }
        }

        // The link is read from mMap under AppStoreLink and then GooglePlay. The intent is started
        // only if some installed activity can handle it.
        builder.setPositiveButton("Zum Play Store") { _, _ ->
            val appStoreLink = (mMap["AppStoreLink"] as Map<*, *>)
            val playStoreLink = appStoreLink["GooglePlay"] as String
            val link = Uri.parse(playStoreLink)
            val mIntent = Intent(Intent.ACTION_VIEW, link)
            if (mIntent.resolveActivity(packageManager) != null) {
                startActivity(mIntent)
            }
        }
        // Any type other than DEPRECATED or OUTDATED leaves the title, message and this button
        // text empty.
        var cancelText = ""
        when (type) {
            DEPRECATED -> cancelText = "Beenden"
            OUTDATED -> cancelText = "Ignorieren"
            else -> {
            }
        }
        // For DEPRECATED the activity is closed. For OUTDATED start-up continues exactly as if the
        // check had passed.
        builder.setNegativeButton(cancelText) { dialog, _ ->
            dialog.dismiss()
            when (type) {
                DEPRECATED ->
                    finish()
                OUTDATED -> processHelloContent()
                else -> {
                }
            }
        }
        val alert = builder.create()
        if (!alert.isShowing) {
            alert.show()
        }
    }

    private fun canceledAppStart() {
    }

    /**
     * The result looks like {"os", "appVersion", "lon", "lat", "locale", "deviceid", "realm"},
     * with lon and lat taken from the LocationHelper fields. mContext and mMap must already be set
     * by onCreate.
     */
    private fun collectParams(): JSONObject {
        val json = JSONObject()
        json.put("os", getSystemVersion())
        json.put("appVersion", getAppVersion())
        json.put("lon", longitude)
        json.put("lat", latitude)
        json.put("locale", getLocale(this))
        json.put("deviceid", getDeviceId(mContext))
        json.put("realm", mMap["realm"])
        return json
    }

    /**
     * Disposing here drops a hello response that would arrive while the activity is paused; the
     * reference itself is kept.
     */
    override fun onPause() {
        super.onPause()
        disposable?.dispose()
    }

    /**
     * locationManager stays null when getLocation never had the permission, and the safe call then
     * skips the removal.
     */
    override fun onDestroy() {
        // The location updates end with this activity; the main screen requests its own.
        locationManager?.removeUpdates(locationListener)
        super.onDestroy()
    }

    /**
     * Only the light flags of the bars follow the given theme's primary color; the transparency
     * set in applyTheme is left as it is.
     */
    override fun appThemeChanger(theme: String) {
        val primaryColor = ConfigChain(this).load(theme).getMap(AppTheme.THEMEDEFAULTS).getColor(AppTheme.PRIMARYCOLOR)
        setLightNavigationBar(window, isLight(primaryColor))
        setLightStatusBar(window, isLight(primaryColor))
    }

    /**
     * This holds the whole configuration read in onCreate. StartUp, AppStoreLink and realm are the
     * keys used here.
     */
    private lateinit var mMap: Map<String, Any>

    companion object {
        const val REQUEST_PERMISSION_WRITE = 1
        const val REQUEST_PERMISSION_READ = 2
        const val REQUEST_PERMISSION_LOCATION = 3
        // DEPRECATED and OUTDATED are the type codes checkVersion passes to showVersionDialog.
        const val DEPRECATED = 0
        const val OUTDATED = 1
        const val WORK = false
    }
}
