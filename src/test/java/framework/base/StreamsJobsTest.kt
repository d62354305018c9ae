/*
 * Drives the app under Robolectric from a real start-up to check the photo streams: the nearby
 * list with its ad, a stream's grid, photo viewer and map, the archive's pages by year, the
 * camera's location, comment and upload chain with its failure path, and the own-photos list. Each
 * test begins with mainInBerlin, which edits the config, grants location, launches the splash,
 * feeds a position fix and waits for the start-up preferences before it takes the main screen.
 * Tests then tap labels as a person would, and take each screen change from AppDriver.nextStarted,
 * launching that intent only when its screen is needed. State passes through the default
 * preferences, the app's directories and the stub server's commit log, which commits() reads to
 * count uploads.
 */
package framework.base

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import framework.base.AppDriver.app
import framework.base.fragment.FotoStreamCustomFragment
import framework.base.fragment.FotoStreamFragment
import framework.base.fragment.ImageFragment
import framework.base.fragment.TabFotoStreamFragment
import framework.base.fragment.WebViewFragment
import framework.base.model.MyPhotoData
import framework.base.rest.Model
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** J16-J19: photo streams nearby and by year, camera upload, own photos; from the main screen, with the stub server. */
@RunWith(RobolectricTestRunner::class)
class StreamsJobsTest {

    /**
     * A getter rather than a stored value, so each use asks for the preferences of the current
     * test's app instead of keeping an object from an earlier test.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /** FileProvider keeps its roots in a static cache; each test has other app directories. */
    @Before
    fun forgetFileProviderRoots() {
        // The field is private and static, so reflection opens it and reads it with a null
        // receiver; emptying the map makes the next URI lookup rebuild its roots.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
    }

    /** The tab-bar main screen after the splash start-up, with the device reporting a position in Berlin (near two user streams, far from München). */
    @Suppress("UNCHECKED_CAST")
    private fun mainInBerlin(): MainActivity {
        // The intent that bootstrap returns is launched only at the launch call below, so the
        // config edits and the permission in between are in place when the app starts.
        val intro = AppDriver.bootstrap()
        // The start-up runs the splash screen and then the tab-bar main screen, in that order.
        AppDriver.editConfig {
            (it["StartUp"] as HashMap<String, Any>)["Sequences"] = arrayListOf("SplashScreen", "MainWithTabBar")
            // the tab bar without its content-hub tabs, so the first screen shown is not another job's
            ((it["MainViewTabBar"] as HashMap<String, Any>)["Configuration"] as ArrayList<Map<String, Any>>).removeAll { tab -> tab["ViewType"] == "ContentHub" }
        }
        // Granted before the launch, so the app's location access at start-up is already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The fix carries the current clock time, so it reads as a present-day position.
        val position = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 52.5210; longitude = 13.4080; time = System.currentTimeMillis() }
        val started = AppDriver.launch(intro)
        // The fix is fed through the started activity's location manager only after the launch,
        // once the app can be listening for it.
        shadowOf(started.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(position)
        // Both keys are written by the start-up calls; the splash is only left after they arrive.
        AppDriver.waitFor("start-up calls") { prefs.contains("authorization") && prefs.contains("fotostream_content") }
        // Advances the main looper by one second so the splash's delayed step runs and starts the
        // main screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)  // SplashPageAdDelay
        // The next started intent after the splash is the main screen; it must be a MainActivity,
        // or the cast fails.
        val main = AppDriver.launch(AppDriver.nextStarted()!!) as MainActivity
        // Drains any further started intents, so later nextStarted calls in a test see only what
        // that test triggers.
        while (AppDriver.nextStarted() != null) Unit
        return main
    }

    /**
     * Opens the streams tab and waits until a known stream title is in one of the rows;
     * AppDriver.rows gives each row's texts as a list.
     */
    private fun streamsTab(main: MainActivity): RecyclerView {
        AppDriver.tap(main.window.decorView, "Momente")
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewPhotoStream)
        AppDriver.waitFor("the streams") { AppDriver.rows(list).any { it.contains("Fanblock Nord 2019") } }
        return list
    }

    /**
     * The scroll and the idle lay the row out first; findViewHolderForAdapterPosition returns null
     * for a row that is not laid out, which the !! would turn into a failure.
     */
    private fun clickRow(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        AppDriver.idle()
        AppDriver.click(list.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    /** Plays the camera app: writes a photo where CameraActivity's capture request asks for it and answers OK. */
    private fun takePhoto(camera: Activity) {
        // The camera screen must have asked for an image capture with startActivityForResult; the
        // test answers that request itself.
        val request = shadowOf(camera).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        // The output URI that CameraActivity put into the request is where the app expects the
        // photo.
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // the file the content URI stands for (FileProvider root "pictures"; the JVM can't close a provider's descriptor)
        assertEquals(listOf("pictures"), output.pathSegments.dropLast(1))
        // A black 2400 by 1600 JPEG is written under the URI's last segment, which is the file
        // that URI maps to.
        ImageIO.write(BufferedImage(2400, 1600, BufferedImage.TYPE_INT_RGB), "jpg", File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!))
        // The result intent is empty because the photo already lies at the output URI; RESULT_OK
        // lets the chain go on.
        shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        AppDriver.idle()
    }

    /** The camera gate on the main screen's camera tab, then the photo. */
    private fun cameraFromTab(main: MainActivity): Activity {
        // The camera tab starts CameraActivity instead of switching pages, so its intent is taken
        // and checked before it is launched.
        AppDriver.tap(main.window.decorView, "Kamera")
        val intent = AppDriver.nextStarted()!!
        assertEquals(CameraActivity::class.java.name, intent.component!!.className)
        val camera = AppDriver.launch(intent)
        takePhoto(camera)
        return camera
    }

    /**
     * The stub server's commit log holds one JSON line per upload; the directory comes from the
     * stub.state property, with a default. A missing file counts as no commits, so a count taken
     * before the first upload is zero.
     */
    private fun commits() = File(System.getProperty("stub.state", "target/stub-server"), "commit.jsonl").let { if (it.exists()) it.readLines() else emptyList() }

    @Test
    fun streamsTab_nearbyStreamsInTheirCells_adOpensItsPage_streamOpensGridAndMap_photoOpensViewer() {
        // The streams listed and their order follow from the Berlin position set up in
        // mainInBerlin.
        val main = mainInBerlin()
        val list = streamsTab(main)
        val names = AppDriver.rows(list).map { it.firstOrNull() ?: "" }
        // München's stream lies outside the 5000 m radius, "Neue Saison" has no images yet; the ad shows no text
        assertEquals(listOf("Saisonauftakt 2019", "Pokalfinale 2018", "Hallenturnier 2017", "", "Fanblock Nord 2019", "Stadtfest 2019"), names)

        // The view type of each adapter position; types and names line up by index.
        val types = (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) }
        // In the asserted list the ad has type 2 at position 3, which is also the empty name in
        // the names list.
        val ad = types.indexOf(2)
        assertEquals(listOf(0, 0, 0, 2, 1, 1), types)
        clickRow(list, ad)
        // Tapping the ad starts a WebViewFragment screen whose data extra is the ad's page.
        val web = AppDriver.nextStarted()!!
        assertEquals(WebViewFragment::class.java, web.getSerializableExtra("fragment"))
        assertEquals("https://apps.appservice.example/demo/web/ad.html", web.getStringExtra("data"))

        // The stream sits at index 4 of the names list, one of the two type 1 cells.
        clickRow(list, names.indexOf("Fanblock Nord 2019"))
        val details = AppDriver.launch(AppDriver.nextStarted()!!)
        assertTrue(details is FotoStreamDetailsActivity)
        // The grid is filled asynchronously, so the test waits for its two cells before tapping
        // one.
        AppDriver.waitFor("the media grid") { details.findViewById<RecyclerView>(R.id.recyclerViewSocial)?.adapter?.itemCount == 2 }
        assertTrue(AppDriver.texts(details).containsAll(listOf("Fanblock Nord 2019", "MOMENTS", "MAP")))
        val grid = details.findViewById<RecyclerView>(R.id.recyclerViewSocial)
        // Taps the second cell, so the viewer must open at position 1 with the IMAGEDETAIL type.
        AppDriver.click(grid.findViewHolderForAdapterPosition(1)!!.itemView)
        val photo = AppDriver.nextStarted()!!
        assertEquals(FotoViewDetailsActivity::class.java.name, photo.component!!.className)
        assertEquals(ImageFragment.IMAGEDETAIL, photo.getIntExtra("type", 0))
        assertEquals(1, photo.getIntExtra("position", -1))
        val viewer = AppDriver.launch(photo)
        AppDriver.waitFor("the photo's comment") { AppDriver.texts(viewer).contains("Nach dem Tiebreak") }
        // The viewer's pager also holds its neighbouring pages, so the page on screen is the one
        // with userVisibleHint set.
        val shown = (viewer as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ImageFragment>().first { it.userVisibleHint }.requireView()
        assertTrue(shown.findViewById<TextView>(R.id.textViewDate).text.isNotEmpty())
        assertTrue(shown.findViewById<View>(R.id.ratingbar).isShown)

        // The MAP tab shows the stream's name, city, country and coordinates as one text, joined
        // by newlines.
        AppDriver.tap(details.window.decorView, "MAP")
        assertTrue(AppDriver.texts(details).toString(), AppDriver.texts(details).contains("Fanblock Nord 2019\nBerlin\nDE\n52.52, 13.405"))
        // The map button starts an ACTION_VIEW intent with a geo URI.
        AppDriver.tap(details.window.decorView, "In Karten-App öffnen")
        val map = AppDriver.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, map.action)
        // The label in q is URL-encoded: each space becomes %20 and each newline %0A, and the
        // coordinates come both before the query and inside q.
        assertEquals("geo:52.52,13.405?q=52.52,13.405(Fanblock%20Nord%202019%0ABerlin%0ADE)", map.dataString)
    }

    @Test
    fun archiveTab_onePagePerYear_pullToRefreshEndsWithThePageStillItsYear() {
        val main = mainInBerlin()
        // The first visit starts the archive's download; switching away at once and back checks
        // that its late answer leaves the reopened tab in working order.
        AppDriver.tap(main.window.decorView, "Archiv")
        streamsTab(main)   // left before its download answers
        AppDriver.tap(main.window.decorView, "Archiv")
        // The year tabs appear only after the download answers.
        AppDriver.waitFor("the year tabs") { AppDriver.texts(main).containsAll(listOf("2019", "2018", "2017")) }
        // the labels on the themed bar, not on the tab strip's own white
        assertEquals(Color.TRANSPARENT, (main.findViewById<TabLayout>(R.id.tabLayout).background as MaterialShapeDrawable).fillColor!!.defaultColor)
        // The archive tab's fragment sits in root_layout; its year pages are its child fragments.
        val tabs = main.supportFragmentManager.findFragmentById(R.id.root_layout) as TabFotoStreamFragment
        // Picks a page by the title of the FotoStream in its arguments, not by pager position,
        // since the pager may hold its pages in any order.
        fun page2019() = tabs.childFragmentManager.fragments.filterIsInstance<FotoStreamCustomFragment>()
                .first { (it.arguments!!.get("fotoStream") as Model.FotoStream).title == "2019" }
        // All texts of all rows on the page, flattened into one list for containment checks.
        fun shown() = AppDriver.rows(page2019().requireView().findViewById(R.id.recyclerViewPhotoStream)).flatten()
        assertTrue(shown().containsAll(listOf("Saisonauftakt 2019", "Fanblock Nord 2019", "Stadtfest 2019")))
        assertFalse(shown().contains("Pokalfinale 2018"))

        // The page's own refresh layout, so the refresh runs for that page.
        val swipe = page2019().requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipe.isRefreshing = true
        // The listener field is private, so reflection reads it; isRefreshing is set first, as the
        // gesture does, so the wait below has a spinner to see end.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()   // what the pull gesture calls
        // The page clears the spinner once its reload is done, which marks the end of the refresh.
        AppDriver.waitFor("the refresh to end") { !swipe.isRefreshing }
        // After the reload the page still shows only its own year's streams.
        assertTrue(shown().containsAll(listOf("Saisonauftakt 2019", "Fanblock Nord 2019", "Stadtfest 2019")))
        assertFalse(shown().contains("Pokalfinale 2018"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the start's graphics: real decoding of the photo
    fun cameraTab_photoThroughLocationCommentUpload_landsInItsStreamTheOwnListAndTheGallery() {
        val main = mainInBerlin()
        streamsTab(main)   // the streams the camera gate and the location step read
        // With this preference on, the upload also stores a copy in the gallery, which the end of
        // the test checks.
        prefs.edit().putBoolean("image_save_gallery", true).apply()
        // With RenderWeather off, the comment step hides its weather block.
        AppDriver.editConfig { (it["Camera"] as HashMap<String, Any>)["RenderWeather"] = "false" }
        val camera = cameraFromTab(main)

        // location step: the user streams, searchable; the choice is stored; a new stream may be made, the weather is not shown
        assertTrue(camera.findViewById<View>(R.id.linearLayoutNewStream).isShown)
        // The location step offers two of the streams, and one stream that the streams tab lists
        // is not offered, so this step filters what it shows.
        val texts = AppDriver.texts(camera)
        assertTrue(texts.containsAll(listOf("Fanblock Nord 2019", "Stadtfest 2019")))
        assertFalse(texts.contains("Saisonauftakt 2019"))
        // The lower-case query still matches a capitalised title, and the other stream drops out
        // after the idle.
        camera.findViewById<EditText>(R.id.editTextSearch).setText("stadt")
        AppDriver.idle()
        assertFalse(AppDriver.texts(camera).contains("Fanblock Nord 2019"))
        AppDriver.tap(camera.window.decorView, "Stadtfest 2019")
        AppDriver.tap(camera.window.decorView, "Weiter")
        // The chosen stream's id is stored in the preferences as the step is left.
        assertEquals("s-2019-stadtfest", prefs.getString("image_stream_id", ""))

        // comment step
        assertFalse(camera.findViewById<View>(R.id.constraintLayoutWeather).isShown)
        // The rating is set as a float 4; the commit and the own-photo entry carry it as the
        // string "4".
        camera.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        camera.findViewById<EditText>(R.id.editTextComment).setText("Autogramm vom Kapitän")
        // The count before the upload, so exactly one new commit line can be asserted.
        val before = commits().size
        AppDriver.tap(camera.window.decorView, "Weiter")

        // upload step, through a re-creation of the screen (as on turning the device): prepare, two PUTs, commit, then the camera closes
        camera.recreate()
        // The recreation replaces the camera activity, so the old reference no longer tracks the
        // upload.
        AppDriver.idle()
        // The new CameraActivity is found among the resumed activities; single also asserts that
        // only one is resumed.
        val shown = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single { it is CameraActivity }
        // The chain of prepare, two PUTs and commit ends by finishing the activity; up to 30000 ms
        // is allowed for it.
        AppDriver.waitFor("the upload", 30000) { shown.isFinishing }
        assertEquals(before + 1, commits().size)
        val commit = commits().last()
        // The commit line must name the chosen stream and carry the comment and the rating as a
        // string.
        assertTrue(commit, commit.contains("\"StreamId\":\"s-2019-stadtfest\"") && commit.contains("Autogramm vom Kapitän") && commit.contains("\"Rating\":\"4\""))

        // The app's own-photo list in the preferences holds exactly one entry after this upload.
        val own = Gson().fromJson(prefs.getString("photo_list", ""), MyPhotoData.MyPhotoList::class.java).items.single()
        assertEquals(listOf("Autogramm vom Kapitän", "4", "s-2019-stadtfest", "Stadtfest 2019"), listOf(own.comment, own.rating, own.streamId, own.locationName))
        // The thumbnail and the full image are stored under the same name in two private
        // directories.
        assertTrue(File(app.getDir("images_thumb", Context.MODE_PRIVATE), own.name).length() > 0)
        assertTrue(File(app.getDir("images_full", Context.MODE_PRIVATE), own.name).length() > 0)
        // The gallery copy must be the only file in the DCIM Camera folder.
        val gallery = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles()!!.single()
        // The media scanner must have been handed the gallery file's path, so the copy is
        // registered.
        assertTrue(gallery.length() > 0 && ShadowMediaScannerConnection.getSavedPaths().contains(gallery.absolutePath))

        // the next alldata shows the photo in its stream
        val streams = AppDriver.launch(Intent(app, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", FotoStreamFragment::class.java))
        // The cached content is rewritten by that fetch; it holds the new comment once the upload
        // is part of it.
        AppDriver.waitFor("the new alldata") { prefs.getString("fotostream_content", "")!!.contains("Autogramm vom Kapitän") }
        val stream = Gson().fromJson(prefs.getString("fotostream_content", ""), Model.FotoStream::class.java)
                .allAvailableStreams.first { it.streamId == "s-2019-stadtfest" }
        // imagesTotal is a string in the model, so it is compared as "2".
        assertEquals("2", stream.imagesTotal)
        assertTrue(AppDriver.rows(streams.findViewById(R.id.recyclerViewPhotoStream)).any { it.contains("Stadtfest 2019") })
    }

    @Test
    fun uploadChain_aFailingStepStopsItWithAMessage() {
        val main = mainInBerlin()
        streamsTab(main)
        val before = commits().size
        // With this realm the very first step of the chain fails.
        AppDriver.editConfig { it["realm"] = "nowhere" }   // prepare answers 404 for an unknown realm
        val camera = cameraFromTab(main)
        // The first Weiter leaves the location step, the second leaves the comment step and starts
        // the upload.
        AppDriver.tap(camera.window.decorView, "Weiter")
        AppDriver.tap(camera.window.decorView, "Weiter")
        // The failure surfaces as a toast carrying the HTTP status.
        AppDriver.waitFor("the message") { ShadowToast.getTextOfLatestToast()?.contains("404") == true }
        // The camera screen stays open, and no commit reached the server.
        assertFalse(camera.isFinishing)
        assertEquals(before, commits().size)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the start's graphics: real decoding of the photos
    fun ownPhotosFromTheSideMenu_eachOpensInTheImageViewer() {
        val main = mainInBerlin()
        // The photo's file name, shared by the thumbnail and the full image.
        val name = "JPEG_20240101_120000_1.jpg"
        for (dir in listOf("images_thumb", "images_full"))
            // A 40 by 30 JPEG is written into both image directories under that name, as an upload
            // would leave them.
            ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", File(app.getDir(dir, Context.MODE_PRIVATE), name))
        // The entry names the same file, so the list and the viewer read the files just written.
        val photo = MyPhotoData.MyPhoto("Mein Foto", "1704110400000", "5", "52.5", "13.4", "s-2019-stadtfest", "Stadtfest 2019", name)
        // Stored before the list screen opens, since that screen reads the own photos from this
        // preference.
        prefs.edit().putString("photo_list", Gson().toJson(MyPhotoData.MyPhotoList(arrayListOf(photo)))).apply()

        // The side menu entry is found by its title, and its intent is launched directly.
        val entry = (0 until main.nav_view.menu.size()).map { main.nav_view.menu.getItem(it) }.first { it.title == "Eigene Momente" }
        val own = AppDriver.launch(entry.intent)
        assertTrue(own is MyPhotoActivity)
        val grid = own.findViewById<RecyclerView>(R.id.recyclerViewMyPhoto)
        // One item, matching the one stored entry.
        assertEquals(1, grid.adapter!!.itemCount)
        val thumb = grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.imageViewFotoDetails)
        AppDriver.waitFor("the thumbnail") { thumb.drawable?.javaClass?.simpleName == "PicassoDrawable" }   // not the error image
        AppDriver.click(grid.findViewHolderForAdapterPosition(0)!!.itemView)
        val open = AppDriver.nextStarted()!!
        assertEquals(ImageFragment::class.java, open.getSerializableExtra("fragment"))
        // The STORAGE type makes the viewer load the photo from the app's own files.
        assertEquals(ImageFragment.STORAGE, open.getIntExtra("type", 0))
        val viewer = AppDriver.launch(open)
        AppDriver.idle()
        // Both written files are 40 pixels wide, so this confirms that the viewer decoded the
        // stored photo.
        assertEquals(40, (viewer.findViewById<ImageView>(R.id.imageViewImage).drawable as BitmapDrawable).bitmap.width)
    }
}
