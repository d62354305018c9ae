/*
 * Shows one text item inside a fragment: the text comes from arguments, from a cached JSON entry
 * in default shared preferences, or from one of two REST services picked by the shape of the URL.
 * Every path except the direct-text one passes the first item through loginChecker, which either
 * shows it or asks the user to log in. displayContent swaps in the text layout, themes it, renders
 * the text, loads an optional header image and sets up a bottom button. The button may open login
 * or toggle a reminder, which is stored as JSON in preferences and paired with a scheduled
 * notification whose id is kept in the entry.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import framework.base.Config
import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.VideoFullScreenActivity
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.dialog.DecisionDialog
import framework.base.model.ReminderData
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.ImageTransformation
import framework.helper.DateHelper
import framework.helper.NotificationUtils
import framework.helper.PseudoMarkDown
import framework.helper.replaceUrl
import framework.helper.toast
import framework.base.setBackgroundColor
import framework.base.setBackgroundImage
import framework.base.setTextColor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.ObjectInputStream

/**
 * The host activity must implement FragmentInteractionListener or attaching throws; the pending
 * network subscription lives in disposable until detach.
 */
class TextFragment : Fragment(), View.OnClickListener {
    private var mListener: FragmentInteractionListener? = null
    /**
     * Both services are built lazily, so only the one that loadRemoteContent actually picks is
     * ever created.
     */
    val downloadService by lazy { ApiService.create(Constant.BASE_DOWNLOAD) }
    val customService by lazy { ApiService.createApiService() }
    /**
     * Holds only the latest load; each call to loadRemoteContent replaces it.
     */
    var disposable: Disposable? = null

    /**
     * Only the empty holder is inflated here; the loading view and later the text layout are added
     * into its frameLayoutHolder.
     */
    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_holder, viewGroup, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing the holder as root attaches the loading view to it at once, so it shows until
        // displayContent adds the text layout to the same holder.
        LayoutInflater.from(context).inflate(R.layout.layout_loading, requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder))

        val arg = arguments!!
        // The calendar's INFO tab hands over just the text (newInstance(content)).
        if (arg.containsKey("content")) return displayContent(Model.RemoteContentItem(content = arg.getString("content")!!))
        val payload = arg.get("payload") as String
        val url = arg["url"] as String
        // The cache key is the payload plus "_content", as the prefetch writes it. Cached and
        // freshly loaded content both go through loginChecker.
        val cachedData = PreferenceManager.getDefaultSharedPreferences(context).getString("${payload}_content", null)

        // Only the first item of the cached content is used, just as with a fresh load.
        if ((cachedData != null)){
            val remoteContent = Gson().fromJson(cachedData, Model.RemoteContent::class.java)
            loginChecker(remoteContent.items[0])
        } else{
            loadRemoteContent(url)
        }
    }


    override fun onClick(v: View?) {

    }

    fun applyTheme() {

        val configs = ConfigChain(context!!).load(ConfigChain.APPTHEME)

        val textStandardColor = configs.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.TEXTCOLOR)
        setTextColor(requireView().findViewById(R.id.textViewText), textStandardColor)

        val backgroundDrawable = configs.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getDrawable(AppTheme.BACKGROUNDIMAGE).mDrawable
        backgroundDrawable?.let { setBackgroundImage(requireView().findViewById(R.id.imageViewBackground), it) }

        val linkColor = configs.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.LINKCOLOR)
        requireView().findViewById<TextView>(R.id.textViewText).setLinkTextColor(linkColor)

        if (configs.reset().getMap(AppTheme.THEMEASSETS).getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString.isEmpty()) {
            setBackgroundColor(requireView().findViewById(R.id.relativeLayoutRoot), configs.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.BACKGROUNDCOLOR))
        }
        else {
            val resourceID = resources.getIdentifier("background", "drawable", context!!.packageName)
            val drawable = ResourcesCompat.getDrawable(resources, resourceID, null)
            setBackgroundImage(requireView().findViewById(R.id.imageViewBackground), drawable!!)
        }

    }

    // Urls with {DownloadBase} and {realm} go through the download service, all others through the custom service
    fun loadRemoteContent(url: String) {

        // Both placeholders must be present; a URL with only one of them goes to the custom
        // service unchanged.
        if (url.contains("{DownloadBase}") && url.contains("{realm}")){
            val fileName = url.substringAfterLast("/")
            val config = Config(context!!, Config.STORAGE)
            config.load()
            // The realm comes from the stored Config, not from the URL, whose second segment is
            // skipped.
            val realm = config.getString("realm")
            // For "{DownloadBase}/{realm}/news/de/item.json" this keeps "news/de" as the path,
            // while fileName above is "item.json".
            val path = url.substringBeforeLast("/").substringAfter("/").substringAfter("/")

            disposable =
                downloadService.remoteContent(realm, path, fileName).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        loginChecker(it.items[0])
                    }, Consumer{
                        // A failed load only shows the error message as a toast; the loading view
                        // stays in place.
                        toast(context!!, it.message.toString())
                    })
        } else {
            disposable =
                customService.remoteContentCustom(url).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        loginChecker(it.items[0])
                    }, Consumer{
                        toast(context!!, it.message.toString())
                    })
        }

    }

    //To check whether user has needed credentials to check the content
    fun loginChecker(remoteContentItem: Model.RemoteContentItem){
        val preferences =
            PreferenceManager.getDefaultSharedPreferences(context)
        val visibility = remoteContentItem.visibility
        // Null or blank visibility means the item is public and is shown at once.
        if (visibility.isNullOrBlank()) {
            displayContent(remoteContentItem)
        }
        else {
            // Only this exact value is accepted; it is shown when the stored username is not
            // empty.
            if (visibility == "IsLoggedIn:TRUE") {
                val loggedInUser = preferences.getString(
                    "username",
                    ""
                )
                if (loggedInUser.isNotEmpty()) {
                    displayContent(remoteContentItem)
                } else {

                    // The login prompt stands in for the content, so nothing is displayed behind
                    // it; the callback opens DetailActivity with LoginFragment and an empty data
                    // extra.
                    DecisionDialog(context!!, { which ->
                        val intent = Intent(context, DetailActivity::class.java)
                            .putExtra("data", "")
                            .putExtra("fragment", LoginFragment::class.java)
                        startActivity(intent)
                    })
                        .generate()
                        .setButtonRightName("Einloggen")
                        .setTitle("Achtung")
                        .setMessage("Für den folgenden Inhalt müssen Sie eingeloggt sein.")
                        .show()
                }
            } else {

                // Any other non-blank visibility value always gets the login prompt, whatever the
                // login state.
                DecisionDialog(context!!, { which ->
                    val intent = Intent(context, DetailActivity::class.java)
                        .putExtra("data", "")
                        .putExtra("fragment", LoginFragment::class.java)
                    startActivity(intent)
                })
                    .generate()
                    .setButtonRightName("Einloggen")
                    .setTitle("Achtung")
                    .setMessage("Für den folgenden Inhalt müssen Sie eingeloggt sein.")
                    .show()
            }
        }
    }


    // set content & theme
    fun displayContent(remoteContentItem: Model.RemoteContentItem) {
        // The text layout is attached into the same holder as the loading view.
        LayoutInflater.from(context).inflate(R.layout.fragment_text, requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder))
        // The theme is applied only after the inflate above, since it looks up the text and
        // background views by id.
        applyTheme()

        // The markdown helper gets the DEFAULT highlight color, while applyTheme has already set
        // the CONTENTHUB link color on the same TextView.
        val linkColor = ConfigChain(context!!).load(ConfigChain.APPTHEME).reset().getMap(
            AppTheme.COMPONENTS
        ).getMap(AppTheme.DEFAULT).getColor(AppTheme.HIGHLIGHTCOLOR)
        PseudoMarkDown.style_psudomarkdown_TextView(remoteContentItem.content, requireView().findViewById(R.id.textViewText), linkColor)

        // View.post queues the image setup on the view's message queue, so it runs after the
        // layout pass rather than during this call.
        requireView().findViewById<ImageView>(R.id.imageViewTextHead).post {
            // With an empty image URL the header view keeps its layout visibility and gets no
            // click handler.
            if (remoteContentItem.image.isNotEmpty()){
                requireView().findViewById<ImageView>(R.id.imageViewTextHead).visibility = View.VISIBLE
                // The realm from preferences, or an empty string when none is stored, is handed to
                // replaceUrl with the image URL.
                val realm = PreferenceManager.getDefaultSharedPreferences(context).getString("realm", "")
                Picasso.get()
                    .load(replaceUrl(realm, remoteContentItem.image))
                    .transform(ImageTransformation.getTransformation(requireView().findViewById<ImageView>(R.id.imageViewTextHead)))
                    .into(requireView().findViewById<ImageView>(R.id.imageViewTextHead), object : Callback {
                        override fun onSuccess() {

                        }

                        override fun onError(e: Exception) {
                        }
                    })
                if (!remoteContentItem.imageTapTarget.isNullOrBlank()) {
                    // Turning a null or empty action into "" lets the !! below hold and makes a
                    // missing action behave like WebView.
                    if (remoteContentItem.imageTapAction.isNullOrEmpty()) remoteContentItem.imageTapAction = ""
                    requireView().findViewById<ImageView>(R.id.imageViewTextHead).setOnClickListener {
                        // Comparison is upper-cased on both sides, so "webview" and "WebView" both
                        // match; an unknown action makes the tap do nothing.
                        when (remoteContentItem.imageTapAction!!.toUpperCase()){
                            "", "WebView".toUpperCase() -> {
                                val intent = Intent(context, DetailActivity::class.java)
                                    .putExtra ("data", remoteContentItem.imageTapTarget)
                                    .putExtra ("fragment", WebViewFragment::class.java)
                                startActivity(intent)
                            }
                            "VideoPlayer".toUpperCase() -> {
                                val intent = Intent(context, VideoFullScreenActivity::class.java)
                                    .putExtra ("url", remoteContentItem.imageTapTarget)
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
        }

        // A null or blank bottomButton hides the button entirely.
        if (!remoteContentItem.bottomButton.isNullOrBlank()) {
            requireView().findViewById<Button>(R.id.buttonBottom).visibility = View.VISIBLE
            // Any behaviour other than the two below leaves the button visible with no click
            // handler set here.
            when(remoteContentItem.bottomButtonBehaviour) {
                "AddRemoveReminderWithConfirmation" -> {
                    addRemoveReminder(remoteContentItem)
                }
                "LoginLogout" -> {
                    // The button always opens the login screen; only its label reflects whether a
                    // username is stored.
                    requireView().findViewById<Button>(R.id.buttonBottom).setOnClickListener {
                        val intent = Intent(context, DetailActivity::class.java)
                            .putExtra ("data", "")
                            .putExtra ("fragment", LoginFragment::class.java)
                        startActivity(intent)
                    }
                    val loggedInUser = PreferenceManager.getDefaultSharedPreferences(context).getString("username", "")
                    if (loggedInUser.isNotEmpty()) {
                        requireView().findViewById<Button>(R.id.buttonBottom).text = "Ausloggen"
                    } else {
                        requireView().findViewById<Button>(R.id.buttonBottom).text = "Einloggen"
                    }
                }
            }
        } else {
            requireView().findViewById<Button>(R.id.buttonBottom).visibility = View.GONE
        }

    }

    // To add reminder functionalities
    internal fun addRemoveReminder(remoteContentItem: Model.RemoteContentItem) {
        // Starts from an empty list so a missing or empty "reminder" entry behaves as no reminders
        // at all.
        var reminderList = ReminderData.ReminderList(ArrayList())

        val reminderJson = PreferenceManager.getDefaultSharedPreferences(context).getString("reminder", "")
        if (reminderJson.isNotEmpty()){
            reminderList = Gson().fromJson(reminderJson, ReminderData.ReminderList::class.java)
        }
        var reminderIndex = -1
        // Matches on entry id against bottomButtonTarget, the same string that becomes the id when
        // a reminder is added below; the first match wins.
        for ((count, entry) in reminderList.items.withIndex()){
            if (entry.id == remoteContentItem.bottomButtonTarget){
                reminderIndex = count
                break
            }
        }
        // A found entry puts the button in remove mode, otherwise in add mode; each confirmed
        // action re-enters this method to relabel and rewire the button.
        if (reminderIndex != -1) {
            requireView().findViewById<Button>(R.id.buttonBottom).text = "Erinnerung entfernen"
            requireView().findViewById<Button>(R.id.buttonBottom).setOnClickListener {

                DecisionDialog(context!!, { which ->
                    if (which == DecisionDialog.RIGHT) {
                        val notificationUtils = NotificationUtils()
                        // The notification id is read through reminderIndex before removeAt.
                        // Swapping these two steps would cancel the wrong entry or go out of
                        // range.
                        notificationUtils.removeNotification(reminderList.items[reminderIndex].notificationId, this.activity!!)
                        reminderList.items.removeAt(reminderIndex)
                        val json = Gson().toJson(reminderList)
                        // The list is saved before the method re-enters, so the re-read sees the
                        // entry gone and switches to add mode.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("reminder", json).apply()
                        addRemoveReminder(remoteContentItem)
                    }
                })
                    .generate()
                    .setButtonRightName("Entfernen")
                    .setButtonLeftName("Abbrechen")
                    .setTitle("Erinnerung entfernen")
                    .setMessage("Das Event wird aus Ihrer Merkliste gelöscht und Sie bekommen keine Benachichtigung")
                    .show()
            }
        } else {
            requireView().findViewById<Button>(R.id.buttonBottom).text = "Erinnerung hinzufügen"

            // The timespan is read eagerly when add mode is set up, from a serialized map in the
            // app's private file "map_any.txt".
            val fis = context!!.openFileInput("map_any.txt")
            val ois = ObjectInputStream(fis)
            @Suppress("UNCHECKED_CAST")
            val map = ois.readObject() as Map<String, Any>
            ois.close()
            val reminder = map["RemindersList"] as Map<*, *>
            // TimespanForReminder is stored as a string number of minutes and is parsed only when
            // the user confirms.
            val reminderTimespan = reminder["TimespanForReminder"] as String


            requireView().findViewById<Button>(R.id.buttonBottom).setOnClickListener {

                DecisionDialog(context!!, { which ->
                    if (which == DecisionDialog.RIGHT) {
                        // New notification ids are one above the largest stored id: an empty list
                        // gives 1, ids 1 and 4 give 5.
                        var maxId = 0
                        for (entry in reminderList.items){
                            if (entry.notificationId > maxId){
                                maxId = entry.notificationId
                            }
                        }
                        val date = DateHelper.getDateFromString("yyyy-MM-dd'T'HH:mm:ss", remoteContentItem.bottomButtonTarget)
                        // The reminder fires the timespan before the event start: with "30" it is
                        // 30 × 60 × 1000 = 1,800,000 ms earlier.
                        val timePushNotification = date!!.time - reminderTimespan.toLong() * 60 * 1000
                        // The target string serves as the entry's id, which the lookup above
                        // matches, and the payload argument is stored with it.
                        reminderList.items.add(ReminderData.ReminderEntry(remoteContentItem.bottomButtonTarget, remoteContentItem.bottomButtonTarget, timePushNotification, remoteContentItem.title, arguments!!.getString("payload")!!, maxId + 1))
                        val json = Gson().toJson(reminderList)
                        // Preferences are written before the notification is scheduled, and the
                        // re-entry afterwards switches the button to remove mode.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("reminder", json).apply()

                        val notificationUtils = NotificationUtils()
                        notificationUtils.setNotification(timePushNotification, maxId + 1, this.activity!!, "Event beginnt in $reminderTimespan Minuten", remoteContentItem.title)
                        addRemoveReminder(remoteContentItem)
                    }
                })
                    .generate()
                    .setButtonRightName("Speichern")
                    .setButtonLeftName("Abbrechen")
                    .setTitle("Erinnerung hinzufügen")
                    .setMessage("Das Event wird gespeichert und Sie bekommen $reminderTimespan Minuten vor Beginn eine Benachichtigung")
                    .show()
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            // The listener is kept only while attached and is cleared again in onDetach.
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
        // Disposing the pending load stops its callbacks from touching the view after detach.
        disposable?.dispose()
    }

    /**
     * Does nothing when no listener is attached; otherwise forwards the action together with this
     * fragment's class.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    companion object {


        /**
         * Used for remote content: payload keys the preferences cache and is stored in new
         * reminders, url is handed to loadRemoteContent.
         */
        fun newInstance(payload: String, url: String): TextFragment {
            val fragment = TextFragment()
            val args = Bundle()
            args.putString("payload", payload)
            args.putString("url", url)
            fragment.arguments = args
            return fragment
        }

        // for custom call with just strings
        fun newInstance(content: String): TextFragment {
            val fragment = TextFragment()
            val args = Bundle()
            args.putString("content", content)
            fragment.arguments = args
            return fragment
        }
    }
}
