/*
 * Shows the server's photo streams as a vertical list with pull-to-refresh and themed colours.
 * onViewCreated sets up the list, then starts loadFotoStream and reads theme and rating settings
 * into mAttributes. The swipe gesture and fragmentInteraction also call loadFotoStream.
 * loadFotoStream builds a JSON request from a stored map and saved coordinates and sends it
 * through apiService. A success caches the response in preferences and passes it to showStream,
 * and a failure shows an error view. Loading and error states are child fragments added to
 * frameLayoutHolder, and showContentView hides that holder to reveal the list.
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

import io.reactivex.disposables.Disposable

import java.io.ObjectInputStream

class FotoStreamFragment : Fragment(), View.OnClickListener, FragmentInteractionListener {
    /**
     * Subscription of the request in flight; loadFotoStream disposes it before starting another,
     * and onDetach disposes it too.
     */
    var disposable : Disposable? = null
    /**
     * Set in onAttach and cleared in onDetach; while it is null, onButtonPressed does nothing.
     */
    private var mListener : FragmentInteractionListener? = null
    /**
     * Loaded in onViewCreated and read there for the Ratings setting.
     */
    private lateinit var mAppConfig : ConfigChain
    lateinit var mMap : Map<String, Any>
    /**
     * Holds the cell colours and the rating flag; it is built in onViewCreated and handed to every
     * adapter that showStream creates.
     */
    private lateinit var mAttributes : Attributes
    /**
     * Built on first access, which is the first loadFotoStream call.
     */
    val apiService: ApiService by lazy {
        ApiService.create(framework.base.constant.Constant.BASE_API)
    }

    override fun appThemeChanger(theme: String) {
        TODO("not implemented")
    }

    /**
     * Any action from the host reloads the stream; action and javaClass are not used.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadFotoStream()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View? {
        return inflater.inflate(R.layout.fragment_photo_stream, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mAppConfig = ConfigChain(context!!).load(ConfigChain.APPCONFIG)

        // Draws R.drawable.divider between rows; the !! on the drawable throws if it cannot be
        // loaded.
        val itemDecorator = DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL)
        val drawableDivider = ContextCompat.getDrawable(context!!, R.drawable.divider)
        itemDecorator.setDrawable(drawableDivider!!)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewPhotoStream).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPhotoStream).addItemDecoration(itemDecorator)

        // The refresh spinner is stopped later by showContentView or showLoadingErrorView.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            loadFotoStream()
        }

        // The result is delivered on the main thread only after this method returns, so
        // mAttributes below is set before showStream reads it.
        loadFotoStream()

        val attributesAppTheme = ConfigChain(context!!).load(ConfigChain.APPTHEME)
        // Each lookup calls reset() before walking the path. Headline and text colours come from
        // the CELL level, while the background comes from the STREAMSLIST level one step up.
        val headlineColor = attributesAppTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.STREAMSLIST).getMap(AppTheme.CELL).getColor(AppTheme.HEADLINECOLOR)
        val textColor = attributesAppTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.STREAMSLIST).getMap(AppTheme.CELL).getColor(AppTheme.TEXTCOLOR)
        val backgroundColor = attributesAppTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.STREAMSLIST).getColor(AppTheme.BACKGROUNDCOLOR)

        mAttributes = Attributes()
        mAttributes.titleColor = headlineColor
        mAttributes.textColor = textColor
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(backgroundColor)

        val attributesThemeAssets = attributesAppTheme.reset().getMap(AppTheme.THEMEASSETS)
        // An empty image setting keeps the plain colour; any non-empty value loads this package's
        // drawable named "background", whatever the setting names.
        if (attributesThemeAssets.getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString.isEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(backgroundColor)
        } else {
            val resourceId = resources.getIdentifier("background", "drawable", context!!.packageName)
            setBackgroundImage(requireView().findViewById(R.id.imageViewBackground), ResourcesCompat.getDrawable(resources, resourceId, null)!!)
        }

        //Ratings Enable
        val attributesRatings = mAppConfig.getMap("Ratings")
        // Ratings stay at the Attributes default unless Enabled is explicitly false; a missing key
        // counts as true.
        if (!attributesRatings.getBoolean("Enabled", true).mBoolean) {
            mAttributes.showRating = false
        }
    }

    override fun onResume() {
        super.onResume()
    }

    fun applyTheme() {

    }

    /**
     * Shows the loading view, builds the request body and replaces any running request; the
     * outcome arrives later through showStream or showLoadingErrorView.
     */
    fun loadFotoStream() {
        showLoadingView()

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        // The map is read by Java deserialization from map_any.txt in app-private storage, so that
        // file must exist before the first load.
        val fileInputStream = context!!.openFileInput("map_any.txt")
        val objectInputStream = ObjectInputStream(fileInputStream)
        val map = objectInputStream.readObject() as Map<String, Any>
        objectInputStream.close()

        val key = Authorization(context!!).key
        val params = org.json.JSONObject()
        params.put("favorites", org.json.JSONArray())
        params.put("friends", org.json.JSONArray())
        // Coordinates are strings saved under latitude and longitude; both fall back to "0.0" if
        // never saved.
        params.put("lat", sharedPreferences.getString("latitude", "0.0"))
        params.put("lon", sharedPreferences.getString("longitude", "0.0"))
        params.put("locale", "de-DE")
        // The casts require map["Camera"] to be a map and UploadSearchRadius to be a String;
        // otherwise a ClassCastException is thrown here.
        params.put("radius", (map["Camera"] as Map<String, Any>)["UploadSearchRadius"] as String)
        params.put("realm", map["realm"])
        val postBody = params.toString()

        // The request runs on the IO scheduler and results return on the main thread, where views
        // may be touched. A reload drops the request still running, whose result it replaces.
        disposable?.dispose()
        // key!! requires Authorization to supply a key; with null the call throws before any
        // request is made.
        disposable = apiService.getPhotoStream(key!!, postBody)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // The whole response is cached as Gson JSON, with the time of caching in
                    // milliseconds, through two separate edits.
                    val json = Gson().toJson(it)
                    sharedPreferences.edit().putString("fotostream_content", json).apply()
                    sharedPreferences.edit().putLong("fotostream_timestamp", System.currentTimeMillis()).apply()
                    showStream(it)
                },
                {
                    showLoadingErrorView(Constant.ERROR)
                }
            )
    }

    /**
     * imagesTotal is a string parsed as an integer, and only positive counts are listed, e.g. "3"
     * is kept and "0" is dropped.
     */
    private fun showStream(fotoStream: Model.FotoStream) {
        val streamList = mutableListOf<Model.ServerStream>()
        for (item in fotoStream.allAvailableStreams) {
            if (Integer.parseInt(item.imagesTotal) > 0) { streamList.add(item) }
        }
        // If no stream has images, the PHOTOSTREAM error view is shown rather than an empty list.
        if (streamList.isEmpty()) {
            showLoadingErrorView(Constant.PHOTOSTREAM)
        } else {
            showContentView()
            // Each successful load sets a new adapter, which replaces the previous list.
            requireView().findViewById<RecyclerView>(R.id.recyclerViewPhotoStream).adapter =
                FotoStreamAdapter(streamList, mAttributes) {
                    // Ad entries (type matched ignoring case, as in the adapter) open a web view with
                    // their streamInfo; every other type opens the stream details with the whole item.
                    if (it.streamType.equals("AD", true)) {
                        startActivity(Intent(context, DetailActivity::class.java)
                            .putExtra("data", it.streamInfo)
                            .putExtra("fragment", WebViewFragment::class.java))
                    } else {
                        startActivity(Intent(context, FotoStreamDetailsActivity::class.java).putExtra("data", it))
                    }
                }
        }
    }

    /**
     * Puts a LoadingFragment into frameLayoutHolder; nothing here removes it.
     */
    private fun showLoadingView() {
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        transaction.commit()
    }

    /**
     * type picks the message: Constant.ERROR after a failed request, Constant.PHOTOSTREAM when no
     * stream has images.
     */
    private fun showLoadingErrorView(type : Int) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(type))
        transaction.commit()
    }

    /**
     * Hiding the holder also hides any loading or error fragments added to it, which reveals the
     * list beneath.
     */
    private fun showContentView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.GONE
    }

    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, javaClass)
    }

    /**
     * The host must implement FragmentInteractionListener, or attaching fails with a
     * RuntimeException.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
        // Disposing the current request stops its callbacks from touching the view after detach.
        disposable?.dispose()
    }

    companion object {
        fun newInstance() = FotoStreamFragment()
    }
}
