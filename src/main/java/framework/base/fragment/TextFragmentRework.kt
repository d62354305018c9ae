/*
 * Shows one content item as styled text. A loading child fragment is shown first. The item comes
 * from preferences if cached there, otherwise from the network, and a login check based on its
 * visibility decides whether it is shown. The content layout is then inflated into the holder.
 * Theme colors, an optional header image with a tap action, and an optional bottom button are
 * applied to it. That button either opens the login screen or adds and removes a reminder.
 * Reminders are kept as a JSON list in preferences, and each one has a scheduled notification.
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

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import framework.base.ConfigChain
import framework.base.Config
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.VideoFullScreenActivity
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.model.ReminderData
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.setBackgroundColor
import framework.base.setBackgroundImage
import framework.base.setTextColor
import framework.base.dialog.DecisionDialog
import framework.base.util.ImageTransformation
import framework.helper.DateHelper
import framework.helper.NotificationUtils
import framework.helper.PseudoMarkDown
import framework.helper.replaceUrl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ObjectInputStream

/**
 * The host activity must implement FragmentInteractionListener, because onAttach throws otherwise.
 */
class TextFragmentRework:Fragment(), View.OnClickListener {
    private var mListener: FragmentInteractionListener? = null
    /**
     * Holds only the most recent request subscription, since each loadRemoteContent call
     * overwrites it. onDetach disposes it so a late result is not delivered after the fragment is
     * detached.
     */
    var disposable: Disposable? = null

    companion object{
        /**
         * The payload is the key prefix for cached content, and the addRemoveReminder save path
         * reads it back. The url is fetched only when nothing is cached.
         */
        fun newInstance(payload:String, url:String) =
                TextFragmentRework().apply {
                    arguments = Bundle().apply {
                        putString("payload", payload)
                        putString("url", url)
                    }
                }

        /**
         * Content passed this way goes straight to displayContent. The cache, the network and the
         * visibility check in loginChecker are all skipped.
         */
        fun newInstance(content: String) =
                TextFragmentRework().apply {
                    arguments = Bundle().apply {
                        putString("content", content)
                    }
                }
    }

    //Service for Download and custom APIs
    val downloadService: ApiService by lazy {
        // Lazy, so each service is created on first use only. This one serves URLs that contain
        // both template placeholders.
        ApiService.create(Constant.BASE_DOWNLOAD)
    }
    val customService: ApiService by lazy {
        ApiService.createApiService()
    }


    /**
     * Only the empty holder is inflated here. Loading, error and content views are all placed into
     * frameLayoutHolder later.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_holder, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shown before any data source is tried. showContentView removes it, but the error and
        // login views are added without removing it.
        showLoadingView()

        // newInstance(content) hands over just the text.
        if (arguments!!.containsKey("content")) return displayContent(Model.RemoteContentItem(content = arguments!!.getString("content")!!))
        // Without "content", both "payload" and "url" must be present, because a missing value
        // makes the String cast throw.
        val payload = arguments!!.get("payload") as String
        val url = arguments!!.get("url") as String

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

        // Content cached in preferences under the payload plus "_content", as the prefetch writes
        // it, wins over the network.
        // Only the first item of the cached list is used. The URL is fetched only when no cached
        // entry exists.
        sharedPref.getString(payload + "_content", null)?.let{
            // The cached JSON must hold at least one item, because get(0) throws on an empty list.
            loginChecker(Gson().fromJson(it, Model.RemoteContent::class.java).items.get(0))
        }?:run {
            loadRemoteContent(url)
        }

    }

    /**
     * Each show method adds rather than replaces, so any child already in the holder stays there.
     */
    private fun showLoadingView(){
        childFragmentManager.beginTransaction().apply {
            add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
            commit()
        }
    }

    private fun showLoadingErrorView(){
        childFragmentManager.beginTransaction().apply {
            add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(Constant.WEBVIEW))
            commit()
        }
    }

    private fun showLoginErrorView(){
        childFragmentManager.beginTransaction().apply {
            add(R.id.frameLayoutHolder, LoginErrorFragment.newInstance())
            commit()
        }
    }

    /**
     * The layout is inflated into the holder, and the loading fragment added there is removed,
     * also when its add is still pending.
     */
    private fun showContentView(){
        childFragmentManager.executePendingTransactions()
        // Any child fragment found in the holder is removed before the text layout goes in.
        childFragmentManager.findFragmentById(R.id.frameLayoutHolder)?.let { childFragmentManager.beginTransaction().remove(it).commit() }

        val inflater = LayoutInflater.from(context)
        val container = requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder)

        // With a non-null root, inflate attaches fragment_text directly into the holder.
        inflater.inflate(R.layout.fragment_text, container)
    }

    /**
     * Requires fragment_text to be inflated already, because it looks up textViewText,
     * relativeLayoutRoot and imageViewBackground in the view.
     */
    fun applyTheme() {
        // Each lookup below calls reset() before walking COMPONENTS then CONTENTHUB on this loaded
        // theme config.
        val config = ConfigChain(context!!).load(ConfigChain.APPTHEME)

        //Text
        val textColor = config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.TEXTCOLOR)
        setTextColor(requireView().findViewById(R.id.textViewText), textColor)

        //Background
        val backGroundColor = config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.BACKGROUNDCOLOR)
        setBackgroundColor(requireView().findViewById(R.id.relativeLayoutRoot), backGroundColor)
        val backGroundImage = config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getDrawable(AppTheme.BACKGROUNDIMAGE).mDrawable
        // The background color is always applied, but the background image only when the theme
        // supplies a drawable.
        backGroundImage?.let {
            setBackgroundImage(requireView().findViewById(R.id.imageViewBackground), it)
        }



    }

    /**
     * Three outcomes are possible. A null or blank visibility displays the item. "IsLoggedIn:TRUE"
     * displays it only when a non-empty username is stored. Any other non-blank value, such as
     * "IsLoggedIn:FALSE", always shows the login error view.
     */
    fun loginChecker(remoteContentItem: Model.RemoteContentItem){
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val visibility = remoteContentItem.visibility
        if (!visibility.isNullOrBlank()) {
            if (visibility == "IsLoggedIn:TRUE") {
                // A stored username that is missing or empty counts as logged out.
                sharedPref.getString("username", "")!!.let {
                    if (it.isNotEmpty()) {
                        //Authenticated
                        displayContent(remoteContentItem)
                        return
                    }
                }
                //Authentication required
                showLoginErrorView()
            } else {
                //show Login
                showLoginErrorView()
            }
        } else {
            displayContent(remoteContentItem)
        }
    }


    /**
     * The order matters here. showContentView must run first, because every findViewById below
     * needs the inflated fragment_text.
     */
    fun displayContent(remoteContentItem: Model.RemoteContentItem){
        showContentView()

        applyTheme()

        // The highlight color comes from the DEFAULT section rather than CONTENTHUB, and is handed
        // to the markdown styler with the text.
        val themeColor: Int = ConfigChain(context!!).load(ConfigChain.APPTHEME).reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.DEFAULT).getColor(AppTheme.HIGHLIGHTCOLOR)
        PseudoMarkDown.style_psudomarkdown_TextView(
                remoteContentItem.content,
                requireView().findViewById<TextView>(R.id.textViewText),
                themeColor)


        // post queues this block on the view's message queue, so it runs after the current layout
        // work.
        requireView().findViewById<ImageView>(R.id.imageViewTextHead).post {
            // The header image is made visible only when the item has a non-empty image.
            if(remoteContentItem.image.isNotEmpty()){
                requireView().findViewById<ImageView>(R.id.imageViewTextHead).visibility = View.VISIBLE
                // The stored realm is passed to replaceUrl together with the image address to
                // build the URL that Picasso loads.
                val realm = PreferenceManager.getDefaultSharedPreferences(context).getString("realm", "")!!
                Picasso.get().load(replaceUrl(realm, remoteContentItem.image))
                        .transform(ImageTransformation.getTransformation(requireView().findViewById<ImageView>(R.id.imageViewTextHead)))
                        .into(requireView().findViewById<ImageView>(R.id.imageViewTextHead), object : Callback {
                            override fun onSuccess() {

                            }

                            override fun onError(e: Exception) {

                            }
                        })



                val imageTapTarget = remoteContentItem.imageTapTarget
                // A tap listener is attached only when a tap target exists.
                if(!imageTapTarget.isNullOrBlank()){

                    val imageTapAction = remoteContentItem.imageTapAction
                    // A null or empty action becomes "", so toUpperCase cannot fail and "" falls
                    // into the WebView branch. For example, null gives "" and opens the WebView,
                    // "videoplayer" gives "VIDEOPLAYER" and opens the video player, and any other
                    // value does nothing on tap.
                    if(imageTapAction.isNullOrEmpty()){
                        remoteContentItem.imageTapAction = ""
                    }

                    requireView().findViewById<ImageView>(R.id.imageViewTextHead).setOnClickListener{
                        when (remoteContentItem.imageTapAction.toUpperCase()) {
                            "", "WebView".toUpperCase() -> {
                                startActivity(
                                        Intent(context, DetailActivity::class.java).apply {
                                            putExtra("data", remoteContentItem.imageTapTarget)
                                            // The fragment class is passed as an extra for
                                            // DetailActivity to host, with the tap target as its
                                            // data.
                                            putExtra("fragment", WebViewFragment::class.java)
                                        })
                            }
                            "VideoPlayer".toUpperCase() -> {
                                startActivity(
                                        Intent(context, VideoFullScreenActivity::class.java)
                                                .apply { putExtra("url", remoteContentItem.imageTapTarget) }
                                )
                            }
                        }

                    }
                }
            }

        }


        // The button shows whenever bottomButton is non-blank. An unknown behaviour value leaves
        // it visible with no click listener set here.
        if(!remoteContentItem.bottomButton.isNullOrBlank()) {
            requireView().findViewById<Button>(R.id.buttonBottom).visibility = View.VISIBLE

            val buttonBehaviour = remoteContentItem.bottomButtonBehaviour
            when (buttonBehaviour) {
                //Add/Remove Reminder with Confirmation
                "AddRemoveReminderWithConfirmation" -> {
                    // addRemoveReminder sets both the button label and its click handler.
                    addRemoveReminder(remoteContentItem)

                }
                "LoginLogout" -> {
                    // The same LoginFragment screen opens whether the user is logged in or not.
                    // Only the label differs.
                    requireView().findViewById<Button>(R.id.buttonBottom).setOnClickListener{
                        startActivity(
                                Intent(context, DetailActivity::class.java).apply {
                                    putExtra("data", "")
                                    putExtra("fragment", LoginFragment::class.java)
                                })
                    }

                    val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
                    val username = sharedPref.getString("username", "")!!
                    // A non-empty stored username selects the logout label, otherwise the login
                    // label is used.
                    requireView().findViewById<Button>(R.id.buttonBottom).text = if(username.isNotEmpty()) "Ausloggen" else "Einloggen"

                }
            }
        }else{
            requireView().findViewById<Button>(R.id.buttonBottom).visibility = View.GONE
        }
    }

    fun loadRemoteContent(url: String){
        // A templated URL is split into path segments instead of being requested as is. For
        // example, "{DownloadBase}/{realm}/abc/page" gives file name "page". For the path,
        // substringBeforeLast("/") gives "{DownloadBase}/{realm}/abc", and the two
        // substringAfter("/") calls reduce that to "abc". The realm comes from stored config, not
        // from the URL.
        if(url.contains("{DownloadBase}") && url.contains("{realm}")){

            val fileName = url.substringAfterLast("/")
            // The realm is read from the STORAGE config after load(), not from the URL.
            val realm = Config(this@TextFragmentRework.context!!, Config.STORAGE).apply {
                load()
            }.getString("realm")

            val path = url.substringBeforeLast("/").substringAfter("/").substringAfter("/")

            // Work runs on the io scheduler and results arrive on the main thread, because
            // loginChecker goes on to touch views.
            downloadService.remoteContent(realm, path, fileName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        val items = result.items.get(0)
                        // Only the first returned item is used, and it passes the login check, the
                        // same as on the cached path.
                        loginChecker(items)
                    }, { error ->
                        showLoadingErrorView()
                    }).let {
                        // Both success and error go through callbacks. Any failure, including an
                        // empty items list, shows the loading error view.
                        disposable = it
                    }
        }else{
            // A URL without both placeholders is requested unchanged through the custom service.
            customService.remoteContentCustom(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        val items = result.items.get(0)
                        loginChecker(items)
                    }, { error ->
                        showLoadingErrorView()
                    }).let {
                        disposable = it
                    }
        }


    }



    /**
     * Sets the bottom button to match whether a reminder exists for this item. A reminder matches
     * when its id equals bottomButtonTarget. After each confirmed change the method calls itself,
     * so it re-reads preferences and flips the button to the opposite state.
     */
    private fun addRemoveReminder(item: Model.RemoteContentItem){
        //Check if Reminder is Set
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

        var json = sharedPref.getString("reminder", "")!!
        // No stored JSON yields a new empty list.
        var reminderList: ReminderData.ReminderList = if(json.isNotEmpty()) Gson().fromJson(json, ReminderData.ReminderList::class.java) else ReminderData.ReminderList(ArrayList())

        val index = reminderList.items.indexOfFirst{
            it.id == item.bottomButtonTarget
        }
        // The index is captured when the listener is created. The recursive call after a change
        // rebinds the listener with a fresh index.
        if(index != -1){
            requireView().findViewById<Button>(R.id.buttonBottom).text = "Erinnerung entfernen"
            requireView().findViewById<Button>(R.id.buttonBottom).setOnClickListener {
                DecisionDialog(context!!
                ) {
                    if (it == DecisionDialog.RIGHT) {
                        //Delete Reminder

                        NotificationUtils().removeNotification(reminderList.items[index].notificationId, activity!!)
                        // The notification is cancelled by its stored notificationId before the
                        // entry is dropped, because after removal that id is no longer available.
                        reminderList.items.removeAt(index)
                        json = Gson().toJson(reminderList)
                        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("reminder", json).apply()
                        addRemoveReminder(item)
                    }
                }.generate().setButtonRightName("Entfernen").setButtonLeftName("Abbrechen")
                        .setTitle("Erinnerung entfernen").setMessage("Das Event wird aus Ihrer Merkliste gelöscht und Sie bekommen keine Benachichtigung")
                        .show()
            }
        }else{
            requireView().findViewById<Button>(R.id.buttonBottom).text = "Erinnerung hinzufügen"
            // The reminder lead time is read from a serialized Map in the internal file
            // "map_any.txt", under RemindersList then TimespanForReminder, as a string of minutes.
            // It is read when the add state is set up, before any click, so a missing file or key
            // throws at that point.
            val inputStream = context!!.openFileInput("map_any.txt")
            val objectInputStream = ObjectInputStream(inputStream)
            val config: Map<String, Any> = objectInputStream.readObject() as Map<String, Any>
            objectInputStream.close()
            val timespanForReminder = (config["RemindersList"] as Map<String, Any>)["TimespanForReminder"] as String
            requireView().findViewById<Button>(R.id.buttonBottom).setOnClickListener {
                DecisionDialog(context!!
                ) {
                    if (it == DecisionDialog.RIGHT) {

                        //Save Reminder
                        var biggestId = 0
                        reminderList.items.forEach {
                            if (it.notificationId > biggestId) {
                                biggestId = it.notificationId
                            }
                        }

                        // bottomButtonTarget serves as both the reminder id and the event time, so
                        // it must parse with this pattern or the !! below throws.
                        val date = DateHelper.getDateFromString("yyyy-MM-dd'T'HH:mm:ss", item.bottomButtonTarget)

                        // The lead time is converted from minutes to milliseconds and subtracted
                        // from the event time. For example, "30" gives 30*60*1000 = 1,800,000 ms
                        // before the event.
                        val reminderTimestamp = date!!.time - (timespanForReminder.toLong() * 60 * 1000)
                        reminderList.items.add(ReminderData.ReminderEntry(
                                item.bottomButtonTarget,
                                item.bottomButtonTarget,
                                reminderTimestamp,
                                item.title,
                                arguments!!.getString("payload")!!,
                                biggestId + 1))
                        json = Gson().toJson(reminderList)
                        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("reminder", json).apply()

                        // The notification uses the same id as the stored entry, so the remove
                        // path can cancel it.
                        NotificationUtils().setNotification(
                                reminderTimestamp,
                                biggestId + 1,
                                activity!!,
                                "Event beginnt in $timespanForReminder Minuten",
                                item.title)
                        addRemoveReminder(item)
                    }
                }.generate().setButtonRightName("Speichern").setButtonLeftName("Abbrechen")
                        .setTitle("Erinnerung hinzufügen").setMessage("Das Event wird gespeichert und Sie bekommen $timespanForReminder Minuten vor Beginn eine Benachichtigung")
                        .show()
            }
        }

    }


    /**
     * Forwards the action and this fragment's class to the host. Nothing happens while no listener
     * is attached.
     */
    fun onButtonPressed(action: Int){
        mListener?.fragmentInteraction(
                action,
                this::class.java
        )

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString()
                    + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Clears the host reference and disposes the pending request, so no callback reaches this
     * fragment after detach.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
        disposable?.dispose()
    }

    override fun onClick(v: View?) {

    }
}
