/*
 * Hosts one content screen chosen by the launching intent: onCreate reads the "fragment" extra,
 * applies the theme from the "theme" extra and places the matching fragment into R.id.fragment.
 * Two paths fetch content first. PDF links are cached in the private "pdf" directory by
 * downloadPdfFile and downloadPdf on a plain background thread. "RemoteContent" requests go
 * through the lazily built ApiService instances with RxJava and store the result in default shared
 * preferences before a TabFragment is shown. Both paths show a LoadingFragment first, and on
 * failure an indefinite Snackbar whose retry calls the same method again.
 */
package framework.base

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.dialog.DecisionDialog
import framework.base.fragment.CalendarFragment
import framework.base.fragment.CustomWebViewFragment
import framework.base.fragment.EmptyFragment
import framework.base.fragment.FotoStreamFragment
import framework.base.fragment.FragmentNotFoundErrorFragment
import framework.base.fragment.ImageFragment
import framework.base.fragment.ImageScrollFragment
import framework.base.fragment.InstagramFragment
import framework.base.fragment.ListFragmentDBdeprecated
import framework.base.fragment.LoadingFragment
import framework.base.fragment.LoginFragment
import framework.base.fragment.NoteFragment
import framework.base.fragment.NotificationFragment
import framework.base.fragment.PdfViewFragment
import framework.base.fragment.PreferenceFragment
import framework.base.fragment.ReminderFragment
import framework.base.fragment.RssFragment
import framework.base.fragment.SettingsFragment
import framework.base.fragment.TabFragment
import framework.base.fragment.TableFragment
import framework.base.fragment.TermsViewFragment
import framework.base.fragment.TextFragment
import framework.base.fragment.TextFragmentDeprecated
import framework.base.fragment.WebViewFragment
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.vbl.MvpVotingFragment
import framework.base.vbl.PlayerFragment
import framework.base.vbl.TeamFragment
import framework.base.view.CustomToolbarComplex
import com.google.android.material.snackbar.Snackbar
import android.widget.LinearLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

class DetailActivity : BaseActivity(), FragmentInteractionListener {
    /**
     * Holds the subscription of the latest remote content request; every loadRemoteContent call
     * overwrites it, and onDestroy disposes whichever one is held then.
     */
    var disposable: Disposable? = null

    companion object {
        /**
         * Action code that child fragments pass to fragmentInteraction to close this screen; it is
         * compared against the action argument, not against any fragment's own constants.
         */
        val FINISH = 0
    }

    /**
     * Set once MvpVotingFragment reports any action other than FINISH; from then on onBackPressed
     * asks for confirmation instead of leaving directly.
     */
    var playerSelected = false

    /**
     * Restyles the toolbar and system bars for a theme name; onCreate calls this with "apptheme"
     * when the intent carries no theme.
     */
    override fun appThemeChanger(theme: String) {

        findViewById<CustomToolbarComplex>(R.id.toolbarCustom).refresh(theme)

        // applyTheme receives the name exactly as given, while the toolbar color below uses the
        // substituted, lowercased name.
        applyTheme(theme)

        // An empty name falls back to "apptheme", and the result is lowercased, so "AppTheme" and
        // "apptheme" load the same config.
        val themeTemp = if (theme.isEmpty()) "apptheme" else theme
        setToolBarColor(
                ConfigChain(this).load(themeTemp.lowercase(Locale.getDefault())).getMap(AppTheme.COMPONENTS).getMap(
                        AppTheme.NAVIGATIONBAR).getColor(AppTheme.BACKGROUNDCOLOR))
    }

    /**
     * Dispatches by the sender's simple class name, so two classes with the same simple name in
     * different packages are treated alike.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        when (javaClass.simpleName) {
            ImageFragment::class.java.simpleName -> {
                // The two image exit actions differ only in the closing animation, so the image
                // can be swiped off downward or upward.
                if (action == ImageFragment.FINISH_DOWN) {
                    finish()
                    overridePendingTransition(R.anim.nothing, R.anim.finish_down)
                    return
                } else if (action == ImageFragment.FINISH_UP) {
                    finish()
                    overridePendingTransition(R.anim.nothing, R.anim.finish_up)
                }
                // Any other ImageFragment action is ignored; it never reaches the generic FINISH
                // check at the end.
                return
            }
            MvpVotingFragment::class.java.simpleName -> {
                if (action == FINISH) {
                    finish()
                } else {
                    // Every non-FINISH action from the voting fragment counts as a player having
                    // been chosen.
                    playerSelected = true
                }
                return
            }

        }
        // Senders not matched above, and senders whose simple name does not match either case,
        // close the screen only on FINISH (0).
        if (action == FINISH) {
            finish()
        }
    }

    override fun onBackPressed() {

        // With a vote in progress, only the dialog's LEFT choice finishes the activity; any other
        // result keeps the screen open.
        if (playerSelected) {
            DecisionDialog(this) { param ->
                if (param == DecisionDialog.LEFT) {
                    finish()
                }
            }.generate()
                    .setButtonRightName("Zurück zum Voting").setButtonLeftName("Ja, später abgeben")
                    .setTitle("Voting abbrechen?")
                    .setMessage("Bist du sicher, dass Du noch kein Voting abgeben möchtest?").show()
        } else super.onBackPressed()
    }

    /**
     * Built on first access, which happens only on the placeholder path of loadRemoteContent; the
     * base is the same Constant.BASE_DOWNLOAD that downloadPdf puts in for "{DownloadBase}".
     */
    val downloadService: ApiService by lazy {
        ApiService.create(Constant.BASE_DOWNLOAD)
    }
    /**
     * Also built on first access; loadRemoteContent uses it for URLs without both placeholders,
     * passing the full URL through.
     */
    val customService: ApiService by lazy {
        ApiService.createApiService()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The "fragment" extra is either a Class object or the string "RemoteContent"; it is
        // compared with == against each case below, and if nothing matches, no fragment is placed.
        val fragment = intent.extras!!.get("fragment")
        // "data" must be present and be a String for every launch, even for branches that never
        // use it; otherwise the cast throws.
        val data = intent.extras!!.get("data") as String

        if (intent.hasExtra("title")) title = intent.extras!!.get("title") as String
        // The toolbar title is read back from the activity title just set, so both show the same
        // text.
        if (intent.hasExtra("title")) findViewById<CustomToolbarComplex>(R.id.toolbarCustom).setTitle(title.toString())
        if (intent.hasExtra("theme")) appThemeChanger(intent.extras!!.get("theme") as String)
        else appThemeChanger("apptheme")


        if (fragment == ImageFragment::class.java) {

            // The toolbar logo is hidden for full-screen images and web or PDF content.
            findViewById<CustomToolbarComplex>(R.id.toolbarCustom).imageViewLogo.visibility = View.GONE

            val type = intent.extras!!.get("type") as Int

            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("data", data)

            supportFragmentManager.beginTransaction().replace(R.id.fragment, ImageFragment.newInstance(bundle))
                    .commit()
        } else if (fragment == WebViewFragment::class.java) {

            findViewById<CustomToolbarComplex>(R.id.toolbarCustom).imageViewLogo.visibility = View.GONE
            // The ".pdf" check is case-insensitive and matches anywhere in the string, so
            // "x.PDF?y=1" also takes the download path.
            if (data.contains(".pdf", true)) {
                downloadPdfFile(data)
            } else {
                supportFragmentManager.beginTransaction().replace(R.id.fragment, WebViewFragment.newInstance(data))
                        .commit()
            }
        } else if (fragment == TermsViewFragment::class.java) {

            // TermsViewFragment and CustomWebViewFragment require a "bundle" extra; without one
            // the !! throws.
            val bundle = intent.getBundleExtra("bundle")!!

            supportFragmentManager.beginTransaction().replace(R.id.fragment, TermsViewFragment.newInstance(bundle))
                    .commit()
        } else if (fragment == TextFragment::class.java) {

            val payload = intent.extras!!.get("payload") as String
            val url = intent.extras!!.get("url") as String
            supportFragmentManager.beginTransaction().replace(R.id.fragment, TextFragment.newInstance(payload, url))
                    .commit()

        } else if (fragment == TabFragment::class.java) {

            val payload = intent.extras!!.get("payload") as String
            val url = intent.extras!!.get("url") as String
            supportFragmentManager.beginTransaction().replace(R.id.fragment, TabFragment.newInstance(payload, url))
                    .commit()

        } else if (fragment == CustomWebViewFragment::class.java) {


            supportFragmentManager.beginTransaction().replace(R.id.fragment, CustomWebViewFragment.newInstance(intent.getBundleExtra("bundle")!!))
                    .commit()
        } else if (fragment == NotificationFragment::class.java) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment, NotificationFragment.newInstance())
                    .commit()
        } else if (fragment == LoginFragment::class.java) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment, LoginFragment.newInstance())
                    .commit()
        } else if (fragment == FotoStreamFragment::class.java) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment, FotoStreamFragment.newInstance())
                    .commit()
        } else if (fragment == PreferenceFragment::class.java) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment, PreferenceFragment())
                    .commit()
        } else if (fragment == SettingsFragment::class.java) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment, SettingsFragment.newInstance())
                    .commit()
        } else if (fragment == ListFragmentDBdeprecated::class.java) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment, ListFragmentDBdeprecated.newInstance())
                    .commit()
        } else if (fragment == ReminderFragment::class.java) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment, ReminderFragment.newInstance())
                    .commit()
        } else if (fragment == TeamFragment::class.java) {
            val bundle = Bundle()
            // Unlike the other branches, this reads "data" again with getStringExtra instead of
            // using the value cast above.
            bundle.putString("data", intent.getStringExtra("data"))

            supportFragmentManager.beginTransaction().replace(R.id.fragment, TeamFragment.newInstance(bundle)).commit()
        } else if (fragment == PlayerFragment::class.java) {
            val bundle = Bundle()
            // The player object travels as a Serializable under "player" and is re-keyed as "data"
            // for the fragment.
            bundle.putSerializable("data", intent.getSerializableExtra("player"))
            bundle.putString("logo", intent.getStringExtra("logo"))
            supportFragmentManager.beginTransaction().replace(R.id.fragment, PlayerFragment.newInstance(bundle))
                    .commit()
        } else if (fragment == MvpVotingFragment::class.java) {
            val bundle = Bundle()
            // A String is Serializable, so putSerializable stores the "data" text unchanged.
            bundle.putSerializable("data", intent.getStringExtra("data"))


            supportFragmentManager.beginTransaction().replace(R.id.fragment, MvpVotingFragment.newInstance(bundle))
                    .commit()
        } else if (fragment == NoteFragment::class.java) {
            val bundle = Bundle()
            // The serialized "qrEntry" extra is handed on under the key "data".
            bundle.putSerializable("data", intent.getSerializableExtra("qrEntry"))


            supportFragmentManager.beginTransaction().replace(R.id.fragment, NoteFragment.newInstance(bundle))
                    .commit()
        } else if (fragment == CalendarFragment::class.java) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment, CalendarFragment.newInstance())
                    .commit()
        } else if (fragment == FragmentNotFoundErrorFragment::class.java) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment, FragmentNotFoundErrorFragment.newInstance())
                    .commit()
        } else if (fragment == "RemoteContent") {

            // Remote content needs both "url" and "payload" as Strings; loadRemoteContent replaces
            // the placeholder screen once the request finishes.
            val url = intent.extras!!.get("url") as String
            val payload = intent.extras!!.get("payload") as String
            loadRemoteContent(url, payload)
        }
    }

    override fun onDestroy() {
        // A remote content load still running must not commit into the destroyed screen.
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * Shows a loading screen, then either opens a cached copy or starts a download; with a null
     * url only the loading screen stays.
     */
    private fun downloadPdfFile(url: String?) {

        supportFragmentManager.beginTransaction().replace(R.id.fragment, LoadingFragment.newInstance()).commit()
        val file: File
        if (url != null) {
            // getDir creates the app-private "pdf" directory if needed, so the mkdirs call below
            // is only a second attempt.
            val directory = getDir("pdf", Context.MODE_PRIVATE)
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    Log.e("ImageSaver", "Error creating directory $directory")
                }
            }

            val fileName = url.substringAfterLast("/")
            file = File(directory, fileName)
            // A cached, non-empty copy is shown directly
            if (file.exists() && file.isFile && file.length() > 0) {
                // PdfViewFragment is given the original URL, not a file path.
                supportFragmentManager.beginTransaction().replace(R.id.fragment, PdfViewFragment.newInstance(url))
                        .commit()
            } else {

                downloadPdf(url)
            }
        }
    }

    /**
     * Fetches a PDF into the cache on a new thread and then shows it; the retry action calls this
     * again, starting a fresh thread each time.
     */
    fun downloadPdf(url: String) {

        var adaptedUrl = url

        // Both placeholders must be present; they are matched ignoring case, and the cache file
        // name below is taken from the unmodified url.
        if (url.contains("{DownloadBase}", true) && url.contains("{Realm}", true)) {
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)

            // For example, "{DownloadBase}docs/{Realm}.pdf" becomes the download base followed by
            // "docs/" and the stored realm; a missing realm preference becomes an empty string.
            adaptedUrl = url.replace("{DownloadBase}", Constant.BASE_DOWNLOAD, true)
                    .replace("{Realm}", sharedPrefs.getString("realm", "")!!, true)
        }

        // The URL is built on the calling thread, so a malformed URL throws here, outside the try
        // block below, and no retry Snackbar is shown.
        val calledUrl = URL(adaptedUrl)

        val thread = Thread(Runnable {
            try {

                val urlConnection = calledUrl.openConnection() as HttpURLConnection
                // Only a 200 response is saved; any other code shows the error Snackbar.
                urlConnection.requestMethod = "GET"

                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {

                    val file: File
                    val directory = getDir("pdf", Context.MODE_PRIVATE)
                    if (!directory.exists()) {
                        if (!directory.mkdirs()) {
                            Log.e("ImageSaver", "Error creating directory $directory")
                        }
                    }

                    // The name comes from the unresolved url, matching the name downloadPdfFile
                    // checks in the cache.
                    val fileName = url.substringAfterLast("/")
                    file = File(directory, fileName)
                    // The copy goes to a side file that takes the file's name only once complete,
                    // as in PdfViewFragment, so the cache check never finds a partial document.
                    val part = File(directory, "$fileName.part")
                    // createNewFile leaves an existing leftover part file in place;
                    // FileOutputStream then truncates it.
                    part.createNewFile()


                    copyInputStreamToFile(part, urlConnection.inputStream)
                    part.renameTo(file)

                    // This commit and the Snackbars below run on the main thread; once the screen
                    // is gone the commit is dropped.
                    runOnUiThread {
                        supportFragmentManager.beginTransaction().replace(R.id.fragment, PdfViewFragment.newInstance(url))
                                .commitAllowingStateLoss()
                    }
                } else {

                    runOnUiThread {
                        // Snackbar and fragment calls must run on the main thread, hence
                        // runOnUiThread from the worker thread.
                        Snackbar.make(findViewById<LinearLayout>(R.id.linearLayoutContentHolder), getString(R.string.error_loading_data),
                                Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.retry)) {
                            downloadPdf(url)
                        }.show()
                    }
                }
            } catch (e: Exception) {

                // Every exception inside the thread, including connection and file errors, ends
                // here with the same retry offer.
                runOnUiThread {
                    Snackbar.make(findViewById<LinearLayout>(R.id.linearLayoutContentHolder), getString(R.string.error_loading_data),
                            Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.retry)) {
                        downloadPdf(url)
                    }.show()
                }
            }

        })
        thread.start()




    }

    @Throws(IOException::class)
    internal fun copyInputStreamToFile(file: File, `in`: InputStream) {
        `in`.use { input ->
            FileOutputStream(file).use { out ->
                input.copyTo(out)
            }
        }
    }


    /**
     * Colors the status and navigation bars from the theme's navigation bar background; each
     * lookup after the first starts again with reset().
     */
    private fun applyTheme(apptheme: String) {


        val color: Int

        val chain = ConfigChain(this).load(apptheme)
        val primaryColor = chain.getMap(AppTheme.THEMEDEFAULTS).getColor(AppTheme.PRIMARYCOLOR)

        color = chain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR).getColor(AppTheme.BACKGROUNDCOLOR)

        val iconColor = chain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR).getColor(AppTheme.ITEMSTINTCOLOR)

        // Below Android O, a light navigation bar background is replaced by black; from O on, the
        // theme color is used as is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            if (!isLight(color)) {
                setNavigationBarBackgroundColor(window, color)
            } else {
                setNavigationBarBackgroundColor(
                        window, Color.BLACK)
            }
        } else {
            setNavigationBarBackgroundColor(window, color)
        }
        // The light-bar flags follow the theme color even where black was set, so they reflect the
        // configured color.
        setLightNavigationBar(window, isLight(color))

        setStatusBarBackgroundColor(window, color)
        setLightStatusBar(window, isLight(color))


    }

    /**
     * Loads a tab definition from the server, caches it in preferences under the payload key, and
     * shows a TabFragment; a LoadingFragment stays in R.id.fragment until then.
     */
    fun loadRemoteContent(url: String, payload: String) {

        supportFragmentManager.beginTransaction().replace(R.id.fragment, LoadingFragment.newInstance()).commit()
        // "{realm}" is matched ignoring case, so this accepts the same URLs as the "{Realm}" check
        // in downloadPdf.
        if (url.contains("{DownloadBase}", true) && url.contains("{realm}", true)) {
            // The realm comes from a serialized Map in the app file "map_any.txt", not from
            // preferences; a missing file or a missing "realm" entry throws here, before any
            // request starts.
            val fis = this.openFileInput("map_any.txt")
            val ois = ObjectInputStream(fis)
            val restoredMap = ois.readObject() as Map<String, Any>
            ois.close()
            val file = url.substringAfterLast("/")
            // Worked example: "{DownloadBase}/{realm}/content/tabs/home.json" gives file
            // "home.json", then "{DownloadBase}/{realm}/content/tabs", then "/content/tabs", then
            // path "content/tabs".
            val path = url.substringBeforeLast("/").substringAfterLast("}").substringAfter("/")


            // The request runs on the IO scheduler and both callbacks run on the main thread, so
            // the fragment and preference work below needs no thread switch.
            disposable = downloadService.remoteContent(restoredMap["realm"] as String, path, file).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result: Model.RemoteContent ->

                        val contentString = Gson().toJson(result)

                        val preferenceManager = PreferenceManager.getDefaultSharedPreferences(
                                this@DetailActivity)
                        // The result is stored as JSON under "<payload>_content" and the URL under
                        // "<payload>_url", for example "news_content" and "news_url" for payload
                        // "news".
                        preferenceManager.edit().putString(payload + "_content", contentString).apply()
                        preferenceManager.edit().putString(payload + "_url", url).apply()
                        val res = Gson().fromJson(contentString, Model.RemoteContent::class.java)
                        val contentFragment = TabFragment.newInstance(payload, url)

                        // add rather than replace: the TabFragment is placed on top of the
                        // LoadingFragment, which stays in the container.
                        supportFragmentManager.beginTransaction().add(R.id.fragment, contentFragment)
                                .commit()

                    }, { error ->
                        supportFragmentManager.beginTransaction().replace(R.id.fragment, EmptyFragment.newInstance()).commit()
                        // The error handler swaps in an empty screen; retry restarts the whole
                        // load, including the loading screen and a new subscription.
                        Snackbar.make(findViewById<LinearLayout>(R.id.linearLayoutContentHolder), getString(R.string.error_loading_data),
                                Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.retry)) {
                            loadRemoteContent(url, payload)
                        }.show()

                    })
        } else {

            // url with custom host
            disposable = customService.remoteContentCustom(url).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result: Model.RemoteContent ->

                        val contentString = Gson().toJson(result)

                        val preferenceManager = PreferenceManager.getDefaultSharedPreferences(
                                this@DetailActivity)
                        // This branch stores the result under the same keys as the placeholder
                        // branch, so later readers need not know which service supplied it.
                        preferenceManager.edit().putString(payload + "_content", contentString).apply()
                        preferenceManager.edit().putString(payload + "_url", url).apply()
                        val res = Gson().fromJson(contentString, Model.RemoteContent::class.java)
                        val contentFragment = TabFragment.newInstance(payload, url)

                        // As in the other branch, the TabFragment is added over the loading screen
                        // instead of replacing it.
                        supportFragmentManager.beginTransaction().add(R.id.fragment, contentFragment)
                                .commit()

                    }, { error ->
                        supportFragmentManager.beginTransaction().replace(R.id.fragment, EmptyFragment.newInstance()).commit()
                        // Retry calls loadRemoteContent with the same arguments, which chooses the
                        // custom host again.
                        Snackbar.make(findViewById<LinearLayout>(R.id.linearLayoutContentHolder), getString(R.string.error_loading_data),
                                Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.retry)) {
                            loadRemoteContent(url, payload)
                        }.show()

                    })
        }
    }

    /**
     * Maps a tab item's contentType to a fragment; the comparison uppercases both sides, so the
     * match ignores case, and a null contentType throws at the !!.
     */
    private fun getFragment(tabItem: Model.RemoteContentItem, payload: String, url: String): Fragment {
        val fragment: Fragment

        // For example, "rssconnector" and "RssConnector" both become "RSSCONNECTOR" and select
        // RssFragment.
        when (tabItem.contentType!!.uppercase(Locale.getDefault())) {

            "WebViewWithHeaderImage".uppercase(Locale.getDefault()) -> fragment = WebViewFragment.newInstance(tabItem.url)

            "RssConnector".uppercase(Locale.getDefault()) -> fragment = RssFragment.newInstance(tabItem)

            "TwitterConnector".uppercase(Locale.getDefault()) -> fragment = FragmentNotFoundErrorFragment.newInstance()

            "FacebookConnector".uppercase(Locale.getDefault()) -> fragment = FragmentNotFoundErrorFragment.newInstance()

            "TableWithHeaderImage".uppercase(Locale.getDefault()) -> fragment = TableFragment.newInstance(tabItem)

            "TEXTWITHHEADERIMAGE".uppercase(Locale.getDefault()) -> {
                // Only the text type receives payload and url as well; it gets a Bundle, while the
                // other types are given just the item.
                val bundle = Bundle()
                bundle.putSerializable("data", tabItem)
                bundle.putString("payload", payload)
                bundle.putString("url", url)
                fragment = TextFragmentDeprecated.newInstance(bundle)
            }

            "InstagramConnector".uppercase(Locale.getDefault()) -> fragment = InstagramFragment.newInstance(tabItem)

            "ImageVerticalScroll".uppercase(Locale.getDefault()) -> fragment = ImageScrollFragment.newInstance(tabItem)

            else -> fragment = FragmentNotFoundErrorFragment.newInstance()
        }


        // Twitter, Facebook and any unknown type all end up as FragmentNotFoundErrorFragment.
        return fragment
    }
}
