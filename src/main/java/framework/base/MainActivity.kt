/*
 * The main screen reads a serialized configuration tree from internal storage, builds the side
 * drawer and the bottom tab bar from it, and swaps fragments inside root_layout when a tab is
 * picked. Tabs and drawer entries whose Visibility is set appear only when the "user_group"
 * preference contains "QRCodeCamera". Remote content tabs are cached in default shared preferences
 * under keys derived from their payload, and are reloaded after three minutes through Rx calls
 * whose single Disposable is kept in a field. onCreate must fill the map before any tab or menu
 * method runs, because those methods cast entries straight out of it. Device location is written
 * to the same preferences as latitude and longitude strings.
 */
package framework.base

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson

import framework.base.bottombar.BottomNavigationBar
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.fragment.CalendarFragment
import framework.base.fragment.FotoStreamFragment
import framework.base.fragment.FragmentNotFoundErrorFragment
import framework.base.fragment.ImageScrollFragment
import framework.base.fragment.InstagramFragment
import framework.base.fragment.ListFragmentDBdeprecated
import framework.base.fragment.LoadingFragment
import framework.base.fragment.LoginFragment
import framework.base.fragment.NotificationFragment
import framework.base.fragment.QRScanFragment
import framework.base.fragment.ReminderFragment
import framework.base.fragment.RssFragment
import framework.base.fragment.SettingsFragment
import framework.base.fragment.TabFotoStreamFragment
import framework.base.fragment.TabFragment
import framework.base.fragment.TableFragment
import framework.base.fragment.TermsViewFragment
import framework.base.fragment.TextFragmentDeprecated
import framework.base.fragment.WebViewFragment
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.vbl.CompetitorFragment
import framework.base.vbl.MvpFragment
import framework.base.view.CustomToolbarComplex
import framework.custom.CustomFragmentInteractionListener
import framework.custom.fragment.SchoolMarkFragment
import framework.helper.PermissionHelper
import framework.helper.model.appconfig.AppConfig
import framework.helper.model.appconfig.Configuration
import framework.helper.getTimeDifference
import framework.helper.getResId
import framework.helper.isStreamInLocationFence
import framework.helper.isStreamInTimeFence
import framework.helper.navigationBar
import framework.helper.toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ObjectInputStream

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, BottomNavigationBar.OnSelectListener,
        FragmentInteractionListener, CustomFragmentInteractionListener, LocationHelper.Listener, CustomToolbarComplex.OnToolbarItemClickListener {

    // Configuration tree read from "map_any.txt" in onCreate. It holds nested maps and lists whose
    // leaf values are strings, which the code converts with toBoolean or toFloat where needed. It
    // is lateinit, so any tab, menu or onResume call made before onCreate assigns it throws.
    private lateinit var mMap: Map<String, Any>
    // Key in mMap that holds the tab bar configuration. It is "MainView" when the map has that
    // key, otherwise "MainViewTabBar".
    private lateinit var mMainViewListName: String
    // Config chain loaded from ConfigChain.APPCONFIG. Every read below calls reset() before its
    // getMap path.
    private lateinit var mAppConfig: ConfigChain
    private lateinit var mToggle: ActionBarDrawerToggle
    // Parsed from the "appConfig" preference JSON. It stays null when that preference is absent.
    private var appConfig: AppConfig? = null
    // Assigned only when both location permission checks in onCreate pass. onDestroy unregisters
    // the listener through it.
    private var locationManager: LocationManager? = null
    // Subscription of the remote content load currently running. Each new load overwrites it, and
    // setFragment and onDestroy dispose it.
    var disposable: Disposable? = null

    // Created on first access. downloadService serves URLs containing the {DownloadBase} and
    // {realm} placeholders, and customService serves every other remote content URL.
    val apiService: ApiService by lazy {
        createApiService()
    }
    val downloadService: ApiService by lazy {
        createDownloadService()
    }
    val customService: ApiService by lazy {
        createCustomService()
    }

    private fun createApiService(): ApiService = ApiService.create(Constant.BASE_API)
    private fun createDownloadService(): ApiService = ApiService.create(Constant.BASE_DOWNLOAD)
    private fun createCustomService(): ApiService = ApiService.createApiService()

    // Each location update stores latitude and longitude as strings in default preferences, for
    // example 48.137 becomes "48.137". The provider status callbacks do nothing.
    private val locationListener = object : LocationListener {
        override fun onProviderDisabled(provider: String) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }

        override fun onLocationChanged(location: Location) {
            val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            preferences.edit().putString("latitude", location.latitude.toString()).apply()
            preferences.edit().putString("longitude", location.longitude.toString()).apply()

        }
    }

    // An empty theme name falls back to "apptheme", and the name is lowercased before loading, so
    // "AppTheme" loads "apptheme". The toolbar colour comes from the navigation bar background
    // colour of that theme.
    override fun appThemeChanger(theme: String) {
        toolbarCustomComplex.refresh(theme)
        navigationBar(window, toolbar, theme)
        val themeName = if(theme.isEmpty()){
            "apptheme"
        } else {
            theme
        }
        val config: ConfigChain = ConfigChain(this)
                .load(themeName.toLowerCase())
        setToolBarColor(config.getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR).getColor(AppTheme.BACKGROUNDCOLOR))
    }

    // A toolbar item click toggles the left drawer: it closes an open drawer and opens a closed
    // one. The position is not used.
    override fun onItemClick(position: Int) {
        if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
            drawer_layout.closeDrawer(Gravity.LEFT)
        } else {
            drawer_layout.openDrawer(Gravity.LEFT)
        }

    }

    /* LOCATION HELPER LISTENER*/
    override fun onLocationFound(location: Location?) {
        // Writes the same two keys as locationListener, so readers see one format whichever source
        // delivered the fix.
        val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        preferences.edit().putString("latitude", location!!.latitude.toString()).apply()
        preferences.edit().putString("longitude", location.longitude.toString()).apply()
    }

    // Stores "0.0" for both coordinates so the keys exist even when no fix was found.
    override fun onLocationNotFound() {
        val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        preferences.edit().putString("latitude", "0.0").apply()
        preferences.edit().putString("longitude", "0.0").apply()
    }

    /* CUSTOM FRAGMENT INTERFACE LISTENER */
    override fun fragmentInteraction(action: Int, javaClass: Class<out Any>) {
        val text = javaClass.toString()
        toast(text)
    }

    // The order matters: location first, then both configs, the side menu and the theme, and only
    // then tabs, drawer entries and the countdown, which all read mMap.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val context : Context = this

        // get location
        val permissionHelper: PermissionHelper = PermissionHelper(context)
        // Updates are requested only when both permission checks pass. Otherwise nothing is
        // written here and any earlier coordinates stay in preferences.
        if (permissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (permissionHelper.checkPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                try {
                    // A minimum time of 0 ms and a minimum distance of 0 m ask the network
                    // provider for every update it produces.
                    locationManager?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, locationListener)
                } catch (ex: SecurityException) {
                    // If the request is refused at runtime, the same "0.0" fallback as
                    // onLocationNotFound is stored.
                    Log.d("myTag", "Security Exception, no location available")
                    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                    preferences.edit().putString("latitude", "0.0").apply()
                    preferences.edit().putString("longitude", "0.0").apply()
                }
            }
        }


        val time1 = System.currentTimeMillis()

        mAppConfig = ConfigChain(context).load(ConfigChain.APPCONFIG)

        // openFileInput throws FileNotFoundException when the file was never written, so the map
        // has to be stored before this screen starts.
        val inputStream = openFileInput("map_any.txt")
        val objectIn = ObjectInputStream(inputStream)
        mMap = objectIn.readObject() as Map<String, Any>
        objectIn.close()

        // Older configs name the tab bar "MainViewTabBar"; a "MainView" key takes precedence when
        // present.
        mMainViewListName = "MainViewTabBar"
        if(mMap.containsKey("MainView")) {
            mMainViewListName = "MainView"
        }
        Log.d("CONFIG_LOG","Time to load and parse as Map<String, Any> from Storage: ${System.currentTimeMillis() - time1}")

        // NAVIGATION
        val sideMenuEnabled: Boolean = ((mMap["SideMenu"] as Map<String, Any>)["Enabled"] as String).toBoolean()
        // "Enabled" is a string in the map, and toBoolean is true only for "true" ignoring case.
        // Any other value locks the drawer closed and tells the toolbar there is no side menu.
        if (sideMenuEnabled){
            nav_view.setNavigationItemSelectedListener(this)
        } else {
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            params.setMargins(0, 0, 0, 0)
            toolbarCustomComplex.setSideMenu(false)
        }
        // The toolbar listener is registered whether or not the side menu is enabled.
        toolbarCustomComplex.setOnToolbarItemClickListener(this)

        applyTheme()

        val time2 = System.currentTimeMillis()

        // The stored app config is JSON parsed with Gson; without it, the block below that depends
        // on appConfig is skipped.
        val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val appConfigString = preferences.getString("appConfig", null)
        if (appConfigString !== null){
            appConfig = Gson().fromJson(appConfigString, AppConfig::class.java)
        }
        Log.d("CONFIG_LOG","Time to load and parse as object from pref: ${System.currentTimeMillis() - time2}")

        if (appConfig !== null) {
            // savedInstanceState is null only on first creation, not when the activity is
            // recreated after a configuration change.
            setupBottomBar()
            setupNavigationEntries()
            if (savedInstanceState == null){
                setFragment(appConfig?.mainViewTabBar?.configuration?.get(0)?.iconText)
            }
        }

        // An empty ShowCountdown value, which is also the default, leaves the countdown off.
        val showCountdown = preferences.getString("ShowCountdown", "")
        val countdownText = preferences.getString("CountdownText", "")
        // A non-empty value is handed to setCountdown as the event time. The info text is hidden
        // when CountdownText is empty and shown otherwise.
        if (!showCountdown.isEmpty()){
            setCountdown(showCountdown)
            if (countdownText.isEmpty()) {
                textViewCountDownInfo.visibility = View.GONE
            } else {
                textViewCountDownInfo.text = countdownText
            }
        }

        // Rebuilding the tabs also reselects the previously selected position through onSelect
        // inside setupBottomBar.
        if (mMap.isNotEmpty()) {
                setupBottomBar()
                setupNavigationEntries()
        }
    }

    // Tabs and drawer are rebuilt on resume only when the package name contains this substring, so
    // a ".debug" suffix still matches. The rebuild rereads "user_group", so gated entries follow
    // its current value.
    override fun onResume() {
        super.onResume()
        val packageName = this.packageName
        if (packageName.contains("com.example.appevent")) {
            if (mMap.isNotEmpty()) {
                setupBottomBar()
                setupNavigationEntries()
            }
        }
    }

    override fun onDestroy() {
        // The location updates and a remote content load still running end with the screen.
        locationManager?.removeUpdates(locationListener)
        disposable?.dispose()
        super.onDestroy()
    }

    // Each theme value is read with its own reset() call before the getMap path.
    private fun applyTheme() {
        val appTheme: ConfigChain = ConfigChain(this).load(ConfigChain.APPTHEME)
        // The navigation bar styling here always uses the "apptheme" name, while appThemeChanger
        // can apply another theme later.
        navigationBar(window, toolbar, "apptheme")
        val backColor = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SLIDEVIEW).getColor(AppTheme.BACKGROUNDCOLOR)
        // The header view and the drawer body get the same slide view background colour.
        val headerLayout = nav_view.getHeaderView(0)
        headerLayout.backgroundColor = backColor
        nav_view.setBackgroundColor(backColor)

        val color = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SLIDEVIEW).getColor(AppTheme.TABLECELLTEXTCOLOR)

        // ColorStateList uses the first state set that matches. Because all four colours are
        // equal, item text has the same colour whether disabled, enabled, unchecked or pressed.
        val states = arrayOf(
                intArrayOf(-android.R.attr.state_enabled), //disabled
                intArrayOf(android.R.attr.state_enabled), //enabled
                intArrayOf(-android.R.attr.state_checked), //unchecked
                intArrayOf(android.R.attr.state_pressed)  //pressed
        )

        val colors = intArrayOf(
                color,
                color,
                color,
                color
        )

        val colorStateList = ColorStateList(states, colors)
        nav_view.itemTextColor = colorStateList

        // The toolbar background image is set only when the theme names a drawable that resolves;
        // otherwise the toolbar keeps its colour.
        val drawable : Drawable? = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR).getDrawable(AppTheme.BACKGROUNDIMAGENAME).mDrawable
        if (drawable != null){
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.setBackgroundImage(drawable)
        }

    }

    // The position selected before the tabs are removed is remembered so the same index can be
    // reselected after the rebuild. Entries need IconImage, IconText and ViewType as strings;
    // Payload is optional. Example: configs [A, B with Visibility, C] and an empty user group give
    // tabs [A, C].
    private fun setupBottomBar()  {
        val indexBefore = bottomBar.getSelectedPosition()
        bottomBar.removeTabs()

        val context = this
        val appTheme: ConfigChain = ConfigChain(context).load(ConfigChain.APPTHEME)

        val inactiveColor = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TABBAR).getColor(AppTheme.UNSELECTEDITEMCOLOR)
        // Both the selected and unselected tab colours come from the tab bar section of the app
        // theme. The selected colour also tints the separator line.
        bottomBar.setInactiveColorId(inactiveColor)
        val color = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TABBAR).getColor(AppTheme.SELECTEDITEMCOLOR)
        bottomBar.setActiveColorId(color)
        viewBottomBarSeperator.setBackgroundColor(color)
        linearLayoutBottomBar.setBackgroundColor(appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TABBAR).getColor(AppTheme.BACKGROUNDCOLOR))
        // The key is read exactly as spelled. It must be present and a String, or the cast throws.
        bottomBar.hasCameraButton(((mMap[mMainViewListName] as Map<String, Any>)["HasCenteredBigCameraButon"] as String).toBoolean())

        // Tabbar
        val configList: ArrayList<Configuration> = ArrayList()
        val tabBarConfigs = ((mMap[mMainViewListName] as MutableMap<String, Any>)["Configuration"]) as ArrayList<Map<String, Any>>
        tabBarConfigs.forEach{
            val configuration: Configuration = Configuration()
            configuration.iconImage = it["IconImage"] as String
            configuration.iconText = it["IconText"] as String
            if(it["Payload"] != null) {
                configuration.payload = it["Payload"] as String
            }
            // An entry with Visibility is kept only for users in the QRCodeCamera group; ViewType
            // is read only for entries that are kept.
            if(it["Visibility"] != null) {
                configuration.visibility = it["Visibility"] as String
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                val userGroups: String? = preferences.getString("user_group", "")
                if(userGroups!!.contains("QRCodeCamera")) {
                    configuration.viewType = it["ViewType"] as String
                    configList.add(configuration)
                } else {
                    // do not display this view
                }
            } else {
                configuration.viewType = it["ViewType"] as String
                configList.add(configuration)
            }
        }

        // configList keeps the source order minus hidden entries, which is the same order onSelect
        // rebuilds with its filter.
        bottomBar.setTabs(configList)

        // onSelect receives the position that was selected before the tabs were rebuilt. It
        // indexes the "Configuration" list filtered by the same QRCodeCamera rule as configList.
        onSelect(indexBefore)
        bottomBar.setOnSelectListener(this)
    }

    // The list is filtered with the same QRCodeCamera rule as setupBottomBar, so a position maps
    // to the same entry. For the two listed package names every tab, camera ones included, just
    // opens its fragment.
    override fun onSelect(position: Int) {
        when (this.packageName) {
            "com.example.eventapp.debug", "com.example.eventapp" -> {
                val configList = ((mMap[mMainViewListName] as MutableMap<String, Any>)["Configuration"] as ArrayList<Map<String, Any>>).filter { it["Visibility"] == null || PreferenceManager.getDefaultSharedPreferences(this).getString("user_group", "")!!.contains("QRCodeCamera") }
                setFragment(configList[position])
                return

            }
        }

        val configList = ((mMap[mMainViewListName] as MutableMap<String, Any>)["Configuration"] as ArrayList<Map<String, Any>>).filter { it["Visibility"] == null || PreferenceManager.getDefaultSharedPreferences(this).getString("user_group", "")!!.contains("QRCodeCamera") }
        // A tab counts as a camera tab when its IconImage contains "camera" ignoring case, for
        // example "CameraIcon".
        if ((configList[position]["IconImage"] as String).toLowerCase().contains("camera")){

            val context = this
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            // Without a cached foto stream list there is nothing to upload to, so only a toast is
            // shown.
            val fotoStreamContentJson = preferences.getString("fotostream_content", null)
            if (fotoStreamContentJson != null) {
                val fotoStream: Model.FotoStream?  = Gson().fromJson(fotoStreamContentJson, Model.FotoStream::class.java)
                // UploadSearchRadius is stored as a string, for example "500" becomes 500.0f, and
                // it is passed on to the location fence check.
                val radius: Float = ((mMap["Camera"] as MutableMap<String, Any>)["UploadSearchRadius"] as String).toFloat()
                var hasUploadableStream = false
                // The first stream that is not of type "OFFICIAL" (compared ignoring case) and
                // lies inside both its time fence and its location fence wins. Its id is stored as
                // "image_stream_id" and the search stops.
                for (stream in fotoStream!!.allAvailableStreams) {
                    if (!stream.streamType.equals("OFFICIAL", true)) {
                        if (stream.isStreamInTimeFence()) {
                            if (stream.isStreamInLocationFence(context, radius)) {
                                preferences.edit().putString("image_stream_id", stream.streamId).apply()
                                hasUploadableStream = true
                                break
                            }
                        }
                    }
                }

                // A missing or non-string LoginRestricted value makes the cast throw; the
                // exception is caught and the flag stays false.
                var loginRestricted = false
                try {
                    loginRestricted = ((mMap["Camera"] as MutableMap<String, Any>)["LoginRestricted"] as String).toBoolean()
                } catch (e: Exception) {
                }
                // With the restriction on, a user counts as logged in when the saved username is
                // non-empty.
                var isUserLoggedIn = true
                if (loginRestricted) {
                    val savedUsername = preferences.getString("username", "")
                    isUserLoggedIn = savedUsername.length > 0
                }

                // The camera opens only when there is both an uploadable stream and a permitted
                // user; each other case shows its own toast.
                if (hasUploadableStream) {
                    if (isUserLoggedIn) {
                        dispatchTakePictureIntent()
                    } else {
                        toast("Bitte loggen Sie sich ein, um die Kamera verwenden zu können.")
                    }
                } else {
                    toast("Derzeit sind keine Aufnahmen möglich.")
                }
            } else {
                toast("Derzeit sind keine Aufnahmen möglich.")
            }
        } else {
            setFragment(configList[position])
        }
    }

    // The countdown starts only for a positive difference, so an event time that is now or already
    // past leaves the layout unchanged. The timer gets the difference for both duration arguments
    // and ticks every 1000 ms.
    fun setCountdown(time : String) {
        var timeOfEvent = getTimeDifference(time)
        if (timeOfEvent > 0) {
            linearLayoutCountdown.visibility = View.VISIBLE
            val timer = Countdown(this, timeOfEvent, timeOfEvent, 1000)
            timer.start()
        }
    }

    // Left-pads to two characters: "7" becomes "07", "12" stays "12", and "" becomes "0".
    fun fillWithZero(time: String): String {
        if (time.length < 2){
            return "0" + time
        } else {
            return time
        }
    }

    // ViewType must be present or the !! throws. Every view type other than ContentHub switches
    // back to the app theme first.
    private fun setFragment(config : Map<String, Any>) {
        // A load still running for the tab left must not replace the new tab's screen.
        disposable?.dispose()
        val viewType = config["ViewType"]!!

        if (viewType != "ContentHub"){
            appThemeChanger(ConfigChain.APPTHEME)
        }

        // The URL comes from the RemoteContent entry whose Key equals Payload. The last match
        // wins, and it stays "" when nothing matches.
        if (viewType == "ContentHub") {
            val payload = config["Payload"] as String
            val remoteContentList:ArrayList<MutableMap<String, Any>> = ((mMap["RemoteContent"])) as ArrayList<MutableMap<String, Any>>
            var url = ""
            remoteContentList.forEach {
                if (payload == it["Key"] as String){
                    url = it["Url"] as String
                }
            }
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            val remoteContentJsonText = preferences.getString(payload + "_content", null)
            val previousTimestamp = preferences.getLong(payload + "_timestamp", 0)
            val currentTimestamp = System.currentTimeMillis()
            val age = (currentTimestamp - previousTimestamp)
            // Cached content is reused for up to 3 * 60 * 1000 = 180000 ms. Example: content
            // stored 100000 ms ago is shown directly, while content stored 200000 ms ago or none
            // at all triggers a reload.
            if (remoteContentJsonText == null || age >= 3 * 60 * 1000){
                // loadRemoteContent reads the URL back from this preference, so it must be written
                // before that call.
                preferences.edit().putString(payload + "_url", url).apply()
                loadRemoteContent(payload)
            } else {
                val remoteContent = Gson().fromJson(remoteContentJsonText, Model.RemoteContent::class.java)
                showFragment(remoteContent, payload, url)
            }
        }

        else if (viewType == "StreamsList") {
            // The other view types each replace everything in root_layout with a freshly created
            // fragment.
            val fragment = FotoStreamFragment.newInstance()
            supportFragmentManager.beginTransaction().replace(R.id.root_layout, fragment).commit()
        } else if (viewType == "StreamsListTabbed") {
            val fragment = TabFotoStreamFragment.newInstance()
            supportFragmentManager.beginTransaction().replace(R.id.root_layout, fragment).commit()
        } else if (viewType == "CalendarList") {
            val fragment = CalendarFragment.newInstance()
            supportFragmentManager.beginTransaction().replace(R.id.root_layout, fragment).commit()
        } else if (viewType == "PersonalExamsView") {
            val fragment = SchoolMarkFragment.newInstance()
            supportFragmentManager.beginTransaction().replace(R.id.root_layout, fragment).commit()
        } else if (viewType == "QRCodeScanner") {
            val fragment = QRScanFragment.newInstance()
            supportFragmentManager.beginTransaction().replace(R.id.root_layout, fragment).commit()
        } else if (viewType == "Settings") {
            supportFragmentManager.beginTransaction().replace(R.id.root_layout, SettingsFragment.newInstance()).commit()
        } else if (viewType == "VblSupercupKader" || viewType == "VblSuperCupKader") {
            supportFragmentManager.beginTransaction().replace(R.id.root_layout, CompetitorFragment.newInstance()).commit()
        } else if (viewType == "VblSupercupMvp" || viewType == "VblSuperCupMvp") {
            supportFragmentManager.beginTransaction().replace(R.id.root_layout, MvpFragment.newInstance()).commit()
        } else if (viewType == "ReminderList") {
            supportFragmentManager.beginTransaction().replace(R.id.root_layout, ReminderFragment.newInstance()).commit()
        } else {
            // Any view type not listed here shows the not-found fragment.
            val fragment = FragmentNotFoundErrorFragment.newInstance()
            supportFragmentManager.beginTransaction().replace(R.id.root_layout, fragment).commit()
        }
    }

    fun loadRemoteContent(payload: String) {
        // The loading fragment is added over the current content until showFragment or the
        // error consumer replaces everything in root_layout.
        supportFragmentManager.beginTransaction().add(R.id.root_layout, LoadingFragment.newInstance()).commit()

        // The URL was stored under payload + "_url" by setFragment; "" is the fallback when it is
        // missing.
        val pref : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val url = pref.getString(payload + "_url", "")
        // Example "{DownloadBase}/{realm}/news/feed.json": filename is "feed.json". Removing the
        // last segment leaves "{DownloadBase}/{realm}/news", and dropping two leading segments
        // leaves "news" as the path. The realm comes from mMap.
        if (url.contains("{DownloadBase}", true) && url.contains("{realm}", true)) {
            var filename = url.substringAfterLast("/")
            var path = url.substringBeforeLast("/").substringAfter("/").substringAfter("/")
            var realm = (mMap["realm"] as String)
            disposable = downloadService.remoteContent(realm, path, filename)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { result ->

                                val gson = Gson()
                                // On success, the result is stored as JSON with the current time
                                // as its timestamp, and that timestamp drives the three-minute
                                // reuse in setFragment. Errors go to RemoteContentErrorConsumer
                                // with the same preferences, payload and URL.
                                val jsonText = gson.toJson(result)
                                pref.edit().putString(payload + "_content", jsonText).apply()
                                pref.edit().putLong(payload + "_timestamp", System.currentTimeMillis()).apply()
                                showFragment(result, payload, url)
                            },
                            RemoteContentErrorConsumer(this, pref, payload, url))
        } else {
            // URLs without both placeholders are passed unchanged to the custom service.
            disposable = customService.remoteContentCustom(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { result ->

                                val gson = Gson()
                                val jsonText = gson.toJson(result)
                                pref.edit().putString(payload + "_content", jsonText).apply()
                                pref.edit().putLong(payload + "_timestamp", System.currentTimeMillis()).apply()
                                showFragment(result, payload, url)
                            },
                            RemoteContentErrorConsumer(this, pref, payload, url))

        }
    }

    fun showFragment(remoteContent: Model.RemoteContent, payload: String, url: String) {
        // The tab fragment is created from payload and url only.
        val tabFragment = TabFragment.newInstance(payload, url)
        // The fragment replaces the loading screen and the previous tab's content.
        supportFragmentManager.beginTransaction().replace(R.id.root_layout, tabFragment).commit()
    }

    // The content type is upper-cased before matching, so "RssConnector" selects RssFragment.
    // Twitter, Facebook and unknown types get the not-found fragment, and a null contentType
    // throws.
    private fun getFragment(page: Model.RemoteContentItem, payload: String, url: String) :Fragment{
        val fragment = when (page.contentType!!.toUpperCase()){
            "WEBVIEWWITHHEADERIMAGE" -> WebViewFragment.newInstance(page.url)
            "RSSCONNECTOR" -> RssFragment.newInstance(page)
            "TWITTERCONNECTOR" -> FragmentNotFoundErrorFragment.newInstance()
            "FACEBOOKCONNECTOR" -> FragmentNotFoundErrorFragment.newInstance()
            "TABLEWITHHEADERIMAGE" -> TableFragment.newInstance(page)
            "TEXTWITHHEADERIMAGE" -> {
                // The text fragment gets the whole page as a Serializable together with payload
                // and url in one bundle.
                val bundle = Bundle()
                bundle.putSerializable("data", page)
                bundle.putString("payload", payload)
                bundle.putString("url", url)
                TextFragmentDeprecated.newInstance(bundle)
            }
            "INSTAGRAMCONNECTOR" -> InstagramFragment.newInstance(page)
            "IMAGEVERTICALSCROLL" -> ImageScrollFragment.newInstance(page)
            else -> FragmentNotFoundErrorFragment.newInstance()
        }
        return fragment
    }

    private fun dispatchTakePictureIntent() {
        val intent = Intent(this, CameraActivity::class.java)
        startActivity(intent)

    }

    // The menu is cleared first because this runs on every rebuild, from onCreate and onResume,
    // and would otherwise repeat entries. Groups are added in the order main, settings, info.
    private fun setupNavigationEntries() {
        // remove old navigation entries
        val menu: Menu = nav_view!!.menu
        menu.clear()

        addNavigationMainEntries()
        addNavigationSettingEntries()
        addNavigationInfoEntries()
    }

    private fun addNavigationSettingEntries() {
        // These SideMenu flags are strings compared by toBoolean. Every entry carries a ready
        // intent, which onNavigationItemSelected starts.
        val sideMenuDisplayNotificationsList: Boolean = ((mMap["SideMenu"] as Map<String, Any>)["DisplayNotificationsList"] as String).toBoolean()
        if (sideMenuDisplayNotificationsList){
            nav_view.menu.add(R.id.nav_group_settings, 0, 0, R.string.notifications).intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", NotificationFragment::class.java)
        }
        val sideMenuDisplayLoginView: Boolean = ((mMap["SideMenu"] as Map<String, Any>)["DisplayLoginView"] as String).toBoolean()
        if (sideMenuDisplayLoginView){
            nav_view.menu.add(R.id.nav_group_settings, 0, 0, R.string.login).intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", LoginFragment::class.java)
        }
        // Own moments appears only with the camera enabled (default false) and
        // DisplayOwnMomentsList not switched off (default true). The settings entry is always
        // added.
        val cameraEnabled = mAppConfig.reset().getMap("Camera").getBoolean("Enabled", false).mBoolean
        if (cameraEnabled){
            val displayOwnMomentsList = mAppConfig.reset().getMap("SideMenu").getBoolean("DisplayOwnMomentsList", true).mBoolean
            if (displayOwnMomentsList){
                nav_view.menu.add(R.id.nav_group_settings, 1, 0, R.string.own_moments).intent = Intent(this, MyPhotoActivity::class.java)
            }
        }
        nav_view.menu.add(R.id.nav_group_settings, 2, 0, R.string.settings).intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", SettingsFragment::class.java)
    }

    // Item ids follow the position in the Views list. index is incremented even when a QR entry is
    // hidden, so views [News, hidden QR list, Login] get ids 0 and 2.
    private fun addNavigationMainEntries() {
        if ((mMap["SideMenu"] as Map<String, Any>).containsKey("Views")){
            val viewlist:ArrayList<Map<String,Any>> = (mMap["SideMenu"] as Map<String, Any>)["Views"] as ArrayList<Map<String, Any>>
            var index: Int = 0
            viewlist.forEach {
                val itemViewType: String = it["ViewType"] as String
                if (itemViewType == "LoginView") {
                    val item = nav_view.menu.add(R.id.nav_group_main, index, 0, it["Title"] as String)
                    item.intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", LoginFragment::class.java)
                } else if (itemViewType == "QRCodeScannerList") {
                    val context = this
                    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                    val userGroups: String? = preferences.getString("user_group", "")
                    if(userGroups!!.contains("QRCodeCamera")) {
                        val item = nav_view.menu.add(R.id.nav_group_main, index, 0, it["Title"] as String)
                        item.intent = Intent(context, DetailActivity::class.java)
                                .putExtra("data", "")
                                .putExtra("fragment", ListFragmentDBdeprecated::class.java)
                    } else {
                        // do not display this view
                    }
                } else if (itemViewType == "RecommendAppDialog") {
                    // Both store links must exist under AppStoreLink, or the casts throw. The
                    // entry opens a share chooser with the payload text followed by both links.
                    val playStoreLink = (mMap["AppStoreLink"] as Map<String, Any>)["GooglePlay"] as String
                    val appStoreLink = (mMap["AppStoreLink"] as Map<String, Any>)["Apple"] as String
                    val iconText = it["Title"] as String
                    val payload = it["Payload"] as String
                    val item =  nav_view.menu.add(R.id.nav_group_main, index, 0, iconText)
                    item.intent = Intent.createChooser(
                            Intent()
                                    .setAction(Intent.ACTION_SEND)
                                    .putExtra(Intent.EXTRA_TEXT, "$payload \n\nAndroid: $playStoreLink\n\niOS: $appStoreLink")
                                    .setType("text/plain"),
                            iconText)
                } else if (itemViewType == "ReminderList") {
                    val item = nav_view.menu.add(R.id.nav_group_main, index, 0, it["Title"] as String)
                    item.intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", ReminderFragment::class.java)
                } else if (itemViewType == "StreamsList") {
                    val item = nav_view.menu.add(R.id.nav_group_main, index, 0, it["Title"] as String)
                    item.intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", FotoStreamFragment::class.java)
                } else if (itemViewType == "Notifications") {
                    val item = nav_view.menu.add(R.id.nav_group_main, index, 0, it["Title"] as String)
                    item.intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", NotificationFragment::class.java)
                } else {
                    // Any other view type is treated as remote content. Its URL is looked up by
                    // Payload the same way as for ContentHub tabs (last match wins, "" if none),
                    // and it opens TabFragment inside DetailActivity.
                    val remoteContentList:ArrayList<Map<String,Any>> = ((mMap["RemoteContent"])) as ArrayList<Map<String, Any>>
                    var url = ""
                    remoteContentList.forEach { remoteContent ->
                        if (remoteContent["Key"] as String== it["Payload"] as String){
                            url = remoteContent["Url"] as String
                        }
                    }
                    val item = nav_view.menu.add(R.id.nav_group_main, index, 0, it["Title"] as String)
                    item.intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", TabFragment::class.java).putExtra("payload", it["Payload"] as String).putExtra("url", url)
                }
                index++
            }
        }
    }

    // Entries appear only when exactly one of the two flags is true; both true or both false add
    // nothing. The compact mode adds a single imprint entry. The separated mode adds imprint,
    // terms and privacy, each on by default. Each entry's text is a raw resource id looked up by
    // name.
    private fun addNavigationInfoEntries() {
        val displayCompactLegalView: Boolean = ((mMap["SideMenu"] as Map<String, Any>)["DisplayCompactLegalView"] as String).toBoolean()
        val displaySeperatedLegalViews: Boolean = ((mMap["SideMenu"] as Map<String, Any>)["DisplaySeperatedLegalViews"] as String).toBoolean()
        if (displayCompactLegalView && !displaySeperatedLegalViews) {
            // The compact entry opens the imprint.
            nav_view.menu.add(R.id.nav_group_info, 0, 0, R.string.imprint).intent = Intent(this, DetailActivity::class.java)
                    .putExtra("bundle", Bundle().apply { putInt("content", getResId("imprint_de_de", R.raw::class.java)) })
                    .putExtra("data", "").putExtra("title", resources.getString(R.string.imprint)).putExtra("fragment", TermsViewFragment::class.java)
        } else if (!displayCompactLegalView && displaySeperatedLegalViews) {
            if (mAppConfig.reset().getMap("SideMenu").getBoolean("DisplayImprint", true).mBoolean){
                val bundle = Bundle()
                bundle.putInt("content", getResId("imprint_de_de", R.raw::class.java))
                nav_view.menu.add(R.id.nav_group_info, 0, 0, R.string.imprint).intent = Intent(this, DetailActivity::class.java)
                        .putExtra("bundle", bundle)
                        .putExtra("data", "")
                        .putExtra("title", resources.getString(R.string.imprint))
                        .putExtra("fragment", TermsViewFragment::class.java)
            }
            if (mAppConfig.reset().getMap("SideMenu").getBoolean("DisplayTerms", true).mBoolean){
                val bundle = Bundle()
                bundle.putInt("content", getResId("terms_de_de", R.raw::class.java))
                nav_view.menu.add(R.id.nav_group_info, 1, 0, R.string.terms_of_use).intent = Intent(this, DetailActivity::class.java)
                        .putExtra("bundle", bundle)
                        .putExtra("data", "")
                        .putExtra("title", resources.getString(R.string.terms_of_use))
                        .putExtra("fragment", TermsViewFragment::class.java)
            }
            if (mAppConfig.reset().getMap("SideMenu").getBoolean("DisplayPrivacy", true).mBoolean){
                val bundle = Bundle()
                bundle.putInt("content", getResId("privacy_de_de", R.raw::class.java))
                nav_view.menu.add(R.id.nav_group_info, 2, 0, R.string.data_protection).intent = Intent(this, DetailActivity::class.java)
                        .putExtra("bundle", bundle)
                        .putExtra("data", "")
                        .putExtra("title", resources.getString(R.string.data_protection))
                        .putExtra("fragment", TermsViewFragment::class.java)
            }
        }
    }

    // Back closes an open drawer before falling through to the default behaviour.
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    // Every drawer entry was given its intent when it was built, so selecting one starts that
    // intent, closes the drawer and returns true to mark the item as handled.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        startActivity(item.intent)
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    fun setFragment(text: String?) {
    }
}
