/*
 * Shows an RSS feed as a vertical list, taking the feed URL from the item passed in its arguments,
 * and reloads it on a swipe-to-refresh or a listener call. onViewCreated reads that item, wires
 * the refresh gesture, starts the first load and then fills an Attributes object with theme
 * colours and a placeholder drawable for the list adapter. loadRssFeed puts a loading fragment
 * into a holder layout, fetches the feed on an IO thread, and back on the main thread either hides
 * the holder and sets an RssAdapter or adds an error fragment. The one held Disposable is shared
 * by loadRssFeed, onDestroyView and onDetach.
 */
package framework.base.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.RssAdapter
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.helper.Attributes

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RssFragment : Fragment(), FragmentInteractionListener {
    /**
     * Theme values handed to every RssAdapter built in loadRssFeed.
     */
    private lateinit var mAttributes: Attributes
    /**
     * Set only in onViewCreated, so a refresh or fragmentInteraction before then fails on the
     * uninitialized lateinit.
     */
    private lateinit var mUrl: String
    private var disposable: Disposable? = null
    private var mListener: FragmentInteractionListener? = null

    /**
     * Built lazily on first use; only the proxy branch uses this one, while apiServiceCustom,
     * built without a base address argument, serves the direct branch.
     */
    val apiService: ApiService by lazy { ApiService.createRss(Constant.BASE_API) }
    val apiServiceCustom: ApiService by lazy { ApiService.createRss() }

    override fun appThemeChanger(theme: String) = TODO("not implemented")
    /**
     * Every action from the listener, whatever its action code or class, reloads the current feed.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) =
        loadRssFeed(mUrl)

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_rss, container, false)

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = requireContext()
        requireView().findViewById<RecyclerView>(R.id.recyclerViewRss).layoutManager =
            LinearLayoutManager(ctx, RecyclerView.VERTICAL, false)


        // The argument must exist and be a RemoteContentItem, as newInstance stores it; otherwise
        // the cast throws.
        val data = (arguments?.getSerializable("data") as Model.RemoteContentItem)
        mUrl = data.url
        // A pull reloads the same URL; the spinner is stopped again in showContentView or
        // showLoadingErrorView.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                loadRssFeed(mUrl)
            }
        // The load starts before mAttributes is assigned, but its results come through the
        // main-thread scheduler, so they run after this method has finished and the adapter sees
        // the filled attributes.
        loadRssFeed(mUrl)

        //theme
        mAttributes = Attributes()
        val configChainApp = ConfigChain(ctx).load(
                ConfigChain.APPTHEME)
        // Each read calls reset() on the same configChainApp before walking down the maps, so all
        // values come from the one loaded theme.
        val backgroundColor = configChainApp.reset().getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.RSSREADER).getColor(AppTheme.TABLECELLBACKGROUNDCOLOR)
        val textTitleColor = configChainApp.reset().getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.RSSREADER).getColor(AppTheme.TABLECELLTITLETEXTCOLOR)
        val textSubtitleColor = configChainApp.reset().getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.RSSREADER).getColor(AppTheme.TABLECELLSUBTITLETEXTCOLOR)
        val indicatorColor = configChainApp.reset().getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.RSSREADER).getColor(AppTheme.INDICATORCOLOR)
        // The placeholder image is read from the RSSCONNECTOR map, not RSSREADER like the colours
        // above.
        val thumbnailPlaceholderImage = configChainApp.reset().getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.RSSCONNECTOR).getDrawable(AppTheme.THUMBNAILPLACEHOLDERIMAGE)
            .mDrawable
        mAttributes.imageDrawable = thumbnailPlaceholderImage
        mAttributes.titleColor = textTitleColor
        mAttributes.textColor = textSubtitleColor
        mAttributes.indicatorColor = indicatorColor
        val viewsBackgroundImage = configChainApp.reset().getMap(AppTheme.THEMEASSETS)
                .getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString
        // The cell background colour goes on the root only when the theme names no background
        // image; otherwise the layout keeps its own background.
        if (viewsBackgroundImage.isEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot)
                    .setBackgroundColor(backgroundColor)
        }
    }

    @SuppressLint("CheckResult")
    fun loadRssFeed(url: String) {
        // Each call adds a new loading fragment to the holder, including on refresh.
        // showContentView hides the whole holder rather than removing these fragments, and the
        // loading and error views show it again.
        showLoadingView()
        // A refresh ends the request still running, so only the latest one is held and disposed.
        disposable?.dispose()

        // The own app builds load feeds through the realm proxy, all others directly
        when (requireContext().packageName) {
            "com.example.client", "com.example.client.debug" -> {
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
                // The realm comes from default shared preferences, with an empty string when none
                // was stored.
                disposable = apiService.rssProxy(sharedPref.getString("realm", "")!!, url)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { data ->
                                    showContentView()
                                    // Tapping an item opens DetailActivity with the item's link
                                    // under "data" and WebViewFragment's class under "fragment".
                                    requireView().findViewById<RecyclerView>(R.id.recyclerViewRss)
                                            .adapter = RssAdapter(data.items!!, mAttributes) {
                                        startActivity(
                                                Intent(
                                                        requireContext(),
                                                        DetailActivity::class.java
                                                )
                                                        .putExtra("data", it.link)
                                                        .putExtra(
                                                                "fragment", WebViewFragment::class.java
                                                        )
                                        )
                                    }
                                },
                                { showLoadingErrorView(Constant.RSS) }
                        )
            }
            else -> {
                // Same success and error handling as the proxy branch, but the URL is fetched
                // directly.
                disposable = apiServiceCustom.rssFeed(url)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { data ->
                                    showContentView()
                                    requireView().findViewById<RecyclerView>(R.id.recyclerViewRss)
                                            .adapter = RssAdapter(data.items!!, mAttributes) {
                                        startActivity(
                                                Intent(
                                                        requireContext(),
                                                        DetailActivity::class.java
                                                )
                                                        .putExtra("data", it.link)
                                                        .putExtra(
                                                                "fragment", WebViewFragment::class.java
                                                        )
                                        )
                                    }
                                },
                                { showLoadingErrorView(Constant.RSS) }
                        )
            }
        }
    }

    /**
     * Makes the holder visible and adds a new LoadingFragment over whatever it already holds; the
     * transaction commits asynchronously.
     */
    private fun showLoadingView() {
        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
                .add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
                .commit()
    }

    /**
     * Stops the refresh spinner, shows the holder again and adds an error fragment of the given
     * type on top.
     */
    private fun showLoadingErrorView(type: Int) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
                .add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(type))
                .commit()
    }

    /**
     * Stops the spinner and hides the whole holder, leaving the list underneath visible.
     */
    internal fun showContentView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.GONE
    }

    fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    /**
     * Passes the action with this fragment's class to the host; does nothing while detached.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    /**
     * The host activity must implement FragmentInteractionListener, or attaching throws.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)

        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The request's callbacks need the view, so it ends with the view; onViewCreated loads anew.
        disposable?.dispose()
    }

    /**
     * Drops the host reference and ends the current request when the fragment leaves its activity.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
        disposable!!.dispose()
    }

    /**
     * Outside code can read or replace the held request; the next loadRssFeed or lifecycle end
     * disposes whatever is held.
     */
    fun getDisposable(): Disposable? {
        return disposable
    }

    fun setDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    companion object {
        /**
         * Stores the item under "data", the key onViewCreated reads back.
         */
        fun newInstance(data: Model.RemoteContentItem): RssFragment {
            val args = Bundle()
            args.putSerializable("data", data)
            val fragment = RssFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
