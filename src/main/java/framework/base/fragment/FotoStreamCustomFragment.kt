/*
 * Shows photo streams in a RecyclerView, either from a FotoStream passed in the arguments or from
 * a server request that a pull-to-refresh starts. onViewCreated reads theme colours and the
 * background, builds the Attributes given to the adapter, and wires the refresh listener.
 * loadFotoStream sends location and config values to the API, caches the reply in shared
 * preferences and hands it to showStream. showStream keeps only streams that have images and
 * either shows an error overlay or installs an adapter whose clicks open a detail screen. Loading
 * and error screens are child fragments added to frameLayoutHolder, which showContentView hides.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson

import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.FotoStreamDetailsActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.setBackgroundImage
import framework.base.adapter.FotoStreamAdapter
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import framework.helper.Attributes

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers


import org.json.JSONArray
import org.json.JSONObject

import framework.base.R as AppR

class FotoStreamCustomFragment: Fragment(), View.OnClickListener, FragmentInteractionListener {

    companion object {
        /**
         * The stream goes in under "fotoStream", the key that onViewCreated and loadFotoStream
         * read back.
         */
        fun newInstance(fotoStream: Model.FotoStream): FotoStreamCustomFragment {
            val fragment = FotoStreamCustomFragment()
            val bundle   = Bundle()
            bundle.putSerializable("fotoStream", fotoStream)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in onViewCreated, and read there only for the ratings switch.
     */
    private lateinit var mAppConfig: ConfigChain
    /**
     * Must be built before showStream runs, because every adapter gets this object.
     */
    private lateinit var mAttributes: Attributes

    private var mListener: FragmentInteractionListener? = null

    /**
     * Created on the first loadFotoStream call, so a fragment that is never refreshed builds no
     * ApiService.
     */
    val apiService: ApiService by lazy {
        ApiService.create(Constant.BASE_API)
    }

    /**
     * Holds the subscription of the latest request, and each loadFotoStream call overwrites it.
     */
    var disposable: Disposable? = null

    lateinit var mMap : Map<String, Any>

    /** Implementations of android-lifecycle methods */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? { return inflater.inflate(R.layout.fragment_photo_stream, container, false) }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The value is left untyped here, and the check at the end of this method decides whether
        // it is shown.
        val fotoStream = arguments?.get("fotoStream")

        mAppConfig = ConfigChain(context!!).load(ConfigChain.APPCONFIG)

        val dividerItemDecoration = DividerItemDecoration(context!!, LinearLayout.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.divider)!!)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewPhotoStream).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPhotoStream).addItemDecoration(dividerItemDecoration)

        // Every lookup calls reset() before getMap. For example, the cell colours come from the
        // CELL map under STREAMSLIST under COMPONENTS, and the background colour comes from
        // STREAMSLIST itself.
        val theme           = ConfigChain(context!!).load(ConfigChain.APPTHEME)
        val mTitleColor     = theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.STREAMSLIST).getMap(AppTheme.CELL).getColor(AppTheme.HEADLINECOLOR)
        val mTextColor      = theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.STREAMSLIST).getMap(AppTheme.CELL).getColor(AppTheme.TEXTCOLOR)
        val mBackgroundColor= theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.STREAMSLIST).getColor(AppTheme.BACKGROUNDCOLOR)
        // Only the two colours are set here; showRating is changed further down if ratings are
        // off.
        mAttributes = Attributes().apply {
            titleColor = mTitleColor
            textColor  = mTextColor
        }
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(mBackgroundColor)

        // When the VIEWSBACKGROUNDIMAGE string has length 0, the colour stays. Otherwise the
        // drawable resource named "background" is loaded, and the configured string itself is not
        // used as a name.
        if (theme.reset().getMap(AppTheme.THEMEASSETS).getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString.length == 0)
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(mBackgroundColor)
        else {
            val resID = resources.getIdentifier("background", "drawable", context!!.packageName)
            requireView().findViewById<ImageView>(R.id.imageViewBackground).setBackgroundImage(ResourcesCompat.getDrawable(resources, resID, null)!!)
        }

        // A missing "Enabled" key counts as true, so ratings are hidden only when the config turns
        // them off.
        if (!mAppConfig.getMap("Ratings").getBoolean("Enabled", true).mBoolean)
            mAttributes.showRating = false

        // A pull reloads the streams (loadFotoStream ends the spinner on success and on error).
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { loadFotoStream() }

        // If no FotoStream came in the arguments, the list stays empty until a pull triggers
        // loadFotoStream.
        if (fotoStream is Model.FotoStream)
            showStream(fotoStream)
    }
    override fun onResume() {
        super.onResume()
    }


    /** Implementation of own methods */
    fun loadFotoStream() {
        showLoadingView()

        val pref        = PreferenceManager.getDefaultSharedPreferences(context)
        // The map is read from the app-private file "map_any.txt", so that file has to be written
        // before any refresh.
        var objectInput = java.io.ObjectInputStream(context!!.openFileInput("map_any.txt"))
        val map         = objectInput.readObject() as Map<String, Any>
        objectInput.close()

        val secKey  = Authorization(context!!).getKey()
        val request = JSONObject().apply {
            put("favorites",JSONArray())
            put("friends",  JSONArray())
            // Location comes from preferences as strings, and "0.0" is used when nothing has been
            // saved.
            put("lat",      pref.getString("latitude",  "0.0"))
            put("lon",      pref.getString("longitude", "0.0"))
            put("locale",   "de-DE")
            // The radius is read as a String from the "Camera" map's UploadSearchRadius entry, and
            // realm is copied unchanged.
            put("radius",   (map["Camera"] as Map<*,*>)["UploadSearchRadius"] as String)
            put("realm",    map["realm"])
        }
        // The call runs on the IO scheduler and delivers on the main thread, so both callbacks can
        // touch views.
        disposable =
                apiService.getPhotoStream(secKey!!, request.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { result ->
                                    pref.edit().putString("fotostream_content", Gson().toJson(result)).apply()
                                    // The cached JSON and its timestamp are written in separate
                                    // edits, each with its own apply.
                                    pref.edit().putLong("fotostream_timestamp", System.currentTimeMillis()).apply()
                                    // A page of the year tabs keeps only the streams of its year (its title).
                                    (arguments?.get("fotoStream") as? Model.FotoStream)?.let { page -> result.allAvailableStreams.retainAll { it.streamName.contains(page.title) } }
                                    this@FotoStreamCustomFragment.showStream(result) },
                                { error ->
                                    showLoadingErrorView(Constant.ERROR, false)
                                }
                        )
    }
    /**
     * Only streams with a positive imagesTotal reach the adapter. For example, totals of 0, 3 and
     * 12 leave two entries.
     */
    private fun showStream(fotoStream: Model.FotoStream) {
        val streamList = arrayListOf<Model.ServerStream>()
        fotoStream.apply {
            for (i in 0 until allAvailableStreams.size) {
                if (allAvailableStreams[i].imagesTotal.toInt() > 0)
                    streamList.add(allAvailableStreams[i])
            }
        }

        // With no non-empty stream, the PHOTOSTREAM error overlay is shown instead of a list.
        if (streamList.isEmpty())
            showLoadingErrorView(Constant.PHOTOSTREAM, false)
        else {
            showContentView()

            // A new adapter is built on each call and replaces the one from the previous load.
            val mPhotoStreamAdapter = FotoStreamAdapter(
            streamList,
            mAttributes
            ) {
                val intent: Intent
                // Ad entries (type matched ignoring case, as in the adapter) open a DetailActivity
                // that hosts a WebViewFragment with the stream info; every other entry opens
                // FotoStreamDetailsActivity with the whole stream object.
                if (it.streamType.equals("AD", true))
                    intent =
                            Intent(context, DetailActivity::class.java).putExtra("data", it.streamInfo)
                                    .putExtra("fragment", WebViewFragment::class.java)
                else
                    intent = Intent(context, FotoStreamDetailsActivity::class.java).putExtra("data", it)
                startActivity(intent)
            }

            requireView().findViewById<RecyclerView>(R.id.recyclerViewPhotoStream).adapter = mPhotoStreamAdapter
        }
    }

    /**
     * Each call adds another LoadingFragment into frameLayoutHolder.
     */
    private fun showLoadingView() {
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(AppR.id.frameLayoutHolder, LoadingFragment.newInstance())
        transaction.commit()
    }
    /**
     * The refresh spinner is stopped before the error fragment is added, and errorType and
     * fromList are passed on unchanged.
     */
    private fun showLoadingErrorView(errorType: Int, fromList: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        val transaction = childFragmentManager.beginTransaction()
        transaction.add(AppR.id.frameLayoutHolder, LoadingErrorFragment.newInstance(errorType, fromList))
        transaction.commit()
    }
    /**
     * The holder frame is hidden rather than emptied, so any loading or error fragments stay in
     * the child fragment manager.
     */
    private fun showContentView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.GONE
    }

    /**
     * Passes the action and this fragment's class to the host. After onDetach, mListener is null
     * and the call does nothing.
     */
    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, javaClass)
    }
    /**
     * The host context has to implement FragmentInteractionListener; otherwise attaching throws a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener)
            mListener = context
        else
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
    }
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }


    /** Implementations of listeners */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) { }

    /**
     * The when has no branches, so a click only triggers the non-null check on view.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
        }
    }

    fun applyTheme() { }

    override fun appThemeChanger(theme: String) { }
}
