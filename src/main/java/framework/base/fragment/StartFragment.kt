/*
 * Runs the splash screen that sets up a session before the app moves on. It themes the screen and
 * reads a serialized config map from the private file map_any.txt. It then either registers the
 * device or goes straight to the hello call, and from the hello answer it starts a login, stores
 * the returned payload in the default shared preferences, checks the app version and prefetches
 * the photo stream and each remote content entry. Two flags are shared: mTimer is set by a delay
 * read from the config and mWork after the hello content is processed. nextFragment moves on only
 * once both are true. onAttach must run first, because it supplies the listener and the
 * application context used later.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.Payload
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import framework.base.setBackgroundImage
import framework.base.setTextColorTextViewAll
import framework.helper.HashTagHelper
import framework.helper.VersionChecker
import framework.helper.appVersion
import framework.helper.getDeviceId
import framework.helper.getLocale
import framework.helper.getSystemNavigationBarHeight
import framework.helper.getTimeDifference
import framework.helper.hasSystemNavigationBar
import framework.helper.shouldAddNavigationBarPadding
import framework.helper.systemVersion

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ObjectInputStream
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The host activity must implement FragmentInteractionListener, or onAttach throws.
 */
class StartFragment : Fragment() {

    /**
     * Set by the delayed handler once the splash delay has passed; one of the two conditions
     * nextFragment checks.
     */
    private var mTimer: Boolean = false
    /**
     * Set at the end of processHelloContent, which does not wait for the prefetch downloads it
     * starts.
     */
    private var mWork: Boolean = false
    /**
     * Stored by the hello success callback and read with !! by handleResultHello and
     * processHelloContent, so those must run only after a hello answer.
     */
    private var mHelloResult: Model.HelloApp? = null
    /**
     * Each login, token, photo stream or remote content call assigns here, replacing the reference
     * to the previous one.
     */
    var disposable: Disposable? = null
    // The register or hello call, whose answers drive this screen. The login, token and prefetch
    // calls in disposable are left to finish when the screen goes, as their answers fill the preferences.
    private var mStartCall: Disposable? = null
    /**
     * The lazy services are built on first use; apiService serves the backend API and
     * downloadService the realm-based download paths.
     */
    val apiService: ApiService by lazy { ApiService.create(Constant.BASE_API) }
    val downloadService: ApiService by lazy { ApiService.create(Constant.BASE_DOWNLOAD) }
    /**
     * Takes a full URL per call, used for the per-package login endpoints and for remote content
     * URLs without placeholders.
     */
    val customService: ApiService by lazy { ApiService.createApiService() }
    private var mListener: FragmentInteractionListener? = null
    /**
     * Loaded in onViewCreated before any request is built; collectParams and the login and
     * download calls read realm from it, so using it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMap: Map<String, Any>
    /**
     * Sent as lon and lat by collectParams; nothing in this class assigns other values.
     */
    private var longitude = "0"
    private var latitude = "0"
    /**
     * Chooses in setSnackbarMargin between a bottom margin (true) and bottom padding (false).
     */
    private var TEST = true
    private var mCountDownTimer: CountDownTimer? = null
    // The application context, for the calls that finish after this screen has moved on
    private lateinit var mAppContext: Context

    companion object {
        /**
         * Takes no arguments; all setup comes from the config file and preferences.
         */
        fun newInstance(): StartFragment {
            val fragment = StartFragment()
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_start, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view from onCreateView is already set here, so applyTheme can find views through
        // view!!.
        applyTheme()
        // The file must already exist in the app's private storage, otherwise openFileInput throws
        // FileNotFoundException.
        val inputStream = context!!.openFileInput("map_any.txt")
        val inputObject = ObjectInputStream(inputStream)
        @Suppress("UNCHECKED_CAST")
        mMap = inputObject.readObject() as Map<String, Any>
        inputObject.close()
        // The delay is given in seconds as a string, so "3" gives 3000 ms. The handler is not
        // cancelled on detach, but then mListener is null and nextFragment does nothing.
        Handler().postDelayed({
            mTimer = true
            nextFragment()
        }, 1000 * ((mMap["StartUp"] as Map<*, *>)["SplashPageAdDelay"] as String).toLong())

        // Only an existing app_id together with a device_id skips registration; if either is
        // empty, the device registers again.
        val prefHelper = PreferenceManager.getDefaultSharedPreferences(context)
        val checkAppId = prefHelper.getString("app_id", "")
        if (checkAppId.isNotEmpty()) {
            val checkDeviceId = prefHelper.getString("device_id", "")
            if (checkDeviceId.isNotEmpty()) {
                apiHello()
            } else {
                apiRegister()
            }
        } else {
            apiRegister()
        }
    }

    /**
     * Registers the device with the collectParams fields. On success it stores the returned ids
     * and chains into apiHello; on failure it shows a snackbar that stays until retry calls this
     * method again.
     */
    fun apiRegister() {
        mStartCall = apiService
            .register(collectParams().toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    val appId = result.appId
                    val deviceId = result.deviceId
                    val prefHelper = PreferenceManager.getDefaultSharedPreferences(context)
                    prefHelper.edit().putString("app_id", appId).apply()
                    prefHelper.edit().putString("device_id", deviceId).apply()
                    // generate runs before apiHello, which reads the key back through getKey for
                    // its Authorization argument.
                    Authorization(context!!).generate(appId, deviceId)
                    apiHello()
                },
                {
                    // The snackbar is anchored to the linearLayoutError view in the layout;
                    // setSnackbarMargin shows it.
                    val snackbar = Snackbar.make(
                        view!!.findViewById<CoordinatorLayout>(R.id.linearLayoutError),
                        getString(R.string.error_loading_data),
                        Snackbar.LENGTH_INDEFINITE
                    )
                        .setAction(getString(R.string.retry)) { apiRegister() }
                    setSnackbarMargin(snackbar)
                })
    }

    /**
     * Sends the hello request with the collectParams fields plus facebookid, rnd and pushtoken,
     * all sent empty here. The answer is kept in mHelloResult before one of three login paths is
     * chosen.
     */
    fun apiHello() {
        val auth = Authorization(context!!).getKey()
        val params = collectParams()
        val fbId = ""
        val secret = ""
        val pushToken = ""
        params.put("facebookid", fbId)
        params.put("rnd", secret)
        params.put("pushtoken", pushToken)
        val prefHelper = PreferenceManager.getDefaultSharedPreferences(context)
        // The i field is added only when a hidden_identity has been stored; otherwise the request
        // leaves it out.
        if (!prefHelper.getString("hidden_identity", "").isNullOrEmpty()) {
            params.put("i", prefHelper.getString("hidden_identity", ""))
        }

        mStartCall = apiService
            .hello(auth!!, params.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                mHelloResult = result

                // For the four listed package names, loginApi runs with the stored credentials;
                // one package logs in nowhere; any other package uses apiLogin. In each case
                // handleResultHello runs right away without waiting for the login answer.
                when (context!!.packageName) {
                    "com.sportsfan_app.belgianvolleyleague",
                    "com.sportsfan_app.lnvtv",
                    "com.sportsfan_app.lnvtv.debug",
                    "com.sportsfan_app.belgianvolleyleague.debug" -> {
                        val username = prefHelper.getString("username", "")
                        val password = prefHelper.getString("password", "")
                        loginApi(username, password)
                        handleResultHello()
                    }
                    "io.whagoo.allgaeuclassics" -> {
                        handleResultHello()
                    }
                    else -> {
                        apiLogin()
                        handleResultHello()
                    }
                }
            }, {
                val snackbar = Snackbar.make(
                    view!!.findViewById<CoordinatorLayout>(R.id.linearLayoutError),
                    getString(R.string.error_loading_data),
                    Snackbar.LENGTH_INDEFINITE
                )
                    .setAction(getString(R.string.retry)) { apiHello() }
                setSnackbarMargin(snackbar)
            })
    }

    /**
     * Logs in with the stored username and password and the realm from the config map. On success
     * it stores user_id, user_group and email; on failure it clears all five user keys. Both paths
     * then send the push token.
     */
    private fun apiLogin() {
        val prefHelper = PreferenceManager.getDefaultSharedPreferences(activity)
        val auth = Authorization(context!!).getKey()
        val params = JSONObject()
        params.put("Realm", mMap["realm"])
        params.put("LoginName", prefHelper.getString("username", ""))
        params.put("Password", prefHelper.getString("password", ""))

        disposable = apiService
            .loginUser(auth!!, params.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                prefHelper.edit().putString("user_id", result.userId).apply()
                prefHelper.edit().putString("user_group", result.userGroups).apply()
                prefHelper.edit().putString("email", result.email).apply()
                sendFirebaseTokenToServer()
            }, {
                prefHelper.edit().putString("username", "").apply()
                prefHelper.edit().putString("password", "").apply()
                prefHelper.edit().putString("user_id", "").apply()
                prefHelper.edit().putString("user_group", "").apply()
                prefHelper.edit().putString("email", "").apply()
                sendFirebaseTokenToServer()
            })
    }

    /**
     * Picks a login URL from the package name, and any package not listed leaves baseApi empty.
     * Unlike apiLogin, the realm comes from the preferences, not the config map. Only success
     * writes the credentials back and sends the push token; failure clears the five keys and
     * stops.
     */
    fun loginApi(username: String, password: String) {
        var baseApi = ""
        when (context!!.packageName) {
            "com.sportsfan_app.belgianvolleyleague" -> baseApi = "https://login-one.example/api/api-logincheck.php"
            "com.sportsfan_app.lnvtv" -> baseApi = "https://login-two.example/api/api-logincheck.php"
            "com.sportsfan_app.lnvtv.debug" -> baseApi = "https://login-two.example/api/api-logincheck.php"
            "com.sportsfan_app.belgianvolleyleague.debug" -> baseApi = "https://login-one.example/api/api-logincheck.php"
        }

        val prefHelper = PreferenceManager.getDefaultSharedPreferences(context)
        val auth = Authorization(context!!).getKey()
        val params = JSONObject()
        params.put("realm", prefHelper.getString("realm", ""))
        params.put("LoginName", username)
        params.put("Password", password)

        disposable = customService
            .loginUserBelgianVolleyTV(baseApi, auth!!, params.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                prefHelper.edit().putString("username", username).apply()
                prefHelper.edit().putString("password", password).apply()
                prefHelper.edit().putString("user_id", result.userId).apply()
                prefHelper.edit().putString("user_group", result.userGroups).apply()
                prefHelper.edit().putString("email", result.email).apply()
                sendFirebaseTokenToServer()
            }, {
                prefHelper.edit().putString("username", "").apply()
                prefHelper.edit().putString("password", "").apply()
                prefHelper.edit().putString("user_id", "").apply()
                prefHelper.edit().putString("user_group", "").apply()
                prefHelper.edit().putString("email", "").apply()
            })
    }

    /**
     * Runs from login callbacks that may fire after the fragment has detached, so it reads
     * preferences and packageName through mAppContext rather than context.
     */
    private fun sendFirebaseTokenToServer() {
        val prefHelper = PreferenceManager.getDefaultSharedPreferences(mAppContext)
        when (mAppContext.packageName) {
            "com.company365.schoolando" -> {
                // For these two packages a non-empty stored group replaces the username before the
                // token is sent.
                if (prefHelper.getString("group", "").length > 0)
                    prefHelper.edit().putString("username", prefHelper.getString("group", "")).apply()
            }
            "com.company365.schoolando.debug" -> {
                if (prefHelper.getString("group", "").length > 0)
                    prefHelper.edit().putString("username", prefHelper.getString("group", "")).apply()
            }
        }
        // The groups field reads user_group after the login callbacks have written it, so a failed
        // login sends an empty group list. Success and error of the request are both ignored.
        val token = prefHelper.getString("firebase_token", "")
        val auth = Authorization(mAppContext).getKey()
        try {
            val params = JSONObject()
            params.put("realm", mMap["realm"])
            params.put("token", token)
            params.put("plattform", "gcm")
            params.put("groups", prefHelper.getString("user_group", ""))
            disposable = apiService
                .sendFirebaseToken(auth!!, params.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {})
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The payload is a comma-separated list of key=value pairs, each stored as a string
     * preference. For example "ShowCountdown=X,CountdownText=Soon" stores two keys, which the
     * countdown check right below then reads.
     */
    private fun handleResultHello() {
        val prefHelper = PreferenceManager.getDefaultSharedPreferences(activity)

        val payload = mHelloResult!!.payload
        // An empty payload stores nothing, so the countdown check uses whatever values are left
        // from earlier runs.
        if (payload.length > 0) {
            val pairs = payload.split(",")
            for (pair in pairs) {
                val entry = pair.split("=")
                with(prefHelper.edit()) {
                    putString(entry[0], entry[1])
                    apply()
                }
            }
        }

        val showCountdown = prefHelper.getString("ShowCountdown", "")
        val countDownInfo = prefHelper.getString("CountdownText", "")
        // The countdown appears only when both the target time and its text are present.
        if (showCountdown.isNotEmpty() && countDownInfo.isNotEmpty()) {
            setCountdown(showCountdown)
            view!!.findViewById<TextView>(R.id.textViewCountDownInfo).text = countDownInfo
        }
        // When the version check fails, the dialog button decides whether processHelloContent
        // still runs.
        if (checkVersion(mHelloResult!!.currentAppVersion, mHelloResult!!.requiredAppVersion)) {
            processHelloContent()
        }
    }

    /**
     * Empty version strings become "0.0.0" before VersionChecker compares them. The deprecated
     * case is tested first and shows dialog 0; the outdated case shows dialog 1. Both return false
     * and leave the next step to the dialog.
     */
    private fun checkVersion(currentVersion: String, requiredVersion: String): Boolean {
        var currentVersion = currentVersion
        var requiredVersion = requiredVersion
        if (currentVersion.isEmpty()) {
            currentVersion = "0.0.0"
        }
        if (requiredVersion.isEmpty()) {
            requiredVersion = "0.0.0"
        }
        val v = VersionChecker(currentVersion, requiredVersion)
        v.init()
        if (v.isDeprecated) {
            showVersionDialog(0)
            return false
        }
        if (v.isOutdated) {
            showVersionDialog(1)
            return false
        }

        return true
    }

    /**
     * what is 0 for a deprecated app and 1 for an outdated one. The positive button opens the
     * GooglePlay link from the config's AppStoreLink map, and only if an activity can handle it,
     * then finishes the activity in both cases.
     */
    private fun showVersionDialog(what: Int) {
        val builder = AlertDialog.Builder(context!!)

        when (what) {
            0 -> {
                builder
                    .setTitle(getString(R.string.old_app))
                    .setMessage(getString(R.string.old_app_text))
            }
            1 -> {
                builder
                    .setTitle(getString(R.string.new_app))
                    .setMessage(getString(R.string.new_app_text))
            }
        }
        builder.setPositiveButton("Zum Play Store") { dialog, id ->
            @Suppress("UNCHECKED_CAST")
            val LINK =
                Uri.parse((mMap["AppStoreLink"] as Map<String, Any>)["GooglePlay"] as String)
            val intent = Intent(Intent.ACTION_VIEW, LINK)
            if (intent.resolveActivity(builder.context.packageManager) != null) {
                startActivity(intent)
            }
            activity!!.finish()
        }

        // Any other value of what gets an empty negative label and a click that only dismisses.
        val negativeString = when (what) {
            0 -> getString(R.string.close)
            1 -> getString(R.string.ignore)
            else -> ""
        }
        builder.setNegativeButton(negativeString) { dialog, which ->
            dialog.dismiss()
            // Closing a deprecated app ends the activity; ignoring an outdated one continues the
            // normal startup path.
            when (what) {
                0 -> activity!!.finish()
                1 -> processHelloContent()
            }
        }

        val alert = builder.create()
        // Not cancelable, so back or an outside tap cannot skip the choice, and with it the
        // startup.
        alert.setCancelable(false)
        // The buttons exist only once the dialog is shown, so they are colored in the show
        // listener.
        alert.setOnShowListener {
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(context!!, R.color.colorPrimary)
            )
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(context!!, R.color.colorPrimary)
            )
        }
        if (!alert.isShowing)
            alert.show()
    }

    /**
     * Starts the photo stream prefetch, passes hashtags and payload to their helpers, starts one
     * download per RemoteContent entry, then marks the work done. For a list of three entries,
     * lastIteration is true only for the third.
     */
    private fun processHelloContent() {
        getAllData()

        val hashTagHelper = HashTagHelper(context!!)
        hashTagHelper.generate(mHelloResult!!.hashtags)

        val payloadHelper = Payload(context!!)
        payloadHelper.storeValues(mHelloResult!!.payload)

        @Suppress("UNCHECKED_CAST")
        val remoteContentList = mMap["RemoteContent"] as ArrayList<Map<String, Any>>
        var i = 0
        for (item in remoteContentList) {
            i++
            var lastIteration = false
            if (i == remoteContentList.size)
                lastIteration = true
            loadRemoteContent(item, lastIteration)

            val url = item["Url"] as String
            val key = item["Key"] as String
            val prefHelper = PreferenceManager.getDefaultSharedPreferences(context)
            prefHelper.edit().putString("${key}_url", url).apply()
        }
        // Set while the downloads are still running; their results land in preferences later, even
        // after the screen has moved on.
        mWork = true
        nextFragment()
    }

    /**
     * Reads the config map from the file again into a local map and asks for the photo stream. The
     * coordinates come from preferences and default to "0.0", the locale is fixed to "de-DE", and
     * the radius is the Camera map's UploadSearchRadius string. The answer is stored as JSON with
     * a timestamp, and errors are ignored.
     */
    private fun getAllData() {
        val prefHelper = PreferenceManager.getDefaultSharedPreferences(context)
        val fileInputStream = context!!.openFileInput("map_any.txt")
        val objectInputStream = ObjectInputStream(fileInputStream)

        @Suppress("UNCHECKED_CAST")
        val map = objectInputStream.readObject() as Map<String, Any>
        objectInputStream.close()

        val auth = Authorization(context!!).getKey()
        val jsonObject = JSONObject()
        jsonObject.put("favorites", JSONArray())
        jsonObject.put("friends", JSONArray())
        jsonObject.put("lat", prefHelper.getString("latitude", "0.0"))
        jsonObject.put("lon", prefHelper.getString("longitude", "0.0"))
        jsonObject.put("locale", "de-DE")
        @Suppress("UNCHECKED_CAST")
        jsonObject.put("radius", (map["Camera"] as Map<String, Any>)["UploadSearchRadius"] as String)
        jsonObject.put("realm", map["realm"])
        disposable = apiService
            .getPhotoStream(auth!!, jsonObject.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val jsonString = Gson().toJson(result)
                prefHelper.edit().putString("fotostream_content", jsonString).apply()
                prefHelper.edit().putLong("fotostream_timestamp", System.currentTimeMillis()).apply()
            }, {
            })
    }

    /**
     * Builds the base request fields shared by register and hello; it needs an attached context
     * and mMap already loaded.
     */
    private fun collectParams(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("os", systemVersion)
        jsonObject.put("appVersion", appVersion)
        jsonObject.put("lon", longitude)
        jsonObject.put("lat", latitude)
        jsonObject.put("locale", getLocale(context!!))
        jsonObject.put("deviceid", getDeviceId(context!!))
        jsonObject.put("realm", mMap["realm"])
        return jsonObject
    }

    /**
     * Stores the URL under key_url, fetches the content and stores it as JSON under key_content
     * with a key_timestamp. The download service is used only when the URL has both {DownloadBase}
     * and {realm} placeholders; any other URL is fetched as is.
     */
    fun loadRemoteContent(map: Map<String, Any>, lastCall: Boolean) {
        val url = map["Url"] as String
        val key = map["Key"] as String
        val prefHelper = PreferenceManager.getDefaultSharedPreferences(context)
        prefHelper.edit().putString("${key}_url", url).apply()
        if (url.contains("{DownloadBase}", ignoreCase = true) && url.contains(
                "{realm}",
                ignoreCase = true
            )
        ) {
            // For "{DownloadBase}/{realm}/content/news.json" fileName is "news.json". Dropping the
            // last segment and then the first two gives path "content", and the realm itself comes
            // from mMap.
            val fileName = url.substringAfterLast("/")
            val path = url.substringBeforeLast("/").substringAfter("/").substringAfter("/")

            disposable = downloadService
                .remoteContent(mMap["realm"] as String, path, fileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    val jsonString = Gson().toJson(result)
                    prefHelper.edit().putString("${key}_content", jsonString).apply()
                    prefHelper.edit().putLong("${key}_timestamp", System.currentTimeMillis())
                        .apply()
                }, {
                    Log.d("RemoteContent Start", fileName)
                })
        } else {
            disposable = customService
                .remoteContentCustom(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    val jsonString = Gson().toJson(result)
                    prefHelper.edit().putString("${key}_content", jsonString).apply()
                    prefHelper.edit().putLong("${key}_timestamp", System.currentTimeMillis())
                        .apply()
                }, {
                    Log.d(
                        "START REMOTE",
                        "Fehler beim laden der externen Dateien: " + Log.getStackTraceString(it)
                    )
                })
        }
    }

    /**
     * Called both by the splash timer and by processHelloContent, so whichever of the two finishes
     * last moves on. For example, if the work is done at 0.6 s and the timer ends at 3 s, the
     * timer's call advances the screen.
     */
    fun nextFragment() {
        if (mTimer && mWork)
            mListener?.fragmentInteraction(Constant.NEXT, this.javaClass)
    }

    /**
     * The value from getTimeDifference is used as milliseconds for CountDownTimer. The countdown
     * is shown only when it is above zero and is hidden again in onFinish.
     */
    fun setCountdown(time: String) {
        val remaining = getTimeDifference(time)
        if (remaining > 0) {
            view!!.findViewById<LinearLayout>(R.id.linearLayoutCountdown).visibility = View.VISIBLE
            addPadding(view!!.findViewById<LinearLayout>(R.id.linearLayoutCountdown))
            mCountDownTimer = object : CountDownTimer(remaining, 1000) {
                override fun onFinish() {
                    view!!.findViewById<LinearLayout>(R.id.linearLayoutCountdown).visibility =
                        View.GONE
                }

                override fun onTick(millis: Long) {
                    // Splits the remaining time into units: 90061000 ms gives 1 day, 1 hour, 1
                    // minute and 1 second.
                    val days = TimeUnit.MILLISECONDS.toDays(millis)
                    val millisAfterDays = millis - TimeUnit.DAYS.toMillis(days)
                    val hours = TimeUnit.MILLISECONDS.toHours(millisAfterDays)
                    val millisAfterHours = millisAfterDays - TimeUnit.HOURS.toMillis(hours)
                    val minutes = TimeUnit.MILLISECONDS.toMinutes(millisAfterHours)
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(millisAfterHours - TimeUnit.MINUTES.toMillis(minutes))

                    // Any exception while updating the text views, for example from view!! once
                    // the view is gone, is dropped, and the tick is skipped.
                    try {
                        view!!.findViewById<TextView>(R.id.textViewDayCount).text =
                                fillWithZero(days.toString())
                        view!!.findViewById<TextView>(R.id.textViewHourCount).text =
                                fillWithZero(hours.toString())
                        view!!.findViewById<TextView>(R.id.textViewMinuteCount).text =
                                fillWithZero(minutes.toString())
                        view!!.findViewById<TextView>(R.id.textViewSecondCount).text =
                                fillWithZero(seconds.toString())
                    } catch (e: Exception) {
                        // Ignore
                    }
                }

            }.start()
        }
    }

    /**
     * Pads single digits only: "7" becomes "07", while "12" and "123" stay as they are, so day
     * counts above 99 keep all digits.
     */
    fun fillWithZero(time: String): String {
        return if (time.length < 2) {
            "0$time"
        } else {
            time
        }
    }

    /**
     * Replaces the view's layout params with match-width, wrap-height params and pads the bottom
     * by the navigation bar height, only when shouldAddNavigationBarPadding is true.
     */
    fun addPadding(view: View) {
        if (context!!.shouldAddNavigationBarPadding()) {
            view.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            view.setPadding(0, 0, 0, context!!.getSystemNavigationBarHeight())
        }
    }

    /**
     * Shows the snackbar in every case. With a system navigation bar it first lifts the snackbar
     * above the bar by a bottom margin or by padding, as TEST selects.
     */
    internal fun setSnackbarMargin(snackbar: Snackbar) {
        if (context!!.hasSystemNavigationBar()) {
            val layout = snackbar.view
            if (TEST) {
                val params = CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    CoordinatorLayout.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(0, 0, 0, context!!.getSystemNavigationBarHeight())
                layout.layoutParams = params
            } else {
                layout.setPadding(0, 0, 0, context!!.getSystemNavigationBarHeight())
            }
        }
        snackbar.show()
    }

    /**
     * Gives the error container a bottom margin equal to the navigation bar height when a bar is
     * present, and returns the container.
     */
    fun setErrorLayout(): View {
        val linearLayoutError = view!!.findViewById<CoordinatorLayout>(R.id.linearLayoutError)
        if (context!!.hasSystemNavigationBar()) {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, 0, 0, context!!.getSystemNavigationBarHeight())
            linearLayoutError.layoutParams = params
        }
        return linearLayoutError
    }

    /**
     * Reads the SplashScreen part of the app theme. The background image is set only if the
     * drawable exists, and the accent color tints the progress bar.
     */
    private fun applyTheme() {
        val cc = ConfigChain(context!!).load(ConfigChain.APPTHEME)

        val background = cc
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap("SplashScreen")
            .getDrawable("DefaultImageName")
            .mDrawable
        if (background != null) {
            val backgroundView = view!!.findViewById<ImageView>(R.id.imageViewBackground)
            setBackgroundImage(backgroundView, background)
        }

        val color = cc.reset().getMap(AppTheme.COMPONENTS).getMap("SplashScreen").getColor("AccentColor")
        val progressBar = view!!.findViewById<ProgressBar>(R.id.progressBar)

        progressBar.indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY)

        // The color goes to text views under the activity's decor view, so it reaches the whole
        // window and not just this fragment.
        val rootView = activity!!.window.decorView as ViewGroup
        rootView.setTextColorTextViewAll(color)
    }

    /**
     * Forwards the action to the host only while attached, since mListener is null after onDetach.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, this.javaClass)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The application context is kept before the listener check so later token calls have a
        // context that outlives this fragment.
        mAppContext = context!!.applicationContext
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Clearing the listener turns later nextFragment calls into no-ops. Disposing the start call
     * stops the register and hello callbacks, which use context!! and view!!, and cancelling the
     * timer stops its view updates.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
        mStartCall?.dispose()
        mCountDownTimer?.cancel()
    }
}
