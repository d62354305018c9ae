/*
 * Fetches a photo stream from a remote API and shows it as scrollable tabs, one tab per year. The
 * load starts when the view is created and again whenever fragmentInteraction is called.
 * loadFotoStream builds a JSON request from a serialized settings map and location preferences,
 * then keeps the Rx subscription in disposable. While the request runs, a loading child fragment
 * fills frameLayoutHolder. On success the response is cached in preferences, grouped by year and
 * passed to displayContent, which links the pager to the tab bar. The host must implement
 * FragmentInteractionListener, or onAttach throws.
 */
package framework.base.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.pageadapter.FotoStreamViewPageAdapter
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ObjectInputStream

import org.json.JSONArray
import org.json.JSONObject

class TabFotoStreamFragment : Fragment(), View.OnClickListener, FragmentInteractionListener {
    /**
     * Created on first use, which is the first loadFotoStream call, with Constant.BASE_API as its
     * base address.
     */
    val apiService: ApiService by lazy { ApiService.create(Constant.BASE_API) }
    private var remoteContent: Model.RemoteContent? = null

    /**
     * Holds only the latest request; both loadFotoStream and onDetach dispose it.
     */
    var disposable: Disposable? = null
    private lateinit var pagerAdapter: FotoStreamViewPageAdapter

    private var mListener: FragmentInteractionListener? = null

    private var mUrl: String? = null
    private var mPayload: String? = null

    companion object {
        fun newInstance() =
                TabFotoStreamFragment()
    }

    /**
     * Every action reloads the whole stream; both arguments are ignored.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadFotoStream()
    }

    override fun onClick(view: View?) {
        when(view!!.id) {

        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tab_fotostream, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadFotoStream()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun appThemeChanger(theme: String) {

    }

    /**
     * Needs an attached context, a non-null authorization key and the file map_any.txt. Exceptions
     * from opening the file, from the casts or from key!! leave this method directly and do not
     * reach the error callback below.
     */
    fun loadFotoStream() {
        showLoadingView()

        val preferences = PreferenceManager.getDefaultSharedPreferences(this.context)

        // The file must hold a serialized Map. It is read once and the stream is closed before the
        // request is built.
        val ois = ObjectInputStream(context!!.openFileInput("map_any.txt"))
        @Suppress("UNCHECKED_CAST")
        val data = ois.readObject() as Map<String, Any>
        ois.close()
        val key = Authorization(context!!).getKey()
        val json = JSONObject()
        json.put("favorites", JSONArray())
        json.put("friends", JSONArray())
        // Coordinates are sent as strings; "0.0" stands in for either one when it is missing from
        // preferences.
        json.put("lat", preferences.getString("latitude", "0.0"))
        json.put("lon", preferences.getString("longitude", "0.0"))
        json.put("locale", "de-DE")
        // The map must contain a "Camera" map whose "UploadSearchRadius" value is a String, or the
        // cast throws.
        val cameraMap = data["Camera"] as Map<*,*>
        val radius = cameraMap["UploadSearchRadius"] as String
        json.put("radius", radius)
        // The realm value is copied from the map as stored; JSONObject.put removes the key if the
        // value is null.
        json.put("realm", data["realm"])

        // Work runs on the io scheduler and results on the main thread, so the view calls in the
        // callbacks touch UI from the main thread. A reload drops the request still running.
        disposable?.dispose()
        disposable =
                apiService.getPhotoStream(key!!, json.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { response ->

                                    val gson = Gson()
                                    // Caches the whole response as JSON under fotostream_content,
                                    // with the time of receipt stored separately under
                                    // fotostream_timestamp.
                                    var streamJson = gson.toJson(response)
                                    preferences.edit().putString("fotostream_content", streamJson).apply()
                                    preferences.edit().putLong("fotostream_timestamp", System.currentTimeMillis()).apply()

                                    // one tab per year, holding the streams whose name contains that year
                                    val sections = arrayOf("2019", "2018", "2017")
                                    // Tabs follow the array order, with 2019 first. For example,
                                    // "Trip 2018" goes only into the 2018 tab. A name holding no
                                    // listed year appears in no tab, and a name holding both 2017
                                    // and 2018 appears in both.
                                    val fotoStreamList = Model.FotoStreamList()
                                    for (year in sections) {
                                        val fotoStream = Model.FotoStream()
                                        fotoStream.title = year
                                        for (stream in response.allAvailableStreams) {
                                            if (stream.streamName.contains(year)) {
                                                fotoStream.allAvailableStreams.add(stream)
                                            }
                                        }
                                        fotoStreamList.fotoStreamList.add(fotoStream)
                                    }

                                    showContentView()
                                    displayContent(fotoStreamList)
                                },
                                { error ->
                                    showLoadingErrorView(Constant.ERROR)
                                }

                        )
    }

    /**
     * Uses add rather than replace, so any fragments already in the holder stay beneath the new
     * one.
     */
    private fun showLoadingView() {
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        transaction.commit()
    }

    private fun showLoadingErrorView(type: Int) {
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(type))
        transaction.commit()
    }

    /**
     * Hiding the holder hides all of its child fragments together, without removing them, so the
     * pager beneath becomes visible.
     */
    private fun showContentView() {
        val frameLayoutHolder: FrameLayout = this.requireView().findViewById(R.id.frameLayoutHolder)
        frameLayoutHolder.visibility = View.GONE
    }

    fun displayContent(fotoStreamList: Model.FotoStreamList) {

        // A new adapter is built on every successful load and replaces the pager's previous one.
        pagerAdapter = FotoStreamViewPageAdapter(
                childFragmentManager,
                fotoStreamList.fotoStreamList
        )
        this.requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter

        this.requireView().findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_SCROLLABLE
        this.requireView().findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(Color.WHITE, Color.WHITE)
        this.requireView().findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(Color.WHITE)
        // setupWithViewPager rebuilds the tabs from the adapter's pages, so the tab labels come
        // from the adapter.
        this.requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(this.requireView().findViewById(R.id.viewPager))
        // The tab bar background comes from the "apptheme" config, under components, then
        // segmented control, then background color.
        val backgroundColor = ConfigChain(context!!).load("apptheme").reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL).getColor(AppTheme.BACKGROUNDCOLOR)
        this.requireView().findViewById<LinearLayout>(R.id.tabLayoutHolder).setBackgroundColor(backgroundColor)
    }

    /**
     * Passes the action and this class to the host. Nothing happens after detach, because
     * mListener is then null.
     */
    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, this.javaClass)
    }

    /**
     * Only a host that implements FragmentInteractionListener is accepted; any other context
     * throws a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
        // Disposing the current request stops its callbacks from touching the view after detach.
        disposable?.dispose()
    }
}
