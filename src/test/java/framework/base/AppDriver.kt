package framework.base

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import framework.stub.StubServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Drives the app under Robolectric the way the program joins: the stub server answers the app's calls, SplashActivity
 * stores the config, and waits keep the main looper running while the app's background threads talk to the server.
 */
object AppDriver {

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** What the app's Rx chains could not deliver: on a device, an uncaught exception that ends the app. */
    private val crashes = java.util.Collections.synchronizedList(ArrayList<Throwable>())

    /** Starts the stub server (once per JVM) and runs the launcher, SplashActivity; returns the intent it starts. */
    fun bootstrap(): Intent {
        // Starts before the splash runs, so the splash's first calls find the server listening.
        StubServer.start()
        // Crashes from an earlier test in the same JVM must not fail this one.
        crashes.clear()
        // Installed before the splash so errors from its chains are collected too; idle() turns
        // them into a failure.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler { crashes.add(it) }
        // a device creates the manifest's providers at process start; Robolectric only on first use
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        // and a new process a new Picasso: the one of an earlier test lost its dispatcher thread when that test ended
        com.squareup.picasso.Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // setup() runs create, start and resume, and the splash then starts the next activity.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return nextStarted() ?: throw AssertionError("SplashActivity started nothing")
    }

    /** Rewrites the stored config map (map_any.txt) that the activities and fragments read. */
    @Suppress("UNCHECKED_CAST")
    fun editConfig(edit: (HashMap<String, Any>) -> Unit) {
        // The file exists only once SplashActivity has stored the config, so this works only after
        // bootstrap().
        val map = ObjectInputStream(app.openFileInput("map_any.txt")).use { it.readObject() as HashMap<String, Any> }
        edit(map)
        // Mode 0 is MODE_PRIVATE, which replaces the whole file with the edited map.
        ObjectOutputStream(app.openFileOutput("map_any.txt", 0)).use { it.writeObject(map) }
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { settle(it) }

    /** A main screen is used once its first tab has loaded, as a later load would replace a tab tapped meanwhile. */
    fun settle(activity: Activity) {
        // Only a MainActivity is waited on; any other activity returns as soon as it is set up.
        if (activity is MainActivity) waitFor("the first tab") {
            activity.supportFragmentManager.findFragmentById(R.id.root_layout) !is framework.base.fragment.LoadingFragment
        }
    }

    /** Launches the activity that the given intent names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): Activity =
        launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        // Reports one crash per call and removes it, so any further crash fails the next idle().
        if (crashes.isNotEmpty()) throw AssertionError("the app crashed", crashes.removeAt(0))
    }

    /**
     * Idles the main looper until [condition] holds; fails after [timeoutMs]. The app's clock moves on with the real wait,
     * as the background loopers' delayed messages (Picasso's batched completions) run by that clock.
     */
    fun waitFor(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        // The deadline uses the real clock, not the looper's, because the background threads need
        // real time to answer.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            // Checked right after idling, so a condition already true returns without sleeping.
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
            // Moves the main looper's clock by the same 20 ms the thread slept, so delayed
            // messages stay in step with real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
    }

    /** The texts of the shown TextViews (buttons included) under [root], in layout order. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // isShown is false when the view or any ancestor is hidden, so the whole hidden
            // subtree is skipped.
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The first shown view under [root] whose text equals [text]. */
    fun viewWithText(root: View, text: String): View? {
        if (!root.isShown) return null
        if (root is TextView && root.text.toString() == text) return root
        // Depth-first, so the first match in layout order wins.
        if (root is ViewGroup) for (i in 0 until root.childCount) viewWithText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    fun click(view: View) {
        view.performClick()
        idle()
    }
}

/**
 * Runs the start-up with a config whose StartUp sequence is [sequence] (after [edit] changed the rest): bootstrap,
 * IntroActivity, then launches the activity Intro starts (use a sequence that starts with a main screen entry).
 */
@Suppress("UNCHECKED_CAST")
fun AppDriver.launchMain(vararg sequence: String, edit: (HashMap<String, Any>) -> Unit = {}): Activity {
    val intro = bootstrap()
    editConfig {
        (it["StartUp"] as HashMap<String, Any>)["Sequences"] = arrayListOf(*sequence)
        edit(it)
    }
    // Intro is launched only now, so it reads the edited sequence.
    launch(intro)
    return launch(nextStarted() ?: throw AssertionError("IntroActivity started nothing"))
}

/** Taps the shown view with [text] under [root] as a finger would: the click goes to the nearest clickable ancestor. */
fun AppDriver.tap(root: View, text: String) {
    var view: View = viewWithText(root, text) ?: throw AssertionError("no view shows \"$text\"; shown: ${texts(root)}")
    // Climbs to the root at most; if no ancestor has a listener, the root view gets the click.
    while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
    click(view)
}

/** The texts of every row of [list]'s adapter (each bound into a fresh holder, so rows off the screen count too). */
fun AppDriver.rows(list: androidx.recyclerview.widget.RecyclerView): List<List<String>> {
    val adapter = list.adapter ?: return emptyList()
    // Checks visibility rather than isShown, because fresh holders are never attached and isShown
    // would be false for every one.
    fun visibleTexts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> if (v.text.isNotBlank()) listOf(v.text.toString()) else emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { visibleTexts(v.getChildAt(it)) }
        else -> emptyList()
    }
    @Suppress("UNCHECKED_CAST")
    val a = adapter as androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>
    return (0 until a.itemCount).map { position ->
        val holder = a.createViewHolder(list, a.getItemViewType(position))
        a.bindViewHolder(holder, position)
        visibleTexts(holder.itemView)
    }
}

/**
 * Runs the start-up with the splash screen (register, hello, the saved user's login, prefetch), then launches the
 * tab-bar main it starts.
 */
@Suppress("UNCHECKED_CAST")
fun AppDriver.launchMainAfterSplash(): MainActivity {
    val intro = bootstrap()
    editConfig { (it["StartUp"] as HashMap<String, Any>)["Sequences"] = arrayListOf("SplashScreen", "MainWithTabBar") }
    launch(intro)
    val prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app)
    waitFor("start-up calls") {
        // The login answer (user_id) is awaited only when a username is saved; a null or empty one
        // skips it.
        prefs.contains("fotostream_content") && prefs.contains("news_content") && (prefs.getString("username", "").isNullOrEmpty() || prefs.contains("user_id"))
    }
    // Advances past the splash's ad delay so Intro starts the main screen.
    org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)  // SplashPageAdDelay
    return launch(nextStarted() ?: throw AssertionError("IntroActivity started nothing")) as MainActivity
}

/** Opens the side menu of [activity] (at once, without the slide) and taps its entry [title]; returns the intent the entry starts. */
fun AppDriver.tapSideMenu(activity: Activity, title: String): Intent {
    // Passing false opens the drawer with no slide animation to wait for.
    activity.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_layout).openDrawer(androidx.core.view.GravityCompat.START, false)
    idle()
    tap(activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view), title)
    return nextStarted() ?: throw AssertionError("\"$title\" started nothing")
}

/** The texts of the snackbars under [activity]'s window, after letting their show and hide animations run. */
fun AppDriver.snackbarTexts(activity: Activity): List<String> {
    // 500 ms covers the snackbar's show animation before the tree is read.
    org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
    val out = ArrayList<String>()
    fun walk(v: View) {
        // Matched by id alone, whether or not the snackbar is shown.
        if (v is TextView && v.id == com.google.android.material.R.id.snackbar_text) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(activity.window.decorView)
    return out
}

/** The network location updates the app's screens have asked for and not yet removed. */
fun AppDriver.networkLocationRequests(): List<*> =
    shadowOf(app.getSystemService(android.location.LocationManager::class.java)).getLocationRequests(android.location.LocationManager.NETWORK_PROVIDER)
