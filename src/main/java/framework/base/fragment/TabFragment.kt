/*
 * Shows a tab bar over a pager of remote content items and themes both from the first item's
 * theme. When the view is created, the items come from a Gson JSON string cached in default shared
 * preferences under "<payload>_content"; if there is none, they are fetched over the network.
 * displayContent then fills the pager, tells the host activity which theme to apply and reads
 * colours and a background from ConfigChain. The host activity must implement
 * FragmentInteractionListener, and the network subscription lives only as long as the view.
 */
package framework.base.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

import framework.base.Config
import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.MainActivity
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.pageadapter.ViewPageAdapter
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.setBackgroundColor as setThemeBackgroundColor
import framework.base.setBackgroundImage
import framework.helper.dpToPx
import framework.helper.toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * A simple [Fragment] subclass.
 * Use the [TabFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class TabFragment : Fragment(), View.OnClickListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach; theme changes and button actions go
     * through it.
     */
    private var mListener: FragmentInteractionListener? = null
    var disposable: Disposable? = null
    /**
     * Created on first use from Constant.BASE_DOWNLOAD; used only for URLs with the download and
     * realm placeholders.
     */
    val downloadService: ApiService by lazy {
        ApiService.create(Constant.BASE_DOWNLOAD)
    }
    /**
     * Created on first use; used for every other content URL.
     */
    val customService: ApiService by lazy {
        ApiService.createApiService()
    }

    /**
     * Set from the "payload" argument; it keys the preference cache and is passed to the page
     * adapter.
     */
    private lateinit var mPayload: String
    private lateinit var mUrl: String
    private var remoteContent: Model.RemoteContent? = null
    private lateinit var pagerAdapter: ViewPageAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_tab, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both arguments come from newInstance, so a fragment built another way fails here.
        mPayload = arguments?.get("payload") as String
        mUrl = arguments!!.get("url") as String

        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // A cached copy of the content skips the network.
        val saved = prefs.getString("${mPayload}_content", null)
        if (saved != null) {
            val content = Gson().fromJson(saved, Model.RemoteContent::class.java)
            val data = content.items
            displayContent(data)
        } else loadRemoteContent(mUrl)
    }

    override fun onResume() {
        super.onResume()

    }


    companion object {
        /**
         * The only place the "payload" and "url" arguments are set, which onViewCreated reads
         * back.
         */
        fun newInstance(payload: String, url: String): TabFragment {
            val args = Bundle()
            args.putString("payload", payload)
            args.putString("url", url)
            val fragment = TabFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Needs at least one item, because the first item's theme drives the tab bar, the colours and
     * the background.
     */
    fun displayContent(remoteContentItems: List<Model.RemoteContentItem>) {
        pagerAdapter = ViewPageAdapter(childFragmentManager, remoteContentItems, mPayload, mUrl)
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = pagerAdapter
        val item = remoteContentItems[0]

        if (mListener != null) {
            // A blank theme on the first item switches to "apptheme" only when the host is
            // MainActivity. It is then stored as "" so that ConfigChain.load below gets an empty
            // string rather than null.
            if (!item.theme.isNullOrEmpty()) {
                mListener?.appThemeChanger(item.theme)
            } else {
                val simpleName = activity?.javaClass?.simpleName
                if (simpleName == MainActivity::class.java.simpleName) {
                    mListener?.appThemeChanger("apptheme")
                }
                item.theme = ""
            }
        }

        requireView().findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int, positionOffset: Float, positionOffsetPixels: Int
                ) {
                }

                // Each selected page pushes its own theme to the host, with null turned into "".
                override fun onPageSelected(position: Int) {
                    val selectedItem = remoteContentItems[position]
                    if (mListener != null) {
                        if (selectedItem.theme.isNullOrEmpty()) selectedItem.theme = ""
                        mListener?.appThemeChanger(selectedItem.theme)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })

        // Each colour lookup calls reset() before it walks COMPONENTS and then SEGMENTEDCONTROL.
        val config = ConfigChain(context!!).load(item.theme)
        val fontColor = config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL)
            .getColor(AppTheme.FOREGROUNDCOLOR)
        val indicatorColor = (config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL)
            .getColor(AppTheme.BORDERCOLOR))
        val bgColor = (config.reset().getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.SEGMENTEDCONTROL)
            .getColor(AppTheme.BACKGROUNDCOLOR))
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        // The same colour goes to selected and unselected tabs, so the tabs differ only by the
        // indicator.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(fontColor, fontColor)
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .setSelectedTabIndicatorColor(indicatorColor)
        // Titles and tab count come from pagerAdapter, which the pager was given above.
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        val backgroundImageName = config.reset().getMap(AppTheme.THEMEASSETS)
            .getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString
        requireView().findViewById<FrameLayout>(R.id.frameLayoutRoot).setThemeBackgroundColor(bgColor)
        // An empty image name leaves just the background colour. Any other name loads the drawable
        // resource named "background".
        if (backgroundImageName.isEmpty()) {
            val layout = requireView().findViewById<FrameLayout>(R.id.frameLayoutRoot)
            layout.setThemeBackgroundColor(bgColor)
        } else {
            val resID = resources.getIdentifier("background",
                "drawable", context!!.packageName)
            val imageView = requireView().findViewById<ImageView>(R.id.imageViewBackground)
            val backgroundDrawable = ResourcesCompat.getDrawable(resources, resID, null)
            imageView.setBackgroundImage(backgroundDrawable!!)
        }
        // One unlabelled item needs no tab bar.
        if (remoteContentItems.size == 1) {
            val label = remoteContentItems[0].label
            if (label.isNullOrEmpty()) requireView().findViewById<TabLayout>(R.id.tabLayout).visibility =
                View.GONE
        }
        val gradient = config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR)
            .getColor(AppTheme.OVERLAYUNDERBARTINTCOLOR)
        // When the navigation bar's overlay tint isn't white, the root drops its clipping so
        // children can draw into the padding area. It also gets 14dp of top padding, but only when
        // there are tabs.
        if (gradient != Color.WHITE) {
            if (remoteContentItems.size > 1) requireView().findViewById<FrameLayout>(R.id.frameLayoutRoot)
                .setPadding(0, dpToPx(14), 0, 0)
            requireView().findViewById<FrameLayout>(R.id.frameLayoutRoot).clipChildren = false
            requireView().findViewById<FrameLayout>(R.id.frameLayoutRoot).clipToPadding = false
        }
    }

    override fun onClick(v: View?) {
        val i = v!!.id
        when (i) { }
    }

    /**
     * Placeholder URLs are split around their slashes, and the realm comes from stored Config. For
     * example "{DownloadBase}/{realm}/a/b/file.json" gives endPoint "file.json". Dropping the last
     * segment leaves "{DownloadBase}/{realm}/a/b". Two substringAfter("/") calls then strip the
     * placeholders, giving path "a/b". Both placeholder checks ignore case.
     */
    fun loadRemoteContent(url: String) {
        if (url.contains("{DownloadBase}",true) && url.contains("{realm}",true)){
            val endPoint: String = url.substringAfterLast("/")
            val config = Config(context!!, Config.STORAGE)
            config.load()
            val realm = config.getString("realm")
            val path = url.substringBeforeLast("/").substringAfter("/").substringAfter("/")

            // Results are delivered on the main thread because displayContent touches views; the
            // disposable is kept in the public property and disposed with the view.
            disposable = downloadService.remoteContent(realm,path, endPoint)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        val data = result.items
                        displayContent(data)
                    },
                    { error ->
                        Log.d("tab_remotecontent", error.message.toString())
                        context!!.toast(error.message.toString())
                    }
                )

        }else{
                // Any URL without both placeholders is sent as it stands.
                disposable = customService.remoteContentCustom(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { result ->
                            val data = result.items
                            displayContent(data)
                        },
                        { error ->
                            Log.d("tab_remotecontent", error.message.toString())
                            context!!.toast(error.message.toString())
                        }
                    )
        }

    }

    /**
     * Forwards the action to the host along with this fragment's class.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener?.fragmentInteraction(action, javaClass)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Rejects any host that doesn't implement the listener, so mListener is non-null from here
        // until onDetach.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The load's callbacks need the view; onViewCreated loads again for a new one.
        disposable?.dispose()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
}
