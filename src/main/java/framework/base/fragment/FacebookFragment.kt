/*
 * Shows a Facebook page's posts in a pull-to-refresh list, built from a content item passed in the
 * fragment's arguments. onViewCreated reads that item, applyTheme builds the colors in an
 * Attributes object and sets the background, and loadContent reads an access token from a
 * serialized map in app-private storage. It then requests the page name and, only after that
 * arrives, the page feed through FacebookService, with work on an io thread and results on the
 * main thread. The posts are wrapped as FacebookCustom items and handed to FacebookAdapter with
 * the page name, avatar URL and attributes. A holder frame above the list shows loading or error
 * child fragments and is hidden once content arrives.
 */
package framework.base.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.AccessToken
import com.google.gson.Gson

import framework.base.ConfigChain
import framework.base.FotoViewDetailsActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.FacebookAdapter
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.rest.FacebookCustom
import framework.base.rest.FacebookModel
import framework.base.rest.FacebookService
import framework.base.rest.Model
import framework.base.setBackgroundColor
import framework.helper.Attributes

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ObjectInputStream

/**
 * A simple [Fragment] subclass.
 * Use the [FacebookFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class FacebookFragment : Fragment(), View.OnClickListener, FragmentInteractionListener {

    /**
     * Set in onAttach from the host context and cleared in onDetach; onButtonPressed forwards
     * actions to it, so it is null outside that window.
     */
    private var mListener: FragmentInteractionListener? = null

    /**
     * Matches the clicked view's id against the approve and decline buttons found in this
     * fragment's view; approve sends Constant.NEXT, decline sends Constant.CANCEL, and any other
     * id does nothing.
     */
    override fun onClick(p0: View?) {
        when {
            p0!!.id == view!!.findViewById<Button>(R.id.buttonApprove).id -> onButtonPressed(Constant.NEXT)

            p0.id == view!!.findViewById<Button>(R.id.buttonDecline).id -> onButtonPressed(
                Constant.CANCEL
            )
        }
    }

    companion object {

        /**
         * The item is stored under the key "data", the same key onViewCreated reads, so both must
         * change together.
         */
        fun newInstance(data: Model.RemoteContentItem): FacebookFragment {
            val fragment = FacebookFragment()
            val args = Bundle()
            args.putSerializable("data", data)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var accessToken: AccessToken
    private var test: Unit? = null
    private lateinit var mAttributes: Attributes
    /**
     * Holds the display name from the page-name response; the adapter shows it next to each post.
     */
    var pageName: String = ""
    /**
     * loadContent replaces both placeholders in place, so after the first call no placeholders
     * remain and later calls keep the URL built then.
     */
    private var pageAvatarUrl: String = "https://graph.facebook.com/{PAGENAME}/picture?access_token={ACCESSTOKEN}"
    private lateinit var mData: Model.RemoteContentItem

    /**
     * Created on first use, which is the first loadPageName call.
     */
    val facebookService: FacebookService by lazy {
        FacebookService.create()
    }

    /**
     * Holds only the most recent subscription, which loadPageName and loadPageFeed overwrite and
     * onDetach disposes.
     */
    var disposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before loadContent, which reads mData.account.
        mData = arguments?.getSerializable("data") as Model.RemoteContentItem

        // Runs before loadContent so that mAttributes is set before any feed result builds the
        // adapter.
        applyTheme()

        loadContent()
    }

    fun applyTheme() {
        // Each color is read by calling reset() and then walking COMPONENTS, then a section map,
        // then the key.
        val fusedTheme = ConfigChain(context!!).load(ConfigChain.APPTHEME)

        val textColor = fusedTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(
            AppTheme.TEXTCOLOR
        )

        val profileNameColor = fusedTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TWITTERCONNECTOR).getColor(
            AppTheme.TWEETPROFILENAMECOLOR
        )

        val profileAccountColor =
            fusedTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TWITTERCONNECTOR).getColor(
                AppTheme.TWEETPROFILEACCOUNTCOLOR
            )

        val highlightColor = fusedTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TWITTERCONNECTOR).getColor(
            AppTheme.HIGHLIGHTCOLOR
        )

        val tweetColor = fusedTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TWITTERCONNECTOR).getColor(
            AppTheme.TWEETCOLOR
        )

        mAttributes = Attributes()

        mAttributes.textColor = tweetColor
        mAttributes.profileAccountColor = profileAccountColor
        mAttributes.profileNameColor = profileNameColor
        mAttributes.highlightColor = highlightColor

        val imageUrl = fusedTheme.reset().getMap(AppTheme.THEMEASSETS).getString(
            AppTheme.VIEWSBACKGROUNDIMAGE
        )

        // The content-hub background color is applied only when no background image URL is
        // configured; otherwise the root background is left as it is.
        if (imageUrl.mString.isEmpty()) {
            view!!.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(

                fusedTheme.reset().getMap(AppTheme.COMPONENTS) .getMap(
                    AppTheme.CONTENTHUB
                ).getColor(
                    AppTheme.BACKGROUNDCOLOR
                )
            )
        }
    }

    private lateinit var mMap: Map<String, Any>

    @SuppressLint("WrongConstant")
    fun loadContent() {

        showLoadingView()

        // Expects a map holding a "Facebook" map with an "AccessToken" string. The file is read
        // again on every call, and a missing file or a failed cast throws out of this method
        // uncaught.
        val stream = ObjectInputStream(context!!.openFileInput("map_any.txt"))
        mMap = stream.readObject() as Map<String, Any>
        stream.close()

        // This local is the account used in the avatar URL and the requests; it shadows the
        // pageName property, which holds the display name.
        val pageName = mData.account

        val facebook = mMap["Facebook"] as Map<String, Any>

        val accessToken = facebook["AccessToken"] as String

        pageAvatarUrl = pageAvatarUrl.replace("{PAGENAME}", pageName).replace("{ACCESSTOKEN}", accessToken)

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerViewSocial)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // A refresh repeats both requests with the account and token captured by this call.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            loadPageName(pageName, accessToken)
        }

        loadPageName(pageName, accessToken)
    }

    fun loadPageName(account: String, accessToken: String) {
        // The feed request is made only after the page name arrives, because the adapter shows
        // this.pageName next to each post. Only the latest subscription is kept in disposable, so
        // starting the feed request replaces the name request's handle, and a refresh first ends
        // the request still running.
        disposable?.dispose()
        disposable = facebookService.getPageName(account, accessToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: FacebookModel.FacebookName ->

                this.pageName = result.name

                loadPageFeed(account, accessToken)
            }, {

                showLoadingErrorView()
            })
    }

    fun loadPageFeed(account: String, accessToken: String) {
        // Does not dispose first; it only replaces the page-name request's handle, which has
        // already finished by the time this runs.
        disposable = facebookService.getPageFeed(account, accessToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: FacebookModel.FacebookStream ->

                val list = arrayListOf<FacebookCustom>()

                result.data.forEach {

                    val custom = FacebookCustom(it)

                    // TYPE is set only for posts with exactly one attachment. For example, one
                    // attachment with 3 subattachments gives TYPE 3, and one attachment without
                    // subattachments gives TYPE 1. Posts with zero or several attachments keep the
                    // default TYPE of FacebookCustom.
                    if (it.attachments.data.size == 1) {
                        if (it.attachments.data[0].subattachments != null) {
                            custom.TYPE = it.attachments.data[0].subattachments.data.size
                        } else {
                            custom.TYPE = (it.attachments.data.size)
                        }
                    }

                    list.add(custom)
                }

                // A new adapter replaces the old one on every successful load, including
                // refreshes.
                view!!.findViewById<RecyclerView>(R.id.recyclerViewSocial).adapter =
                    FacebookAdapter(list, this.pageName, pageAvatarUrl, mAttributes,
                        { facebookItem: FacebookModel.FacebookItem, size: Int, position: Int ->
                            // Opens the photo details screen for the tapped item
                            startActivity(
                                Intent(context, FotoViewDetailsActivity::class.java)
                                    .putExtra("data", Gson().toJson(facebookItem))
                                    .putExtra("size", size)
                                    .putExtra("position", position)
                                    .putExtra("type", ImageFragment.FACEBOOK)
                            )
                        })

                // Hides the holder and stops the refresh spinner.
                showContentView()

            }, {

                showLoadingErrorView()
            })
    }

    /**
     * Each call adds a new child fragment to the holder without removing earlier ones; the holder,
     * hidden once content is shown, is shown again.
     */
    private fun showLoadingView() {
        view!!.findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.VISIBLE
        val ft = childFragmentManager.beginTransaction()
        ft.add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        ft.commit()
    }

    /**
     * Stops the refresh spinner and shows the holder with an error fragment tagged
     * Constant.FACEBOOK, added on top of any child fragments already there.
     */
    private fun showLoadingErrorView() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        view!!.findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.VISIBLE

        val ft = childFragmentManager.beginTransaction()
        ft.add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(Constant.FACEBOOK))
        ft.commit()
    }

    internal fun showContentView() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        view!!.findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.GONE
    }

    /**
     * Both the action and the class are ignored, so any interaction reloads everything: the stored
     * map, the avatar URL and both requests.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {

        loadContent()
    }

    override fun appThemeChanger(theme: String) {}

    /**
     * Does nothing if no listener is attached.
     */
    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, this.javaClass)
    }

    /**
     * The host activity must implement FragmentInteractionListener; otherwise attaching throws a
     * RuntimeException.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Disposing the latest subscription stops its callbacks, which would otherwise touch the view
     * after the fragment detaches.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
        disposable!!.dispose()
    }
}
