/*
 * Builds the app's home screen from a configuration tree read from internal storage. The tree sets
 * out a grid of tiles and the three groups of side-menu entries, and each tile or entry opens
 * another screen, mostly DetailActivity with a fragment class as an extra. Theme colours come from
 * ConfigChain lookups and are applied to the system bars, the drawer header and the tiles. Network
 * location updates are written to default shared preferences as latitude and longitude strings.
 * The camera button checks stored photo streams and login state before it opens the camera.
 * onCreate must fill mMap before any setup method runs, and onResume may rebuild the screen from
 * it later.
 */
package framework.base

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson

import framework.base.adapter.TilesAdapter
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.fragment.CalendarFragment
import framework.base.fragment.FotoStreamFragment
import framework.base.fragment.FragmentNotFoundErrorFragment
import framework.base.fragment.ListFragmentDBdeprecated
import framework.base.fragment.LoginFragment
import framework.base.fragment.NotificationFragment
import framework.base.fragment.ReminderFragment
import framework.base.fragment.SettingsFragment
import framework.base.fragment.TabFragment
import framework.base.fragment.TermsViewFragment
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.GridSpacingItemDecoration
import framework.base.view.CustomToolbarComplex
import framework.custom.CustomFragmentInteractionListener
import framework.helper.Attributes
import framework.helper.dpToPx
import framework.helper.getCleanImageName
import framework.helper.getResId
import framework.helper.isStreamInLocationFence
import framework.helper.isStreamInTimeFence
import framework.helper.PermissionHelper
import framework.helper.model.appconfig.AppConfig
import framework.helper.model.appconfig.Configuration
import framework.helper.toast

import io.reactivex.disposables.Disposable

import java.io.ObjectInputStream

/**
 * Acts as the listener for the drawer's navigation items, fragment callbacks, the location helper,
 * plain view clicks and toolbar item clicks, so all of these events land in this one activity.
 */
class MainTilesActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    FragmentInteractionListener,
    CustomFragmentInteractionListener,
    LocationHelper.Listener, View.OnClickListener, CustomToolbarComplex.OnToolbarItemClickListener {

    var disposable: Disposable? = null

    /**
     * Each service is created on first access, and later reads reuse the same instance; the two
     * named ones differ only in their base address constant.
     */
    val apiService: ApiService by lazy { ApiService.create(Constant.BASE_API) }
    val downloadService: ApiService by lazy { ApiService.create(Constant.BASE_DOWNLOAD) }
    val customService: ApiService by lazy { ApiService.createApiService() }

    private var mToggle: ActionBarDrawerToggle? = null
    private var appConfig: AppConfig? = null

    private var locationManager: LocationManager? = null
    /**
     * When true, setupTilesList adds a 56dp top padding to the grid and turns off clipping, so
     * tiles can scroll into the padded area.
     */
    var slantView = true

    /**
     * Holds the configuration tree deserialized in onCreate: nested maps, lists of maps and
     * strings. Flags and numbers are stored as strings and parsed where they are used, for example
     * "true" with toBoolean or "3" with toInt. Because it is lateinit, reading it before onCreate
     * assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var mMap: Map<String, Any>

    /**
     * Passes the theme name to the toolbar so it can redraw itself; nothing else on the screen is
     * re-themed here.
     */
    override fun appThemeChanger(theme: String) {
        findViewById<CustomToolbarComplex>(R.id.toolbarCustomComplex).refresh(theme)
    }

    /**
     * Every toolbar item click toggles the left drawer and ignores index: an open drawer closes
     * and a closed one opens.
     */
    override fun onItemClick(index: Int) {
        if (this@MainTilesActivity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.LEFT)) {
            this@MainTilesActivity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.LEFT)
        } else {
            this@MainTilesActivity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.LEFT)
        }
    }

    /**
     * Saves the coordinates as strings under the same keys that locationListener and
     * onLocationNotFound use, so the last writer wins. Each key goes through its own editor and
     * apply call.
     */
    override fun onLocationFound(location: Location?) {
        val preference = PreferenceManager.getDefaultSharedPreferences(this)

        val prefsEditor = preference.edit()

        prefsEditor.putString("latitude", location!!.latitude.toString()).apply()
        preference.edit().putString("longitude", location.longitude.toString()).apply()

    }

    /**
     * Receives updates from the network provider that onCreate registers. Each fix overwrites the
     * stored coordinates, and the three provider status callbacks do nothing.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            val preference = PreferenceManager.getDefaultSharedPreferences(this@MainTilesActivity.applicationContext)
            preference.edit().putString("latitude", location.latitude.toString()).apply()
            preference.edit().putString("longitude", location.longitude.toString()).apply()
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * Stores "0.0" for both coordinates, the same fallback that onCreate writes when the location
     * request throws a SecurityException.
     */
    override fun onLocationNotFound() {
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        preference.edit().putString("latitude", 0.0.toString()).apply()
        preference.edit().putString("longitude", 0.0.toString()).apply()
    }

    /**
     * Shows the calling class's name as a toast; the action code is not used.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        toast(this, javaClass.toString())
    }

    /**
     * Runs in this order: location updates, loading the configuration tree, side-menu lock state,
     * toolbar listener, theme, tiles and menu, and then the camera button. applyTheme and the
     * setup methods read the tree, so loading it has to come before them.
     */
    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_tiles)


        // Request network location updates if fine location permission is granted
        if (PermissionHelper(this)
                .hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            if (PermissionHelper(this)
                    .checkPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
            ) {
                locationManager =
                    getSystemService(Context.LOCATION_SERVICE) as LocationManager?

                try {
                    // A minimum time of 0 and a minimum distance of 0f ask the provider for every
                    // update it produces. The listener stays registered until onDestroy removes
                    // it.
                    locationManager?.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        0,
                        0f,
                        locationListener
                    )
                } catch (ex: SecurityException) {
                    // A SecurityException here falls back to the 0.0 coordinates instead of ending
                    // onCreate.
                    Log.d("myTag", "Security Exception, no location available")

                    val preference = PreferenceManager.getDefaultSharedPreferences(this)

                    preference.edit().putString("latitude", 0.0.toString()).apply()
                    preference.edit().putString("longitude", 0.0.toString()).apply()
                }
            }
        }


        val startTime1 = System.currentTimeMillis()
        // The file has to exist in the app's internal storage, or openFileInput throws and
        // onCreate stops here. The cast at the next step is unchecked, so a wrongly typed value
        // shows up only later, when a nested cast fails.
        val fileInputStream = openFileInput("map_any.txt")
        val objectInputStream = ObjectInputStream(fileInputStream)
        mMap = objectInputStream.readObject() as Map<String, Any>
        objectInputStream.close()

        val endTime1 = System.currentTimeMillis()
        Log.d("CONFIG_LOG", "Time to load and parse as Map<String, Any> from Storage: ${endTime1 - startTime1}")

        //### SideMenu ###/
        val sideMenu = mMap["SideMenu"] as Map<String, Any>

        // String.toBoolean returns true only for "true", in any letter case, so any other value
        // locks the drawer closed.
        if ((sideMenu["Enabled"] as String).toBoolean()) {
            // SideMenu ENABLED
            this@MainTilesActivity.findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        } else {
            // SideMenu DISABLED
            this@MainTilesActivity.findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            val contentParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            contentParams.setMargins(0, 0, 0, 0)
        }

        // Toolbar clicks arrive in onItemClick, which is how the drawer opens when it is not
        // locked.
        this@MainTilesActivity.findViewById<CustomToolbarComplex>(R.id.toolbarCustomComplex).setOnToolbarItemClickListener(this)


        applyTheme()

        //### Build Tiles for Tile-View ###/

        val startTime = System.currentTimeMillis()
        // Loads the optional JSON form of the configuration from preferences; appConfig stays null
        // when the key is absent.
        val preference = PreferenceManager.getDefaultSharedPreferences(this)

        val json = preference.getString("appConfig", null)


        if (json != null) {
            appConfig = Gson().fromJson(json, AppConfig::class.java)
        }

        val endTime = System.currentTimeMillis()
        Log.d("CONFIG_LOG", "Time to load and parse as object from pref: ${endTime - startTime}")

        // Both checks can pass, and then the setup methods run twice. Each run replaces the
        // earlier result: the menu is cleared first, and the grid gets a new decoration, layout
        // manager and adapter.
        if (appConfig != null) {
            setupTilesList()
            setupNavigationEntries()
        }

        if (mMap.isNotEmpty()) {
            setupTilesList()
            setupNavigationEntries()
        }


        //### Camera ###/
        val fab: FloatingActionButton = findViewById(R.id.fab)

        // Each tap runs the stream, fence and login checks afresh instead of reusing an earlier
        // answer.
        fab.setOnClickListener { checkCamera()}
    }

    /**
     * Decides whether a photo can be taken right now. It takes the first stream that is not
     * official and lies inside both its time fence and its location fence, and stores that
     * stream's id under "image_stream_id". It then applies the optional login rule and either
     * opens CameraActivity or shows a toast. With no stored stream JSON, it shows only the "no
     * photos possible" toast.
     */
    private fun checkCamera() {
        val preference = PreferenceManager.getDefaultSharedPreferences(this)

        val json = preference.getString("fotostream_content", null)

        var streamFound = false
        var photoPossible = false

        if (json != null) {
            val fotoStream = Gson().fromJson(json, Model.FotoStream::class.java)

            val camera = mMap["Camera"] as Map<String, Any>
            // The search radius is stored as a string, so "500" becomes 500f; a value that is not
            // a number throws NumberFormatException.
            val radius = (camera["UploadSearchRadius"] as String).toFloat()
            for (stream in fotoStream.allAvailableStreams) {
                //### check user defined streams only
                if (!stream.streamType.equals("OFFICIAL", true)) {
                    //### check time fence
                    if (isStreamInTimeFence(stream)) {
                        //### check location fence
                        if (isStreamInLocationFence(stream, this, radius)) {
                            streamFound = true
                            preference.edit().putString("image_stream_id", stream.streamId).apply()
                            // The first matching stream wins, so the order of allAvailableStreams
                            // decides which id is stored.
                            break
                        }
                    }
                }
            }


            //### check if login is required

            var loginRestricted = false

            // A missing or invalid "LoginRestricted" entry leaves the camera unrestricted
            try {
                val camera = mMap["Camera"] as Map<String, Any>
                loginRestricted = (camera["LoginRestricted"] as String).toBoolean()
            } catch (ex: Exception) {
            }

            if (loginRestricted) {
                // A stored non-empty username counts as logged in; the `!!` relies on the default
                // argument being returned when the key is missing.
                val loggedIn = preference.getString("username", "")!!.isNotEmpty()

                photoPossible = loggedIn

            } else {
                photoPossible = true
            }

            // Three outcomes: a stream matched and the user is allowed opens the camera; a stream
            // matched but login is required and missing shows a login prompt; no matching stream
            // shows the "no photos possible right now" message.
            if (streamFound) {
                if (photoPossible) {
                    dispatchTakePictureIntent()
                } else {
                    toast(this, "Bitte loggen Sie sich ein, um die Kamera verwenden zu können.")
                }
            } else {
                toast(this, "Derzeit sind keine Aufnahmen möglich.")
            }
        } else {
            toast(this, "Derzeit sind keine Aufnahmen möglich.")
        }
    }

    private fun dispatchTakePictureIntent() {
        // Starts the camera screen without asking for a result; the chosen stream id reaches it
        // only through preferences.
        val intent = Intent(this, CameraActivity::class.java)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()

        // Rebuild tiles and side menu on resume for this app package
        if (this.packageName.contains("com.appconference.dbsystel")) {
            // onCreate has already assigned mMap, so this read is valid. On first start the grid
            // and menu are built again right after onCreate.
            if (mMap.isNotEmpty()) {
                setupTilesList()
                setupNavigationEntries()
            }
        }
    }

    override fun onDestroy() {
        // The location updates end with the screen.
        locationManager?.removeUpdates(locationListener)
        super.onDestroy()
    }

    /**
     * Reads the header colour from the navigation-bar section and the bar colour from the tab-bar
     * section. Below Android O, only a dark colour is placed on the system navigation bar. For
     * example, a light tab bar with a dark header uses the header colour, and if both are light
     * the bar is black. From O onward, the tab-bar colour is used as it is.
     */
    private fun applyTheme() {

        //### SideMenu Header ###/
        val chain = ConfigChain(this)
            .load(ConfigChain.APPTHEME)

        val headerBgColor = chain
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.NAVIGATIONBAR)
            .getColor(AppTheme.BACKGROUNDCOLOR)

        // Index 0 is the first header view of the NavigationView.
        val headerView =
            this@MainTilesActivity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)

        setBackgroundColor(headerView, headerBgColor)

        //### NavBar ###/
        val navBarColor = chain
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.TABBAR)
            .getColor(AppTheme.BACKGROUNDCOLOR)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!isLight(navBarColor)) {
                setNavigationBarBackgroundColor(window, navBarColor)
            } else {
                if (!isLight(headerBgColor)) {
                    setNavigationBarBackgroundColor(window, headerBgColor)
                } else {
                    setNavigationBarBackgroundColor(window, Color.BLACK)
                }

            }
        } else {
            setNavigationBarBackgroundColor(window, navBarColor)
        }

        // The light-icons flag follows the tab-bar colour even when a different colour was placed
        // on the bar below Android O.
        setLightNavigationBar(window, isLight(navBarColor))

        //### StatusBar ###/
        setStatusBarBackgroundColor(window, headerBgColor)
        setLightStatusBar(window, isLight(headerBgColor))

    }

    /**
     * Turns the tile list under the menu key into Configuration objects. It collects the tile
     * colours, border and spacing from the theme into one Attributes object. It then sets up the
     * RecyclerView's padding, spacing decoration, grid layout and adapter. The adapter's click
     * lambda chooses the screen to open from each tile's view type.
     */
    private fun setupTilesList() {
        //Theme settings
        val unselectedItemColor = ConfigChain(this@MainTilesActivity)
            .load(ConfigChain.APPTHEME)
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.TABBAR)
            .getColor(AppTheme.UNSELECTEDITEMCOLOR)

        // Each ConfigChain lookup in this method builds a new chain, loads the tree and walks down
        // from the root again.
        val selectedItemColor = ConfigChain(this@MainTilesActivity)
            .load(ConfigChain.APPTHEME)
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.TABBAR)
            .getColor(AppTheme.SELECTEDITEMCOLOR)

        val backgroundColor = ConfigChain(this@MainTilesActivity)
            .load(ConfigChain.APPTHEME)
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.TABBAR)
            .getColor(AppTheme.BACKGROUNDCOLOR)


        val attr = Attributes()
        attr.itemSelected = selectedItemColor
        // Text uses the selected-item colour, the same colour as selected items.
        attr.textColor = selectedItemColor
        attr.backgroundColor = backgroundColor

        //Build Tiles List
        val tiles = ArrayList<Configuration>()

        //### Build Tiles for Tile-View ###/

        //### Check old or new config key ###/
        var menuKey = "MainViewTabBar"
        // The newer "MainView" key wins when both keys exist, and "MainViewTabBar" is used
        // otherwise.
        if (mMap.containsKey("MainView")) {
            menuKey = "MainView"
        }

        val mMainView = mMap[menuKey] as Map<String, Any>

        val mConfigs = mMainView["Configuration"] as ArrayList<Map<String, Any>>
        for (mConfig in mConfigs) {

            val config = Configuration()
            config.iconImage = mConfig["IconImage"] as String
            // getIdentifier returns 0 when no drawable has that cleaned name, and that case falls
            // back to the blocked icon.
            var iconId =
                resources.getIdentifier(getCleanImageName(config.iconImage), "drawable", packageName)
            if (iconId == 0) {
                iconId = R.drawable.ic_block_24dp
            }
            config.iconId = iconId
            config.iconText = mConfig["IconText"] as String
            // A payload is optional; the ContentHub click uses it as the key for the
            // remote-content address.
            if (mConfig["Payload"] != null) {
                config.payload = mConfig["Payload"] as String
            }

            //Additional check of user rights
            if (mConfig["Visibility"] != null) {
                // Whatever the Visibility value is, such a tile is added only when the stored
                // user-group string contains "QRCodeCamera". Tiles without a Visibility entry are
                // always added.
                config.visibility = mConfig["Visibility"] as String

                val preference = PreferenceManager.getDefaultSharedPreferences(this)
                val userGroups = preference.getString("user_group", "")
                if (userGroups!!.contains("QRCodeCamera")) {
                    config.viewType = mConfig["ViewType"] as String
                    tiles.add(config)
                }
            } else {
                config.viewType = mConfig["ViewType"] as String
                tiles.add(config)
            }

        }

        //Grid-Layout settings
        var spanCount = 2

        // This value comes from the app configuration, not the theme, and tinting stays on when
        // the flag is missing.
        val tintTileImages = ConfigChain(this@MainTilesActivity)
            .load(ConfigChain.APPCONFIG)
            .reset()
            .getMap("MainView")
            .getBoolean("TintTilesImages", true)
            .mBoolean

        val tilesSpacing = ConfigChain(this@MainTilesActivity)
            .load(ConfigChain.APPTHEME)
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.MAINVIEW)
            .getMap(AppTheme.TILES)
            .getInt(AppTheme.SPACING)

        val activeTint = ConfigChain(this@MainTilesActivity)
            .load(ConfigChain.APPTHEME)
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.MAINVIEW)
            .getMap(AppTheme.TILES)
            .getMap(AppTheme.TILE)
            .getColor(AppTheme.ACTIVETINTCOLOR)

        val activeBackgroundColor = ConfigChain(this@MainTilesActivity)
            .load(ConfigChain.APPTHEME)
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.MAINVIEW)
            .getMap(AppTheme.TILES)
            .getMap(AppTheme.TILE)
            .getColor(AppTheme.ACTIVEBACKGROUNDCOLOR)

        val disabledTint = ConfigChain(this@MainTilesActivity)
            .load(ConfigChain.APPTHEME)
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.MAINVIEW)
            .getMap(AppTheme.TILES)
            .getMap(AppTheme.TILE)
            .getColor(AppTheme.DISABLEDTINTCOLOR)

        val disabledBackgroundColor = ConfigChain(this@MainTilesActivity)
            .load(ConfigChain.APPTHEME)
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.MAINVIEW)
            .getMap(AppTheme.TILES)
            .getMap(AppTheme.TILE)
            .getColor(AppTheme.DISABLEDBACKGROUNDCOLOR)

        attr.colorize = tintTileImages
        attr.activeTintColor = activeTint
        attr.disabledTintColor = disabledTint
        attr.activeBackgroundColor = activeBackgroundColor
        attr.disabledBackgroundColor = disabledBackgroundColor

        val borderColor = ConfigChain(this@MainTilesActivity)
            .load(ConfigChain.APPTHEME)
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.MAINVIEW)
            .getMap(AppTheme.TILES)
            .getMap(AppTheme.TILE)
            .getColor(AppTheme.BORDERCOLOR)

        val borderWidth = ConfigChain(this@MainTilesActivity)
            .load(ConfigChain.APPTHEME)
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.MAINVIEW)
            .getMap(AppTheme.TILES)
            .getMap(AppTheme.TILE)
            .getInt(AppTheme.BORDERWIDTH)

        val borderRadius = ConfigChain(this@MainTilesActivity)
            .load(ConfigChain.APPTHEME)
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.MAINVIEW)
            .getMap(AppTheme.TILES)
            .getMap(AppTheme.TILE)
            .getInt(AppTheme.CORNERRADIUS)

        attr.borderColor = borderColor
        attr.borderWidth = borderWidth
        attr.cornerRadius = borderRadius

        //### Tiles per row only exist in the new config key ###/
        if (mMap.containsKey("MainView")) {
            val mainView = mMap["MainView"] as Map<String, Any>
            // TilesPerRow is a string, so "3" gives three columns; the same count drives both the
            // decoration and the layout manager below.
            spanCount = (mainView["TilesPerRow"] as String).toInt()
        }

        if (slantView) {
            // With clipping off, tiles draw into the padding while scrolling instead of being cut
            // at its edge.
            this@MainTilesActivity.findViewById<RecyclerView>(R.id.recyclerViewMainTiles).clipToPadding =
                false
            this@MainTilesActivity.findViewById<RecyclerView>(R.id.recyclerViewMainTiles).clipChildren =
                false
            this@MainTilesActivity.findViewById<RecyclerView>(R.id.recyclerViewMainTiles)
                .setPadding(tilesSpacing, dpToPx(56), tilesSpacing, tilesSpacing)
        } else {
            this@MainTilesActivity.findViewById<RecyclerView>(R.id.recyclerViewMainTiles)
                .setPadding(tilesSpacing, tilesSpacing, tilesSpacing, tilesSpacing)
        }

        // The same spanCount feeds both the spacing decoration and the GridLayoutManager; if they
        // differ, the gaps are computed for the wrong column. A rebuild replaces the decoration.
        if (this@MainTilesActivity.findViewById<RecyclerView>(R.id.recyclerViewMainTiles).itemDecorationCount > 0) {
            this@MainTilesActivity.findViewById<RecyclerView>(R.id.recyclerViewMainTiles).removeItemDecorationAt(0)
        }
        // The false argument is passed straight to GridSpacingItemDecoration together with the
        // span count and the spacing.
        this@MainTilesActivity.findViewById<RecyclerView>(R.id.recyclerViewMainTiles).addItemDecoration(
            GridSpacingItemDecoration(spanCount, tilesSpacing, false)
        )

        this@MainTilesActivity.findViewById<RecyclerView>(R.id.recyclerViewMainTiles).layoutManager =
            GridLayoutManager(this@MainTilesActivity, spanCount)

        // View types are compared in lower case, so "ContentHub", "contenthub" and "CONTENTHUB"
        // all open the tab screen. The `!!` requires every tile to have a view type, which the
        // list-building loop sets for every tile it adds.
        this@MainTilesActivity.findViewById<RecyclerView>(R.id.recyclerViewMainTiles).adapter =
            TilesAdapter(tiles, attr) { tile, _ ->
                when (tile.viewType!!.toLowerCase()) {
                    "ContentHub".toLowerCase() -> {
                        val mHostUrls = mMap["RemoteContent"] as ArrayList<Map<String, Any>>
                        var url = ""
                        // There is no break, so the last entry whose key equals the payload gives
                        // the address; with no match the address stays empty. Key matching is
                        // case-sensitive.
                        for (hostUrl in mHostUrls) {
                            if ((hostUrl["Key"] as String).equals(tile.payload)) {
                                url = hostUrl["Url"] as String
                            }
                        }

                        // Assigning to intent inside the lambda sets the activity's own intent
                        // property, so getIntent returns this launch intent afterwards.
                        intent = Intent(this, DetailActivity::class.java)
                            .putExtra("data", "")
                            .putExtra("fragment", TabFragment::class.java)
                            .putExtra("title", tile.iconText)
                            .putExtra("payload", tile.payload)
                            .putExtra("url", url)
                        startActivity(intent)
                    }

                    "StreamsList".toLowerCase() -> {
                        intent = Intent(this, DetailActivity::class.java)
                            .putExtra("data", "")
                            .putExtra("fragment", FotoStreamFragment::class.java)
                            .putExtra("title", tile.iconText)
                        startActivity(intent)
                    }

                    "Settings".toLowerCase() -> {
                        intent = Intent(this, DetailActivity::class.java)
                            .putExtra("data", "")
                            .putExtra("fragment", SettingsFragment::class.java)
                            .putExtra("title", tile.iconText)
                        startActivity(intent)
                    }

                    "Notifications".toLowerCase() -> {
                        intent = Intent(this, DetailActivity::class.java)
                            .putExtra("data", "")
                            .putExtra("fragment", NotificationFragment::class.java)
                            .putExtra("title", tile.iconText)
                        startActivity(intent)
                    }

                    "Login".toLowerCase() -> {
                        intent = Intent(this, DetailActivity::class.java)
                            .putExtra("data", "")
                            .putExtra("fragment", LoginFragment::class.java)
                            .putExtra("title", tile.iconText)
                        startActivity(intent)
                    }

                    "CalendarList".toLowerCase() -> {
                        intent = Intent(this, DetailActivity::class.java)
                            .putExtra("data", "")
                            .putExtra("fragment", CalendarFragment::class.java)
                            .putExtra("title", tile.iconText)
                        startActivity(intent)
                    }

                    "OwnMedia".toLowerCase(), "DisplayOwnMomentsList".toLowerCase() -> {
                        intent =
                            Intent(this, MyPhotoActivity::class.java)
                        startActivity(intent)
                    }

                    else -> {
                        // Any other view type opens an error fragment, and no title is passed.
                        intent = Intent(this, DetailActivity::class.java)
                            .putExtra("data", "")
                            .putExtra("fragment", FragmentNotFoundErrorFragment::class.java)
                        startActivity(intent)
                    }
                }
            }
    }

    /**
     * Create SideMenu Items
     */
    private fun setupNavigationEntries() {
        // Clears the menu before adding entries, so repeated calls from onCreate and onResume do
        // not pile up duplicates. The main, settings and info groups are filled in that order.
        this@MainTilesActivity.findViewById<NavigationView>(R.id.nav_view).menu.clear()

        addNavigationMainEntries()
        addNavigationSettingEntries()
        addNavigationInfoEntries()

    }

    /**
     * Add SideMenu entries for Informations
     */
    private fun addNavigationInfoEntries() {
        val sideMenu = mMap["SideMenu"] as Map<String, Any>

        // The two legal-view flags are exclusive: only compact shows a single imprint entry, only
        // separated shows three entries, and both or neither show nothing.
        if ((sideMenu["DisplayCompactLegalView"] as String).toBoolean() && !(sideMenu["DisplaySeperatedLegalViews"] as String).toBoolean()) {
            // The imprint text is found by resource name among the raw resources and passed as an
            // int in a nested bundle under "content".
            this@MainTilesActivity.findViewById<NavigationView>(R.id.nav_view).menu
                .add(R.id.nav_group_info, 0, 0, R.string.imprint)
                .intent = Intent(this@MainTilesActivity, DetailActivity::class.java)
                .putExtra("bundle", Bundle().apply { putInt("content", getResId("imprint_de_de", R.raw::class.java)) })
                .putExtra("data", "").putExtra("title", resources.getString(R.string.imprint)).putExtra("fragment", TermsViewFragment::class.java)
        } else if (!(sideMenu["DisplayCompactLegalView"] as String).toBoolean() && (sideMenu["DisplaySeperatedLegalViews"] as String).toBoolean()) {
            val bundleImprint = Bundle()
            bundleImprint.putInt("content", getResId("imprint_de_de", R.raw::class.java))
            this@MainTilesActivity.findViewById<NavigationView>(R.id.nav_view).menu
                .add(R.id.nav_group_info, 0, 0, R.string.imprint)
                .intent = Intent(this@MainTilesActivity, DetailActivity::class.java)
                .putExtra("bundle", bundleImprint)
                .putExtra("data", "")
                .putExtra("title", resources.getString(R.string.imprint))
                .putExtra("fragment", TermsViewFragment::class.java)

            val bundleTerms = Bundle()
            bundleTerms.putInt("content", getResId("terms_de_de", R.raw::class.java))
            // All three entries have order 0, so they appear in the order they are added; the item
            // ids 0 to 2 only tell them apart.
            this@MainTilesActivity.findViewById<NavigationView>(R.id.nav_view).menu
                .add(R.id.nav_group_info, 1, 0, R.string.terms_of_use)
                .intent = Intent(this@MainTilesActivity, DetailActivity::class.java)
                .putExtra("bundle", bundleTerms)
                .putExtra("data", "")
                .putExtra("title", resources.getString(R.string.terms_of_use))
                .putExtra("fragment", TermsViewFragment::class.java)

            val bundlePrivacy = Bundle()
            bundlePrivacy.putInt("content", getResId("privacy_de_de", R.raw::class.java))
            this@MainTilesActivity.findViewById<NavigationView>(R.id.nav_view).menu
                .add(R.id.nav_group_info, 2, 0, R.string.data_protection)
                .intent = Intent(this@MainTilesActivity, DetailActivity::class.java)
                .putExtra("bundle", bundlePrivacy)
                .putExtra("data", "")
                .putExtra("title", resources.getString(R.string.data_protection))
                .putExtra("fragment", TermsViewFragment::class.java)
        }

    }

    /**
     * Add SideMenu entries for Settings (Notifications, Login, Own moments, Settings)
     */
    private fun addNavigationSettingEntries() {
        // Expects the three Display flags to exist as strings; a missing flag makes the cast
        // throw. The settings entry at the end is added in every case.
        val sideMenu = mMap["SideMenu"] as Map<String, Any>

        if ((sideMenu["DisplayNotificationsList"] as String).toBoolean()) {
            this@MainTilesActivity.findViewById<NavigationView>(R.id.nav_view).menu
                .add(R.id.nav_group_settings, 0, 0, R.string.notifications)
                .intent = Intent(this, DetailActivity::class.java)
                .putExtra("data", "")
                .putExtra("title", resources.getString(R.string.notifications))
                .putExtra("fragment", NotificationFragment::class.java)
        }

        if ((sideMenu["DisplayLoginView"] as String).toBoolean()) {
            // This entry uses item id 0, the same id as the notifications entry. Selection goes
            // through each item's own intent, not its id, so each still opens its own screen.
            this@MainTilesActivity.findViewById<NavigationView>(R.id.nav_view).menu
                .add(R.id.nav_group_settings, 0, 0, R.string.login)
                .intent = Intent(this, DetailActivity::class.java)
                .putExtra("data", "")
                .putExtra("title", resources.getString(R.string.login))
                .putExtra("fragment", LoginFragment::class.java)
        }

        if ((sideMenu["DisplayOwnMomentsList"] as String).toBoolean()) {
            this@MainTilesActivity.findViewById<NavigationView>(R.id.nav_view).menu
                .add(R.id.nav_group_settings, 1, 0, R.string.own_moments)
                .intent = Intent(this, MyPhotoActivity::class.java)
        }

        this@MainTilesActivity.findViewById<NavigationView>(R.id.nav_view).menu
            .add(R.id.nav_group_settings, 2, 0, R.string.settings)
            .intent = Intent(this, DetailActivity::class.java)
            .putExtra("data", "")
            .putExtra("title", resources.getString(R.string.settings))
            .putExtra("fragment", SettingsFragment::class.java)
    }

    /**
     * Add SideMenu entries for the configured main views
     */
    private fun addNavigationMainEntries() {

        // Adds one entry for each configured view and uses its position in the list as the item
        // id. itemIndex grows even when an entry is skipped. For example, with [LoginView,
        // ReminderList] and login turned off, the reminder entry gets id 1.
        val sideMenu = mMap["SideMenu"] as Map<String, Any>

        if (sideMenu.containsKey("Views")) {
            val menuItems = sideMenu["Views"] as ArrayList<Map<String, Any>>

            //Create menu items with fragment intents
            var itemIndex = 0
            for (showCase in menuItems) {
                when (showCase["ViewType"] as String) {

                    "LoginView" -> {
                        // The same flag also controls the login entry in the settings group, so
                        // turning it on shows login twice when the view list includes a LoginView.
                        if ((sideMenu["DisplayLoginView"] as String).toBoolean()) {
                            this@MainTilesActivity.findViewById<NavigationView>(R.id.nav_view)
                                .menu
                                .add(R.id.nav_group_main, itemIndex, 0, showCase["Title"] as String)
                                .intent =
                                Intent(this, DetailActivity::class.java)
                                    .putExtra("data", "")
                                    .putExtra("fragment", LoginFragment::class.java)
                                    .putExtra("title", showCase["Title"] as String)
                        }
                    }
                    "QRCodeScannerList" -> {
                        val preference = PreferenceManager.getDefaultSharedPreferences(this)
                        val userGroups = preference.getString("user_group", "")
                        // Shown only to users whose stored group string contains "QRCodeCamera",
                        // the same test used for tiles with a Visibility entry; no title extra is
                        // passed.
                        if (userGroups!!.contains("QRCodeCamera")) {
                            this@MainTilesActivity.findViewById<NavigationView>(R.id.nav_view)
                                .menu
                                .add(R.id.nav_group_main, itemIndex, 0, showCase["Title"] as String)
                                .intent =
                                Intent(this, DetailActivity::class.java)
                                    .putExtra("data", "")
                                    .putExtra("fragment", ListFragmentDBdeprecated::class.java)
                        }
                    }

                    "RecommendAppDialog" -> {
                        val mTargetLinks = mMap["AppStoreLink"] as Map<String, Any>
                        val googlePlayUrl = mTargetLinks["GooglePlay"] as String
                        val appleUrl = mTargetLinks["Apple"] as String
                        val linkTitle = showCase["Title"] as String
                        val messagePayload = showCase["Payload"] as String

                        // The share text is the payload followed by both store links, each on its
                        // own paragraph.
                        val sendIntent: Intent = Intent().apply {
                            action = Intent.ACTION_SEND
                            putExtra(
                                Intent.EXTRA_TEXT,
                                "$messagePayload \n\nAndroid: $googlePlayUrl\n\niOS: $appleUrl"
                            )
                            type = "text/plain"
                        }

                        // The entry stores the chooser intent, so selecting it opens the system
                        // share sheet titled with the entry's title.
                        val shareIntent = Intent.createChooser(sendIntent, linkTitle)

                        this@MainTilesActivity.findViewById<NavigationView>(R.id.nav_view).menu
                            .add(R.id.nav_group_main, itemIndex, 0, linkTitle)
                            .intent = shareIntent

                    }

                    "ReminderList" -> {
                        this@MainTilesActivity.findViewById<NavigationView>(R.id.nav_view).menu
                            .add(R.id.nav_group_main, itemIndex, 0, showCase["Title"] as String)
                            .intent =
                            Intent(this, DetailActivity::class.java)
                                .putExtra("data", "")
                                .putExtra("fragment", ReminderFragment::class.java)
                                .putExtra("title", showCase["Title"] as String)
                    }

                    else -> {
                        // Every other view type is treated as remote content and gets the same
                        // last-match key lookup as the ContentHub tile, this time keyed on the
                        // entry's payload.
                        val mHostUrls = mMap["RemoteContent"] as ArrayList<Map<String, Any>>
                        var url = ""
                        for (hostUrl in mHostUrls) {
                            if ((hostUrl["Key"] as String).equals(showCase["Payload"] as String)) {
                                url = hostUrl["Url"] as String
                            }
                        }

                        this@MainTilesActivity.findViewById<NavigationView>(R.id.nav_view).menu
                            .add(R.id.nav_group_main, itemIndex, 0, showCase["Title"] as String)
                            .intent =
                            Intent(this, DetailActivity::class.java)
                                .putExtra("data", "")
                                .putExtra("fragment", TabFragment::class.java)
                                .putExtra("title", showCase["Title"] as String)
                                .putExtra("payload", showCase["Payload"] as String)
                                .putExtra("url", url)
                    }
                }

                itemIndex++
            }
        }
    }


    /**
     * While the drawer is open, the back key closes it instead of leaving the activity.
     */
    override fun onBackPressed() {
        when {
            this@MainTilesActivity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START) -> {
                this@MainTilesActivity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(
                    GravityCompat.START
                )
            }
            else -> super.onBackPressed()
        }
    }

    /**
     * Every entry gets its intent when the menu is built, so selecting one just starts that intent
     * and closes the drawer. Returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        startActivity(item.intent)

        //Close side menu after item selected
        this@MainTilesActivity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)

        return true
    }

    override fun onClick(view: View?) {
    }
}
