/*
 * Opens each page of the main screen's news ContentHub tab as a person would and checks what it
 * shows and where its taps lead: markdown text with a reminder, a table whose rows open many kinds
 * of target, web and PDF pages, an RSS feed, the social timelines, a tall image, a video list with
 * its login and ticket gates, and the image viewer. Shared helpers in the companion reach pages
 * through a static main activity that newsPage sets, so every test calls newsPage before the other
 * helpers. Several tests leave a page while its download is still on its way and return to it, to
 * check that a late answer still leaves a working page.
 */
package framework.base.fragment

import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.text.Spanned
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import framework.base.AppDriver
import framework.base.AppDriver.app
import framework.base.DetailActivity
import framework.base.FotoViewDetailsActivity
import framework.base.MainActivity
import framework.base.R
import framework.base.VideoFullScreenActivity
import framework.base.YoutubeActivity
import framework.base.bottombar.BottomNavigationBar
import framework.base.model.ReminderData
import framework.base.rows
import framework.base.tap
import framework.base.vbl.TeamFragment
import framework.base.view.TouchImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.logging.Logger
import java.util.logging.SimpleFormatter
import java.util.logging.StreamHandler

/** J6-J15: each content page of the news ContentHub tab, opened from the main screen with the stub server. */
@RunWith(RobolectricTestRunner::class)
class ContentHubJobsTest {

    /**
     * The stub server's demo path that the expected URLs start with.
     */
    private val base = "https://apps.appservice.example/demo/"

    @Test
    fun textPage_showsMarkdownWithLinks_headerOpensTheImage_reminderIsSavedWithItsAlarm() {
        // The page's type follows from the config's page under that label, so the cast fails if
        // another page opens.
        val page = newsPage("Aktuell") as TextFragmentDeprecated
        val text = page.requireView().findViewById<TextView>(R.id.textViewText)
        assertTrue(text.text.toString().startsWith("Willkommen in der Demo-App"))
        // The markdown holds exactly one link, and it is turned into a URLSpan.
        assertEquals(listOf(base + "web/page.html"), (text.text as Spanned).getSpans(0, text.length(), URLSpan::class.java).map { it.url })

        AppDriver.click(page.requireView().findViewById<ImageView>(R.id.imageViewTextHead))
        val image = started()
        assertEquals(ImageFragment::class.java, image.getSerializableExtra("fragment"))
        // The IMAGE type makes the viewer load one image from a URL in its data.
        assertEquals(ImageFragment.IMAGE, image.getIntExtra("type", 0))
        assertTrue(image.getStringExtra("data")!!.contains(base + "images/photo_red.png"))

        val button = page.requireView().findViewById<Button>(R.id.buttonBottom)
        assertEquals("Erinnerung hinzufügen", button.text)
        AppDriver.click(button)
        AppDriver.click(dialogButton(DialogInterface.BUTTON_POSITIVE))   // "Speichern"
        // The reminder list is stored as JSON in the default preferences.
        val saved = Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(app).getString("reminder", ""), ReminderData.ReminderList::class.java)
        // The reminder's id is the event's start as text, and its key points back to the news
        // page.
        assertEquals(listOf("2030-06-01T18:00:00" to "news"), saved.items.map { it.id to it.keyToOpen })
        // The alarm scheduled for the reminder is read from the shadow AlarmManager.
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        // 30 * 60 * 1000 is 1,800,000 ms, so the alarm fires half an hour before the event.
        assertEquals(saved.items[0].timeStampUTCInMs - 30 * 60 * 1000, alarm.triggerAtTime)  // TimespanForReminder 30
        // Once a reminder is saved, the same button removes it.
        assertEquals("Erinnerung entfernen", button.text)
    }

    @Test
    fun tablePage_headerAndEachRowOpenTheirTarget_remoteContentShowsTheCellLayouts() {
        val page = newsPage("Infos") as TableFragment
        // The table's header image opens the web page.
        AppDriver.click(page.requireView().findViewById<ImageView>(R.id.imageViewTableHead))
        assertEquals(base + "web/page.html", started().getStringExtra("data"))

        val rows = list(page, R.id.recyclerViewTable)
        // Each row's texts as a list; the first row shows a title and two subtitles.
        assertEquals(listOf("Mannschaftsfoto", "Bild in voller Größe", "Tippen zum Vergrößern"), AppDriver.rows(rows)[0])
        tapRow(rows, 0)
        started().let { assertEquals(ImageFragment::class.java, it.getSerializableExtra("fragment")); assertTrue(it.getStringExtra("data")!!.contains("photo_red.png")) }
        tapRow(rows, 1)
        // The mail row starts a chooser wrapping an intent whose data holds the address.
        started().let { assertEquals(Intent.ACTION_CHOOSER, it.action); assertEquals("info@appservice.example", it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.schemeSpecificPart) }
        tapRow(rows, 2)
        started().let { assertEquals(WebViewFragment::class.java, it.getSerializableExtra("fragment")); assertEquals(base + "web/page.html", it.getStringExtra("data")) }
        tapRow(rows, 5)
        // The team row passes the team's id string as its data.
        started().let { assertEquals(TeamFragment::class.java, it.getSerializableExtra("fragment")); assertEquals("8bcd3778-47b9-40c8-b373-975a449bc437", it.getStringExtra("data")) }
        tapRow(rows, 6)
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout2))   // play, not share
        // The video row's dialog starts the full-screen player with the HLS URL.
        started().let { assertEquals(VideoFullScreenActivity::class.java.name, it.component!!.className); assertEquals(base + "video/intro.m3u8", it.getStringExtra("url")) }
        tapRow(rows, 7)
        // The directions page is first started in its own activity, which is left while its answer
        // is coming.
        val directionsIntent = started()
        // Robolectric builds the activity and takes it through create, start and resume.
        val left = Robolectric.buildActivity(DetailActivity::class.java, directionsIntent).setup()
        // A five-second deadline, so the loop below cannot wait forever.
        val end = System.currentTimeMillis() + 5000
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(10)   // until the page is handed over
        left.pause().stop().destroy()   // left as its page arrives
        // The same intent is launched again, and this second page must load its content.
        val directions = AppDriver.launch(directionsIntent) as DetailActivity
        val webView = directions.findViewById<WebView>(R.id.webView)
        // The page is given as data with a base URL rather than as a URL, so the test waits for
        // that call.
        AppDriver.waitFor("the replaced page") { shadowOf(webView).lastLoadDataWithBaseURL != null }
        // The served HTML with its {{GREETING}} placeholder replaced, so the app fills the
        // placeholder before showing the page.
        assertEquals(File("stubs/server/data/www/apps.appservice.example/demo/web/directions.html").readText().replace("{{GREETING}}", "Willkommen in der Halle!"),
            shadowOf(webView).lastLoadDataWithBaseURL.data)

        // Row 4 starts a remote content screen, checked after the others since it opens a screen
        // of its own.
        tapRow(rows, 4)
        val remote = started()
        // Here the fragment extra is a string naming the remote content, with a payload naming its
        // tables.
        assertEquals(listOf("RemoteContent", "tables"), listOf(remote.getStringExtra("fragment"), remote.getStringExtra("payload")))
        val detail = AppDriver.launch(remote) as DetailActivity
        // The TabFragment with its view appears only after the remote content answers.
        AppDriver.waitFor("the tables") { detail.supportFragmentManager.fragments.any { it is TabFragment && it.view != null } }
        val tables = detail.supportFragmentManager.fragments.first { it is TabFragment } as TabFragment
        // The tables' pages are child fragments that are added only after the TabFragment has its
        // view.
        AppDriver.waitFor("the first table") { tables.childFragmentManager.fragments.isNotEmpty() }
        // The games table's rows, read from the page that the tab opens.
        val games = AppDriver.rows(list(openPage(tables, "Spielplan"), R.id.recyclerViewTable))
        val game = games[0]
        assertTrue(game.containsAll(listOf("SVG Lüneburg", "VfB Friedrichshafen", "Finale, Stadthalle")))
        // The row shows exactly four texts.
        assertEquals(4, game.size)
        assertFalse(game.contains("2030-06-01T18:00:00"))   // the date is shown in the local style
        assertTrue(games[2].contains("Verlierer Halbfinale 2"))   // a game whose teams' logos are not known yet
        val ranks = list(openPage(tables, "Tabelle"), R.id.recyclerViewTable)
        // The first text of the row is skipped, and the rest is rank and name, points, and games
        // with wins.
        assertEquals(listOf("1. SVG Lüneburg", "42 Punkte", "18 Spiele, 15 Siege"), AppDriver.rows(ranks)[0].drop(1))
        assertFalse(AppDriver.texts(rebind(ranks, 0, 1)).contains("42 Punkte"))   // the second rank shows no points
        // The first row of the events table is its title, a date and a place.
        assertEquals(listOf("Fanfest", "31. Mai 2030", "Vor der Halle, ab 14 Uhr"), AppDriver.rows(list(openPage(tables, "Termine"), R.id.recyclerViewTable))[0])
    }

    @Test
    fun webPage_loadsItsUrl_headerPlaysTheVideo_pdfPageDownloadsCachesAndShowsTheFile() {
        val page = newsPage("Webseite") as WebViewFragment
        // The web view is given the page's URL directly.
        assertEquals(base + "web/page.html", shadowOf(page.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        val header = page.requireView().findViewById<ImageView>(R.id.imageViewWebHead)
        // The header image is shown only once it has loaded.
        AppDriver.waitFor("the header") { header.isShown }
        AppDriver.click(header)
        // Tapping the header starts the player with the video's URL.
        assertEquals(base + "video/intro.m3u8", started().getStringExtra("url"))

        val pdf = openPage(hub(), "Programm") as PdfViewFragment
        // The bytes the stub server serves for the document.
        val served = File("stubs/server/data/www/apps.appservice.example/demo/docs/programm.pdf").readBytes()
        val file = File(app.getDir("pdf", Context.MODE_PRIVATE), "programm.pdf")
        // The document is saved in the app's private pdf directory; the wait ends once the saved
        // file is as long as the served one.
        AppDriver.waitFor("the document") { file.length() == served.size.toLong() }
        // The saved file is byte for byte the served document.
        assertTrue(served.contentEquals(file.readBytes()))
        assertTrue(pdf.requireView().findViewById<PDFView>(R.id.pdfView).isShown)
    }

    @Test
    fun rssPage_listsTheFeed_pullRefreshes_tapOpensTheArticle() {
        val page = newsPage("News") as RssFragment
        val rows = list(page, R.id.recyclerViewRss)
        // The feed fills the list asynchronously.
        AppDriver.waitFor("the feed") { rows.adapter != null }
        assertEquals(listOf("Heimsieg im Spitzenspiel", "Vorverkauf für die Rückrunde gestartet", "Neuer Trainer für die Jugend", "Trainingszeiten in den Ferien"),
            AppDriver.rows(rows).map { it[0] })
        // Kept to compare by identity below, since a reload sets a new adapter.
        val before = rows.adapter
        pullToRefresh(page)
        // The refresh ends when the list has a different adapter object.
        AppDriver.waitFor("the reloaded feed") { rows.adapter !== before }
        // The third item links to the imprint page.
        tapRow(rows, 2)
        started().let { assertEquals(WebViewFragment::class.java, it.getSerializableExtra("fragment")); assertEquals(base + "web/imprint.html", it.getStringExtra("data")) }
        AppDriver.click(rebind(rows, 0, 3))   // the item without a link opens nothing
        assertEquals(null, AppDriver.nextStarted())
        pullToRefresh(page)
        pullToRefresh(page)   // pulled again while the first still loads, then the tab is left
        leaveAndReturn("News", R.id.recyclerViewRss)
    }

    @Test
    fun twitterPage_showsTheTimeline_photoOpensTheViewerOnThatPhoto() {
        // The Twitter page is reached through the TabFragment that holds the Aktuell page.
        tapTab(newsPage("Aktuell").parentFragment as TabFragment, "Twitter")
        val rows = leaveAndReturn("Twitter", R.id.recyclerViewSocial)   // left at once, before its tweets answer
        assertEquals(5, rows.adapter!!.itemCount)   // the @demo timeline only
        // Taps the second photo of the second tweet.
        tapIn(rows, 1, R.id.imageViewTwoTwo)
        val viewer = started()
        assertEquals(FotoViewDetailsActivity::class.java.name, viewer.component!!.className)
        // The viewer gets the tweet's two photos and opens on the second, with the TWITTER type.
        assertEquals(listOf(2, 1, ImageFragment.TWITTER), listOf(viewer.getIntExtra("size", 0), viewer.getIntExtra("position", 0), viewer.getIntExtra("type", 0)))
        // The viewer's current page must load that tweet's second photo.
        shownPhoto(viewer, base + "images/tweet_photo_2.png")
        assertEquals(View.VISIBLE, rebind(rows, 4, 2).findViewById<View>(R.id.textViewRetweetStatus).visibility)   // the retweet's banner
    }

    @Test
    fun facebookPage_showsThePosts_albumPhotoOpensTheViewer() {
        // The okhttp client's log output is copied into this buffer for the check below.
        val log = ByteArrayOutputStream()
        // The handler is attached to the logger named okhttp3.OkHttpClient, so its records go into
        // the buffer.
        val okhttpLog = StreamHandler(log, SimpleFormatter()).also { Logger.getLogger("okhttp3.OkHttpClient").addHandler(it) }
        val page = newsPage("Facebook")
        val rows = list(page, R.id.recyclerViewSocial)
        AppDriver.waitFor("the posts") { rows.adapter != null }
        // The page shows four posts.
        assertEquals(4, rows.adapter!!.itemCount)
        // StreamHandler buffers its output, so it is flushed before the buffer is read.
        okhttpLog.flush()
        assertFalse("the page's access token stays out of the log", log.toString().contains("access_token"))
        tapIn(rows, 1, R.id.imageViewTwoTwo)
        val viewer = started()
        // The album's two photos, opened on the second, with the FACEBOOK type.
        assertEquals(listOf(2, 1, ImageFragment.FACEBOOK), listOf(viewer.getIntExtra("size", 0), viewer.getIntExtra("position", 0), viewer.getIntExtra("type", 0)))
        // Only the file name is matched, so the photo's host is not checked.
        shownPhoto(viewer, "fb_photo_3.png")
        // A refresh, then a second one while the first is still loading, and the tab is left
        // before either answers.
        pullToRefresh(page)
        pullToRefresh(page)   // pulled again while the first still loads, then the tab is left
        leaveAndReturn("Facebook", R.id.recyclerViewSocial)
    }

    @Test
    fun instagramPage_showsTheGrid_photoOpensTheViewerWithItsCaption() {
        tapTab(newsPage("Aktuell").parentFragment as TabFragment, "Instagram")
        val grid = leaveAndReturn("Instagram", R.id.recyclerViewSocial)   // left at once, before its photos answer
        assertEquals(4, grid.adapter!!.itemCount)
        // Taps the first photo of the grid.
        tapIn(grid, 0, R.id.imageViewInstagram)
        val viewer = started()
        // The Instagram viewer opens an ImageFragment screen, not the paging photo viewer.
        assertEquals(listOf(ImageFragment::class.java, ImageFragment.INSTAGRAM), listOf(viewer.getSerializableExtra("fragment"), viewer.getIntExtra("type", 0)))
        // The screen holds exactly one ImageFragment.
        val photo = (AppDriver.launch(viewer) as DetailActivity).supportFragmentManager.fragments.filterIsInstance<ImageFragment>().single()
        assertTrue(photo.requireArguments().getString("data")!!.contains(base + "images/insta_1.png"))
        val image = photo.requireView().findViewById<ImageView>(R.id.imageViewImage)
        // Waits until the photo is loaded and shown before it is touched.
        AppDriver.waitFor("the photo") { image.drawable != null && image.isShown }
        assertEquals("Abschlusstraining vor dem Derby", photo.requireView().findViewById<TextView>(R.id.textViewComment).text)
        // a double tap zooms in and is no single tap, so the caption stays
        val t = SystemClock.uptimeMillis()
        // Down and up at 0 and 50 ms, then again at 150 and 200 ms: even indices are ACTION_DOWN,
        // so this is two quick taps at one point.
        listOf(0L, 50L, 150L, 200L).forEachIndexed { i, ms -> image.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, if (i % 2 == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_UP, 100f, 100f, 0)) }
        // One second of main-looper time lets any delayed single-tap handling run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The double tap zoomed the image, and the caption card is still visible.
        assertTrue((image as TouchImageView).isZoomed)
        assertEquals(View.VISIBLE, photo.requireView().findViewById<View>(R.id.cardViewComment).visibility)
    }

    @Test
    fun tallImagePage_loadsTheImage() {
        val image = newsPage("Panorama").requireView().findViewById<ImageView>(R.id.imageViewScrollImage)
        AppDriver.waitFor("the image") { image.drawable != null && image.isShown }
        // The image is taller than wide, as this page's image must be.
        assertTrue(image.drawable.intrinsicHeight > image.drawable.intrinsicWidth)
    }

    @Test
    fun videoPage_listsTheVideos_vimeoAndYoutubePlay_loginGateAsksFirst() {
        val rows = list(newsPage("Videos"), R.id.recyclerViewOttc)
        AppDriver.waitFor("the videos") { rows.adapter != null }
        // The first text of each row is the video's title.
        assertEquals(listOf("Highlights 1. Spieltag", "Interview mit dem Trainer", "Fan-Reportage", "Saisonvideo"), AppDriver.rows(rows).map { it[0] })

        tapRow(rows, 1)   // free Vimeo video: its HLS file from the Vimeo API
        // peekNextStartedActivity does not take the intent, so started() below still gets it; the
        // player starts only after the Vimeo API answers.
        AppDriver.waitFor("the player") { shadowOf(app).peekNextStartedActivity() != null }
        val player = AppDriver.launch(started())
        // The player plays the HLS file taken from the Vimeo API's answer.
        assertEquals(base + "video/vimeo-1002.m3u8", shadowOf(player.findViewById<VideoView>(R.id.videoView)).videoURIString)

        tapRow(rows, 2)
        // The YouTube screen loads the video's embed URL in a web view.
        val youtube = AppDriver.launch(started()) as YoutubeActivity
        assertEquals("https://www.youtube.com/embed/demo1", shadowOf(youtube.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        tapRow(rows, 0)   // needs a login: the prompt leads to the login screen
        // Agrees to the prompt, which opens the login screen.
        AppDriver.click(dialogButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(LoginFragment::class.java, started().getSerializableExtra("fragment"))
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Sets a logged-in guest, as the app reads it from these preferences.
        prefs.edit().putString("username", "gast").putString("user_id", "1002").apply()
        tapRow(rows, 0)   // and a ticket: the partner's ticket check refuses this user, who is sent to the partner's site
        // The prompt shown now is replaced once the ticket check answers.
        val prompt = ShadowDialog.getLatestDialog()
        AppDriver.waitFor("the ticket check") { ShadowDialog.getLatestDialog() !== prompt }
        // The refusal dialog's positive button leads to the partner's site.
        assertEquals("More Info", dialogButton(DialogInterface.BUTTON_POSITIVE).text)
        AppDriver.click(dialogButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals("https://www.partner-a.example/", started().dataString)
        // Another logged-in user, for whom the ticket check lets the video play.
        prefs.edit().putString("username", "demo@appservice.example").putString("user_id", "1001").apply()
        tapRow(rows, 0)
        AppDriver.waitFor("the player") { shadowOf(app).peekNextStartedActivity() != null }
        // The player is started with the HLS URL of the gated video.
        assertEquals(base + "video/vimeo-1001.m3u8", started().getStringExtra("url"))
    }

    @Test
    fun videoPage_leftBeforeTheVideoAnswers_backOnItTheVideoPlays() {
        val rows = list(newsPage("Videos"), R.id.recyclerViewOttc)
        AppDriver.waitFor("the videos") { rows.adapter != null }
        tapRow(rows, 1)   // left before the Vimeo API answers: nothing plays
        val again = leaveAndReturn("Videos", R.id.recyclerViewOttc)
        // The late answer started nothing after the page was left.
        assertEquals(null, AppDriver.nextStarted())
        // The same row on the reopened page now plays the video.
        tapRow(again, 1)
        AppDriver.waitFor("the player") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(base + "video/vimeo-1002.m3u8", started().getStringExtra("url"))
    }

    @Test
    fun imageViewer_loadsTheImage_swipeDownCloses() {
        AppDriver.click(newsPage("Aktuell").requireView().findViewById<ImageView>(R.id.imageViewTextHead))
        val detail = AppDriver.launch(started()) as DetailActivity
        val image = detail.findViewById<TouchImageView>(R.id.imageViewImage)
        AppDriver.waitFor("the image") { image.drawable != null && image.isShown }
        // Unzoomed, so the swipe below counts as a close gesture and not as panning the image.
        assertFalse(image.isZoomed)
        // A fling 400 pixels straight down.
        swipe(image, 0f, 400f)
        assertTrue(detail.isFinishing)
    }

    companion object {
        /**
         * Set by newsPage and read by the other helpers, so newsPage must run first in each test.
         */
        lateinit var main: MainActivity

        /**
         * The news tab's TabFragment, which sits in root_layout while the news tab is shown.
         */
        fun hub() = main.supportFragmentManager.findFragmentById(R.id.root_layout) as TabFragment

        /**
         * The news pages exist once the TabFragment's pager has an adapter; the safe cast lets the
         * wait go on while another fragment is shown.
         */
        fun waitForNews() = AppDriver.waitFor("the news pages") {
            (main.supportFragmentManager.findFragmentById(R.id.root_layout) as? TabFragment)?.view?.findViewById<ViewPager>(R.id.viewPager)?.adapter != null
        }

        /** The main screen's news tab, then the content page whose tab shows [label], tapped as a person would. */
        fun newsPage(label: String): Fragment {
            // Bootstrap and then launch, so the main screen starts with the prepared app.
            AppDriver.bootstrap()
            main = AppDriver.launch(MainActivity::class.java)
            waitForNews()
            // The news tab is the first tab shown, so its page can be opened at once.
            return openPage(hub(), label)
        }

        /** Leaves the news tab for the settings at once, comes back to its page [label] and returns its list [id] once filled. */
        fun leaveAndReturn(label: String, id: Int): RecyclerView {
            // The bottom bar's items are found by their label; the click goes to the label's
            // parent, the item itself.
            val bar = main.findViewById<BottomNavigationBar>(R.id.bottomBar)
            (AppDriver.viewWithText(bar, "Einstellungen")!!.parent as View).performClick()
            main.supportFragmentManager.executePendingTransactions()   // at once: before an answer on its way is handed over
            // Tapping the news tab again builds its pages anew, so the page is looked up again
            // after the wait.
            AppDriver.tap(bar, "Neuigkeiten")
            waitForNews()
            val list = list(openPage(hub(), label), id)
            // The list is returned only once its data has been set.
            AppDriver.waitFor("the list of $label") { list.adapter != null }
            return list
        }

        /**
         * Returns the page that is on screen and resumed; the pager also keeps its neighbouring
         * pages, which are not visible.
         */
        fun openPage(tabFragment: TabFragment, label: String): Fragment {
            tapTab(tabFragment, label)
            AppDriver.idle()
            return tabFragment.childFragmentManager.fragments.first { it.userVisibleHint && it.isResumed }
        }

        /**
         * Clicks the tab's view, as a finger would; first fails if no tab shows the label.
         */
        fun tapTab(tabFragment: TabFragment, label: String) {
            val tabs = tabFragment.requireView().findViewById<TabLayout>(R.id.tabLayout)
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == label }.view.performClick()
        }

        /**
         * Takes the next started intent and fails the test if there is none.
         */
        fun started(): Intent = AppDriver.nextStarted() ?: throw AssertionError("nothing was started")

        /**
         * The page's list with the given id.
         */
        fun list(page: Fragment, id: Int): RecyclerView = page.requireView().findViewById(id)

        /** Taps row [position] of [list] (scrolled into view first). */
        fun tapRow(list: RecyclerView, position: Int) {
            // Scrolled and idled first, since the holder exists only for a row that is laid out.
            list.scrollToPosition(position)
            AppDriver.idle()
            AppDriver.click(list.findViewHolderForAdapterPosition(position)!!.itemView)
        }

        /** Binds the row shown at [from] to the item at [to], as the list does when it reuses a row; returns the row. */
        fun rebind(list: RecyclerView, from: Int, to: Int): View {
            // The row at from is laid out and its holder taken; the unchecked cast lets the holder
            // be bound to any position.
            list.scrollToPosition(from)
            AppDriver.idle()
            val holder = list.findViewHolderForAdapterPosition(from)!!
            @Suppress("UNCHECKED_CAST")
            (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, to)
            return holder.itemView
        }

        /**
         * Taps a view inside the row, such as one photo of a post, rather than the row itself.
         */
        fun tapIn(list: RecyclerView, position: Int, id: Int) {
            list.scrollToPosition(position)
            AppDriver.idle()
            AppDriver.click(list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id))
        }

        /**
         * Fails if the latest dialog's button is not shown, so a hidden button is never clicked.
         */
        fun dialogButton(which: Int): Button =
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).also { assertTrue(it.isShown) }

        /** Pulls the page's list down as a finger would: the refresh spinner starts and the listener runs. */
        fun pullToRefresh(page: Fragment) {
            // Sets the spinner on first, as the gesture does, so a page that waits for it to end
            // sees it running.
            val refresh = page.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            refresh.isRefreshing = true
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
                    as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }

        /** Launches the photo viewer [intent] and checks that the page it opens on loads [url]. */
        fun shownPhoto(intent: Intent, url: String): ImageFragment {
            // The photo viewer pages through the photos; its pager must have the size and position
            // from the intent.
            val viewer = AppDriver.launch(intent) as FragmentActivity
            val pager = viewer.findViewById<ViewPager>(R.id.viewPagerFotoDetails)
            assertEquals(intent.getIntExtra("size", 0), pager.adapter!!.count)
            assertEquals(intent.getIntExtra("position", 0), pager.currentItem)
            // The visible page, since the pager also holds its neighbours.
            val photo = viewer.supportFragmentManager.fragments.filterIsInstance<ImageFragment>().first { it.userVisibleHint }
            assertTrue(photo.requireArguments().getString("data")!!.contains(url))
            val image = photo.requireView().findViewById<ImageView>(R.id.imageViewImage)
            // Waits until the photo is loaded and shown.
            AppDriver.waitFor("the photo") { image.drawable != null && image.isShown }
            return photo
        }

        /** A quick fling over [view] by (dx, dy) pixels. */
        fun swipe(view: View, dx: Float, dy: Float) {
            // All events share the down time t; each takes its offset from t.
            val t = SystemClock.uptimeMillis()
            // Starts at (100, 100) and moves by the fraction f of (dx, dy); for dy = 400 the y
            // values are 100, 300, 500 and 500.
            fun event(action: Int, ms: Long, f: Float) = view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, action, 100 + dx * f, 100 + dy * f, 0))
            event(MotionEvent.ACTION_DOWN, 0, 0f)
            event(MotionEvent.ACTION_MOVE, 10, 0.5f)
            event(MotionEvent.ACTION_MOVE, 20, 1f)
            event(MotionEvent.ACTION_UP, 30, 1f)
            // Lets the view handle the fling before the caller checks its effect.
            AppDriver.idle()
        }
    }
}
