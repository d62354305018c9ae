/*
 * Drives the app's detail screen under Robolectric against a stub server to check the content
 * pages' rules. Pages for members stay empty behind a login prompt until a username is stored.
 * Failed social and web loads show an error view with a retry. Vouchers are redeemed through the
 * server and marked in preferences, and a closed remote-content screen ends its load. Each test
 * starts with AppDriver.bootstrap, reaches pages through remoteContent or a launched intent, opens
 * tabs with the shared openPage helper and polls with AppDriver.waitFor. The default preferences
 * are the shared state: username gates content, while app_id and voucher_invalid_ids drive the
 * vouchers.
 */
package framework.base.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.Fragment
import framework.base.AppDriver
import framework.base.AppDriver.app
import framework.base.DetailActivity
import framework.base.R
import framework.base.fragment.ContentHubJobsTest.Companion.dialogButton
import framework.base.fragment.ContentHubJobsTest.Companion.list
import framework.base.fragment.ContentHubJobsTest.Companion.openPage
import framework.base.fragment.ContentHubJobsTest.Companion.started
import framework.base.fragment.ContentHubJobsTest.Companion.tapRow
import framework.base.rows
import framework.base.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The rules and error paths the content pages rest on: login gate, failed load and retry, voucher redemption. */
@RunWith(RobolectricTestRunner::class)
class ContentRulesTest {

    /**
     * Base for the members JSON that the first test loads directly; the remoteContent calls pass a
     * templated url with {DownloadBase} and {realm} placeholders instead.
     */
    private val content = "https://apps.appservice.example/demo/content/"
    /**
     * A getter, so each access fetches the default preferences again. The tests write username,
     * app_id, social_content and voucher_invalid_ids here and read back what the code under test
     * stored.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /** The screen the last [remoteContent] opened, to leave it. */
    private lateinit var screen: ActivityController<DetailActivity>

    /** Opens remote content the way a table row's RemoteContent tap does; returns its pages' TabFragment. */
    private fun remoteContent(payload: String, url: String): TabFragment {
        // setup() runs the activity through create, start and resume with the "RemoteContent"
        // fragment name, the payload, the url and empty data. The controller is kept in screen so
        // a test can destroy the activity while a request is still open.
        screen = Robolectric.buildActivity(DetailActivity::class.java, Intent(app, DetailActivity::class.java).putExtra("fragment", "RemoteContent")
            .putExtra("payload", payload).putExtra("url", url).putExtra("data", "")).setup()
        val detail = screen.get()
        // The TabFragment is picked only once its view exists, and it is returned only after one
        // of its child pages is resumed.
        AppDriver.waitFor("the $payload pages") { detail.supportFragmentManager.fragments.any { it is TabFragment && it.view != null } }
        val tab = detail.supportFragmentManager.fragments.first { it is TabFragment } as TabFragment
        AppDriver.waitFor("the first page") { tab.childFragmentManager.fragments.any { it.isResumed } }
        return tab
    }

    /**
     * Reads the page's textViewText; an empty string means the gated text was not filled in.
     */
    private fun text(page: Fragment) = page.requireView().findViewById<TextView>(R.id.textViewText).text.toString()

    @Test
    fun gatedContent_staysHiddenBehindTheLoginPrompt_untilTheUserIsLoggedIn() {
        AppDriver.bootstrap()
        // a text page loaded over the network (nothing cached yet) keeps the rule; one left at once runs nothing
        val textPage = Intent(app, DetailActivity::class.java).putExtra("fragment", TextFragment::class.java)
            .putExtra("payload", "members").putExtra("url", content + "members.json").putExtra("data", "")
        // Creating, starting, stopping and destroying in one go leaves the text page before its
        // network load returns. The sleep and idle give that load time to end before the next
        // checks run.
        Robolectric.buildActivity(DetailActivity::class.java, textPage).create().start().stop().destroy()
        Thread.sleep(500)
        AppDriver.idle()
        // Remember the latest dialog so the wait below accepts only a new dialog that is showing.
        val before = ShadowDialog.getLatestDialog()
        val direct = AppDriver.launch(textPage) as DetailActivity
        AppDriver.waitFor("the login prompt") { ShadowDialog.getLatestDialog().let { it !== before && it.isShowing } }
        // While logged out, the gated text page has no text view at all.
        assertNull(direct.findViewById<TextView>(R.id.textViewText))

        // Logged out: accepting the prompt on Mitglieder starts LoginFragment, and every gated
        // page stays empty. The text is blank, the table is hidden, the web view has loaded no URL
        // and no PDF is written.
        var pages = remoteContent("members", "{DownloadBase}/{realm}/content/members.json")
        var page = openPage(pages, "Mitglieder")
        AppDriver.click(dialogButton(DialogInterface.BUTTON_POSITIVE))   // "Einloggen"
        assertEquals(LoginFragment::class.java, started().getSerializableExtra("fragment"))
        assertEquals("", text(page))
        assertFalse(list(openPage(pages, "Vorteile"), R.id.recyclerViewTable).isShown)
        assertNull(shadowOf(openPage(pages, "Intern").requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        openPage(pages, "Protokoll")
        // The Protokoll page writes into the app's private pdf directory. After half a second and
        // an idle, the file must still be missing.
        val pdf = File(app.getDir("pdf", Context.MODE_PRIVATE), "programm.pdf")
        Thread.sleep(500)
        AppDriver.idle()
        assertFalse(pdf.exists())

        // A stored username counts as logged in. Reopening the content now shows the text with
        // FINALE30, the table rows, the web page and the downloaded PDF.
        prefs.edit().putString("username", "demo@appservice.example").apply()
        pages = remoteContent("members", "{DownloadBase}/{realm}/content/members.json")
        page = openPage(pages, "Mitglieder")
        assertTrue(text(page).contains("FINALE30"))
        assertEquals(listOf("Fanshop", "10 % Rabatt", "Mit Mitgliedsausweis"), AppDriver.texts(openPage(pages, "Vorteile").requireView()))
        assertEquals("https://apps.appservice.example/demo/web/page.html",
            shadowOf(openPage(pages, "Intern").requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        openPage(pages, "Protokoll")
        AppDriver.waitFor("the document") { pdf.length() > 0 }
        // the text page takes the content the prefetch cached under "<payload>_content"
        val cached = AppDriver.launch(Intent(app, DetailActivity::class.java).putExtra("fragment", TextFragment::class.java)
            .putExtra("payload", "members").putExtra("url", "").putExtra("data", "")) as DetailActivity
        AppDriver.waitFor("the cached text") { cached.findViewById<TextView>(R.id.textViewText)?.text?.contains("FINALE30") == true }
    }

    @Test
    fun failedLoad_showsTheErrorView_retryLoadsAgain_alsoAfterAnEarlierSuccess() {
        AppDriver.bootstrap()
        @Suppress("UNCHECKED_CAST")
        fun token(value: String) = AppDriver.editConfig { (it["Facebook"] as HashMap<String, Any>)["AccessToken"] = value }
        var realToken = ""
        // Keep the configured token so the retry below can put it back.
        AppDriver.editConfig { realToken = (it["Facebook"] as Map<*, *>)["AccessToken"] as String }
        token("")   // the Graph API refuses the page without a token
        // The pages come from the social_content preference, which is why the url extra stays
        // empty. The four pages are the Facebook page, a web page, an unknown account and a
        // hashtag.
        prefs.edit().putString("social_content", """{"payload":"social","items":[
            {"label":"Facebook","contentType":"FacebookConnector","account":"demopage"},
            {"label":"Web","contentType":"WebViewWithHeaderImage","url":"https://apps.appservice.example/demo/web/page.html"},
            {"label":"Twitter","contentType":"TwitterConnector","account":"@nobody"},
            {"label":"Suche","contentType":"TwitterConnector","account":"#bvb"}]}""").apply()
        val detail = AppDriver.launch(Intent(app, DetailActivity::class.java).putExtra("fragment", TabFragment::class.java)
            .putExtra("payload", "social").putExtra("url", "").putExtra("data", "")) as DetailActivity
        val pages = detail.supportFragmentManager.fragments.first { it is TabFragment } as TabFragment
        val facebook = openPage(pages, "Facebook")
        AppDriver.waitFor("the error view") { AppDriver.texts(facebook.requireView()).contains("Erneut versuchen") }
        assertTrue(AppDriver.texts(facebook.requireView()).contains("Inhalte konnten nicht geladen werden."))

        // With the token restored, the retry must load again inside the same page. The wait also
        // requires the retry text to be gone, so a stale error view cannot pass.
        token(realToken)
        AppDriver.tap(facebook.requireView(), "Erneut versuchen")
        val posts = list(facebook, R.id.recyclerViewSocial)
        AppDriver.waitFor("the posts") { posts.adapter != null && !AppDriver.texts(facebook.requireView()).contains("Erneut versuchen") }
        assertEquals(4, posts.adapter!!.itemCount)

        // a web page that failed to load shows its error view, also after an earlier page had loaded
        val web = openPage(pages, "Web")
        val webView = web.requireView().findViewById<WebView>(R.id.webView)
        val client = shadowOf(webView).webViewClient
        // Drives the WebViewClient by hand. A finished page leaves no text in the view, and a
        // later host-lookup failure must still switch to the error view showing exactly the
        // message and the retry.
        client.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        AppDriver.idle()
        assertEquals(emptyList<String>(), AppDriver.texts(web.requireView()))
        @Suppress("DEPRECATION") client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://apps.appservice.example/demo/web/other.html")
        AppDriver.idle()
        assertEquals(listOf("Website konnte nicht geladen werden.", "Erneut versuchen"), AppDriver.texts(web.requireView()))

        // an unknown Twitter account ends in the error view; a hashtag searches that tag
        val twitter = openPage(pages, "Twitter")
        AppDriver.waitFor("the Twitter error view") { AppDriver.texts(twitter.requireView()).contains("Erneut versuchen") }
        // An account starting with # makes the page a search. From each row, the first text
        // containing # is compared, so exactly one matching post is expected.
        val search = list(openPage(pages, "Suche"), R.id.recyclerViewSocial)
        AppDriver.waitFor("the search") { search.adapter != null }
        assertEquals(listOf("Auswärtsfahrt gebucht, wir sind dabei! #bvb"),
            AppDriver.rows(search).map { row -> row.first { it.contains("#") } })
    }

    @Test
    fun voucher_isRedeemedOnceOnTheServer_andMarkedByItsExactId() {
        AppDriver.bootstrap()
        val appId = "app-" + System.nanoTime()   // the stub server may outlive this test run
        // The stored list starts with a comma and holds v-shop-2029. This checks that marking goes
        // by whole ids: v-shop is a prefix of that id, yet row 1 must still show as valid.
        prefs.edit().putString("app_id", appId).putString("voucher_invalid_ids", ", v-shop-2029").apply()
        // the server already counts v-shop as redeemed by this app
        val redeemed = URL("https://apps.appservice.example/demo/vouchers/redeem.php?app=$appId&voucher=v-shop").openConnection() as HttpURLConnection
        assertEquals(200, redeemed.responseCode)
        val vouchers = list(openPage(remoteContent("vouchers", "{DownloadBase}/{realm}/content/vouchers.json"), "Gutscheine"), R.id.recyclerViewTable)
        AppDriver.waitFor("the vouchers") { vouchers.adapter != null }
        // Reads a row's image from the TableAdapter's private items list by reflection; the file
        // name ends in _valid or _invalid depending on the mark.
        fun image(position: Int): String = (vouchers.adapter as framework.base.adapter.TableAdapter).let {
            val field = it.javaClass.getDeclaredField("items").apply { isAccessible = true }
            @Suppress("UNCHECKED_CAST") (field.get(it) as List<framework.base.rest.Model.RemoteContentItemListItem>)[position].image
        }
        assertTrue(image(1).endsWith("voucher_shop_valid.png"))   // "v-shop-2029" is another voucher

        // Row 0 is v-drink. Confirming Entwerten redeems it, turns its image to the invalid one
        // and appends ", v-drink" to the stored list.
        tapRow(vouchers, 0)
        AppDriver.click(dialogButton(DialogInterface.BUTTON_POSITIVE))   // "Entwerten"
        AppDriver.waitFor("the redeemed voucher") { image(0).endsWith("voucher_drink_invalid.png") }
        assertEquals(", v-shop-2029, v-drink", prefs.getString("voucher_invalid_ids", ""))
        tapRow(vouchers, 0)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)   // not offered again

        tapRow(vouchers, 1)   // the server refuses a second redemption: nothing is marked
        AppDriver.click(dialogButton(DialogInterface.BUTTON_POSITIVE))
        // Give the refused request time to answer; row 1 keeps its valid image and the stored list
        // is unchanged.
        Thread.sleep(500)
        AppDriver.idle()
        assertTrue(image(1).endsWith("voucher_shop_valid.png"))
        assertEquals(", v-shop-2029, v-drink", prefs.getString("voucher_invalid_ids", ""))

        // with a new app id the server takes v-shop; the screen is left before it answers, and v-shop is still marked
        prefs.edit().putString("app_id", "app-" + System.nanoTime()).apply()
        val again = list(openPage(remoteContent("vouchers", "{DownloadBase}/{realm}/content/vouchers.json"), "Gutscheine"), R.id.recyclerViewTable)
        AppDriver.waitFor("the vouchers") { again.adapter != null }
        tapRow(again, 1)
        AppDriver.click(dialogButton(DialogInterface.BUTTON_POSITIVE))
        // The screen is destroyed right after the confirm tap. The stored list must still gain
        // v-shop once the server answers.
        screen.pause().stop().destroy()
        AppDriver.waitFor("the redeemed voucher") { prefs.getString("voucher_invalid_ids", "") == ", v-shop-2029, v-drink, v-shop" }
    }

    /** Remote content closed before it loads: the load ends with the screen. */
    @Test
    fun remoteContentClosedWhileLoading_endsTheLoad() {
        AppDriver.bootstrap()
        // create() alone starts the remote-content load, and destroy() right after must dispose
        // the activity's disposable. The !! in the wait requires create() to have set it.
        val controller = Robolectric.buildActivity(DetailActivity::class.java, Intent(app, DetailActivity::class.java).putExtra("fragment", "RemoteContent")
            .putExtra("payload", "members").putExtra("url", "{DownloadBase}/{realm}/content/members.json").putExtra("data", "")).create()
        controller.destroy()
        AppDriver.waitFor("the load to end") { controller.get().disposable!!.isDisposed }
    }
}
