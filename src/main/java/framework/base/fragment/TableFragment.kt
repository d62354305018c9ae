/*
 * Shows one content item as a themed vertical list, with an optional header image, and routes taps
 * on rows and on the header to other screens. newInstance stores the item in the arguments under
 * "data". onViewCreated reads it back, runs applyTheme to fill mAttributes, sets up the
 * RecyclerView with a divider and loads mMap from a private file. It then either calls showContent
 * or, when the item needs a login, offers a login dialog. showContent picks the row layout,
 * rewrites image URLs with the "realm" preference and installs a TableAdapter whose click callback
 * dispatches on each row's tapAction, including a voucher flow that records redeemed ids in shared
 * preferences.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EdgeEffect

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.squareup.picasso.Picasso

import framework.base.BaseActivity
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.ShareDialog
import framework.base.VideoFullScreenActivity
import framework.base.adapter.TableAdapter
import framework.base.dialog.DecisionDialog
import framework.base.rest.Model
import framework.base.setBackgroundColor
import framework.base.setBackgroundImage
import framework.base.vbl.TeamFragment
import framework.helper.Attributes
import framework.helper.calculateViewHeight
import framework.helper.replaceUrl

import kotlinx.android.synthetic.main.fragment_table.view.*

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.ObjectInputStream
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL

class TableFragment : Fragment(), View.OnClickListener {
    /**
     * Read from the arguments in onViewCreated and then changed in place: the theme default,
     * imageTapAction, and the row image URLs are all written back into it, so the adapter and the
     * click handlers see the rewritten values.
     */
    private lateinit var mData: framework.base.rest.Model.RemoteContentItem
    /**
     * The same instance is kept so that showContent can remove exactly the decoration that
     * onViewCreated added.
     */
    private lateinit var dividerItemDecoration: DividerItemDecoration
    /**
     * Deserialized from the file "map_any.txt" in onViewCreated; only the video share branch reads
     * it, through AppStoreLink → GooglePlay and Apple.
     */
    private lateinit var mMap: Map<String, Any>
    /**
     * Written by setUserVisibleHint and read only in onViewCreated, so the login dialog appears
     * only if the hint was already true when the view was created.
     */
    var mIsVisibleToUser = false
    /**
     * Built in applyTheme and handed to TableAdapter, so applyTheme must run before showContent
     * builds the adapter.
     */
    private lateinit var mAttributes: Attributes

    companion object {
        /**
         * The item goes into the arguments bundle, so it is restored with the fragment;
         * onViewCreated reads it back under the same "data" key.
         */
        fun newInstance(data: framework.base.rest.Model.RemoteContentItem): TableFragment {
            val bundle = Bundle()
            bundle.putSerializable("data", data)
            val fragment = TableFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The synthetic view properties used below, such as recyclerViewTable, imageViewTableHead
        // and constraintLayoutRoot, resolve against this layout.
        return inflater!!.inflate(R.layout.fragment_table, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the fragment was not created through newInstance, arguments is null and this cast
        // throws.
        mData = arguments?.getSerializable("data") as framework.base.rest.Model.RemoteContentItem
        // The default is written back into mData, so the adapter's click callback later sees
        // "apptheme" as well.
        if (mData.theme.isNullOrEmpty()) {
            mData.theme = "apptheme"
        }
        applyTheme(mData.theme)
        val layoutManager = LinearLayoutManager(context)
        // Rows scroll vertically; the divider added next may be removed in showContent, depending
        // on the cell type and the separator style.
        requireView().recyclerViewTable.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        dividerItemDecoration = DividerItemDecoration(requireView().recyclerViewTable.context, layoutManager.orientation)
        requireView().recyclerViewTable.addItemDecoration(dividerItemDecoration)
        // openFileInput throws if the file does not exist, so that file must be written before
        // this screen opens; the whole map is read here, before any content is shown.
        val fileInputStream = context!!.openFileInput("map_any.txt")
        val objectInputStream = ObjectInputStream(fileInputStream)
        mMap = objectInputStream.readObject() as Map<String, Any>
        objectInputStream.close()
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // An empty visibility always shows the content. "IsLoggedIn:TRUE" (case-sensitive, because
        // ignoreCase is false) shows it only when a non-empty username is stored. For example,
        // "IsLoggedIn:TRUE" with username "" falls to the else branch, as does any other
        // visibility value.
        if (mData.visibility.isNullOrEmpty()) {
            showContent()
        } else if (mData.visibility.equals("IsLoggedIn:TRUE", false) && sharedPreferences.getString("username", "").length > 0) {
            showContent()
        } else {
            // In the else branch nothing is shown, and the list stays as the layout left it; the
            // dialog appears only if the fragment was marked visible.
            if (mIsVisibleToUser) {
                // Confirming opens DetailActivity hosting LoginFragment with an empty "data"
                // extra.
                DecisionDialog(context!!) {
                    startActivity(
                        Intent(context, DetailActivity::class.java)
                            .putExtra("data", "")
                            .putExtra("fragment", LoginFragment::class.java as Serializable)
                    )
                }.generate()
                    .setButtonRightName("Einloggen")
                    .setTitle("Achtung")
                    .setMessage("Für den folgenden Inhalt müssen Sie eingeloggt sein.")
                    .show()
            }
        }
    }

    override fun onResume() {
        super.onResume()

    }

    fun applyTheme(theme: String) {
        // The theme name is lower-cased before loading. Each color below is read by calling
        // reset() on the same config and then walking a key path from COMPONENTS down to the color
        // key.
        val themeConfig = framework.base.ConfigChain(context!!).load(theme.toLowerCase())
        val highlightColor = themeConfig.reset().getMap(framework.base.constant.AppTheme.COMPONENTS).getMap(framework.base.constant.AppTheme.NAVIGATIONBAR).getColor(framework.base.constant.AppTheme.OVERLAYUNDERBARTINTCOLOR)
        if (highlightColor != Color.WHITE) {
            if (parentFragment!!::class.java.simpleName == TabFragment::class.java.simpleName) {
            }
        }
        val headline = themeConfig.reset().getMap(framework.base.constant.AppTheme.COMPONENTS).getMap(framework.base.constant.AppTheme.CONTENTHUB).getMap(framework.base.constant.AppTheme.LIST).getColor(framework.base.constant.AppTheme.HEADLINECOLOR)
        val subtitle = themeConfig.reset().getMap(framework.base.constant.AppTheme.COMPONENTS).getMap(framework.base.constant.AppTheme.CONTENTHUB).getMap(framework.base.constant.AppTheme.LIST).getColor(framework.base.constant.AppTheme.SUBTITLECOLOR)
        val background = themeConfig.reset().getMap(framework.base.constant.AppTheme.COMPONENTS).getMap(framework.base.constant.AppTheme.CONTENTHUB).getColor(framework.base.constant.AppTheme.BACKGROUNDCOLOR)
        val text = themeConfig.reset().getMap(framework.base.constant.AppTheme.COMPONENTS).getMap(framework.base.constant.AppTheme.CONTENTHUB).getColor(framework.base.constant.AppTheme.TEXTCOLOR)
        val indicator = themeConfig.reset().getMap(framework.base.constant.AppTheme.COMPONENTS).getMap(framework.base.constant.AppTheme.CONTENTHUB).getColor(framework.base.constant.AppTheme.INDICATORCOLOR)
        val sectionHeaderBackground = themeConfig.reset().getMap(framework.base.constant.AppTheme.COMPONENTS).getMap(framework.base.constant.AppTheme.CONTENTHUB).getMap(framework.base.constant.AppTheme.LIST).getMap(framework.base.constant.AppTheme.SECTIONHEADER).getColor(framework.base.constant.AppTheme.BACKGROUNDCOLOR)
        val sectionHeaderText = themeConfig.reset().getMap(framework.base.constant.AppTheme.COMPONENTS).getMap(framework.base.constant.AppTheme.CONTENTHUB).getMap(framework.base.constant.AppTheme.LIST).getMap(framework.base.constant.AppTheme.SECTIONHEADER).getColor(framework.base.constant.AppTheme.TEXTCOLOR)
        mAttributes = Attributes()
        mAttributes.indicatorColor = indicator
        mAttributes.backgroundColor = sectionHeaderBackground
        mAttributes.sectionColor = sectionHeaderText
        // When the headline color equals the background color, both title and body text fall back
        // to the content text color. For example, a white background with a white headline gives
        // titleColor = textColor = text.
        if (background == headline) {
            mAttributes.titleColor = text
            mAttributes.textColor = text
        } else {
            mAttributes.titleColor = headline
            mAttributes.textColor = subtitle
        }
        // The configured background image string only decides which branch runs. The image branch
        // loads the app drawable named "background" and needs that resource to exist, because
        // getDrawable's result is forced non-null.
        if (themeConfig.reset().getMap(framework.base.constant.AppTheme.THEMEASSETS).getString(framework.base.constant.AppTheme.VIEWSBACKGROUNDIMAGE).mString.isEmpty()) {
            setBackgroundColor(requireView().constraintLayoutRoot, background)
        } else {
            val imageResource = resources.getIdentifier("background", "drawable", context!!.packageName)
            requireView().imageViewBackground.setBackgroundImage(ResourcesCompat.getDrawable(resources, imageResource, null)!!)
        }
        // The overscroll glow takes the toolbar color, so the host activity must be a BaseActivity
        // by the time an edge effect is created.
        requireView().recyclerViewTable.edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
            override fun createEdgeEffect(recyclerView: RecyclerView, direction: Int): EdgeEffect {
                val edgeEffect = EdgeEffect(recyclerView.context)
                edgeEffect.color = (activity as BaseActivity).getToolBarColor()
                return edgeEffect
            }
        }
    }

    private fun showContent() {
        // The whole body is queued on the header view and runs on the UI thread after
        // onViewCreated returns; that includes setting the adapter.
        requireView().imageViewTableHead.post(object : Runnable {
            override fun run() {
                // The header appears only when the item has an image; its height comes from
                // calculateViewHeight using the item's imageWidth and imageHeight.
                if (!mData.image.isNullOrEmpty()) {
                    requireView().imageViewTableHead.visibility = View.VISIBLE
                    val width = mData.imageWidth
                    val height = mData.imageHeight
                    requireView().imageViewTableHead.layoutParams.height = calculateViewHeight(context!!, width.toInt(), height.toInt())
                    requireView().imageViewTableHead.requestLayout()
                    // A missing "realm" preference defaults to "", and replaceUrl is called with
                    // that value.
                    val realm = PreferenceManager.getDefaultSharedPreferences(context).getString("realm", "")
                    Picasso.get().load(replaceUrl(realm, mData.image)).into(requireView().imageViewTableHead)
                    // A tap handler is attached only when there is a tap target. A null action
                    // becomes "", which matches no case and so opens the target in
                    // WebViewFragment, the same as "WebView".
                    if (!mData.imageTapTarget.isNullOrEmpty()) {
                        if (mData.imageTapAction.isNullOrEmpty()) mData.imageTapAction = ""
                        requireView().imageViewTableHead.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Both sides are upper-cased, so the match ignores case;
                                // "videoplayer" and "VideoPlayer" both open the full-screen
                                // player.
                                when (mData.imageTapAction.toUpperCase()) {
                                    "VideoPlayer".toUpperCase() -> {
                                        startActivity(
                                            Intent(context, VideoFullScreenActivity::class.java)
                                                .putExtra("url", mData.imageTapTarget)
                                        )
                                    }
                                    "ImageView".toUpperCase() -> {
                                        startActivity(
                                            Intent(context, DetailActivity::class.java)
                                                .putExtra("type", ImageFragment.IMAGE)
                                                .putExtra("data", Gson().toJson(framework.base.rest.Model.Image(mData.imageTapTarget)))
                                                .putExtra("fragment", ImageFragment::class.java as Serializable)
                                        )
                                    }
                                    "WebView".toUpperCase() -> {
                                        startActivity(
                                            Intent(context, DetailActivity::class.java)
                                                .putExtra("data", mData.imageTapTarget)
                                                .putExtra("fragment", WebViewFragment::class.java as Serializable)
                                        )
                                    }
                                    else -> {
                                        startActivity(
                                            Intent(context, DetailActivity::class.java)
                                                .putExtra("data", mData.imageTapTarget)
                                                .putExtra("fragment", WebViewFragment::class.java as Serializable))
                                    }
                                }
                            }
                        })
                    }
                }
                // The list is made visible first; if the item has no rows it is hidden again at
                // the end of the runnable.
                requireView().recyclerViewTable.visibility = View.VISIBLE
                if (mData.data.isNotEmpty()) {
                    val item = mData.data[0]
                    // item_table_complex stays the layout when tableCellType names a value not
                    // listed below.
                    var resID: Int = R.layout.item_table_complex
                    if (mData.tableCellType.isNullOrEmpty()) {
                        // Without a tableCellType, only the first row decides the layout. If its
                        // subtitle, headline and text are all empty, the image layout is used;
                        // otherwise the divider is removed.
                        if (item.subTitle.isEmpty() && item.headline.isEmpty() && item.text.isEmpty()) {
                            resID = R.layout.item_table_image
                        } else {
                            if (requireView().recyclerViewTable.itemDecorationCount > 0) {
                                requireView().recyclerViewTable.removeItemDecoration(dividerItemDecoration)
                            }
                        }
                    } else {
                        // The match ignores case, so "LAYOUT-02" selects item_table_layout_02.
                        val type = mData.tableCellType.toLowerCase()
                        when (type) {
                            "Layout-01".toLowerCase() -> {
                                resID = R.layout.item_table_layout_01
                            }
                            "Layout-02".toLowerCase() -> {
                                resID = R.layout.item_table_layout_02
                            }
                            "Layout-03".toLowerCase() -> {
                                resID = R.layout.item_table_layout_03
                            }
                            "ImageOnly".toLowerCase() -> {
                                resID = R.layout.item_table_image
                            }
                            else -> {

                            }
                        }
                    }
                    // A separator style of "none" in any case, or null, removes the divider. Any
                    // other value keeps it, unless the first-row check above already removed it;
                    // the count guard covers that case.
                    if (mData.tableCellSeparatorStyle?.toLowerCase() == "None".toLowerCase() || mData.tableCellSeparatorStyle?.toLowerCase() == null) {
                        if (requireView().recyclerViewTable.itemDecorationCount > 0) {
                            requireView().recyclerViewTable.removeItemDecoration(dividerItemDecoration)
                        }
                    }
                    val realm = PreferenceManager.getDefaultSharedPreferences(context).getString("realm", "")
                    // Only the first row's tapAction turns on voucher mode. Picasso prefetches
                    // both the valid and the invalid variant of the first row's image, so both are
                    // cached.
                    if (mData.data[0].tapAction.toLowerCase() == "InvalidateWithConfirmation".toLowerCase()) {
                        Picasso.get().load(replaceUrl(realm, mData.data[0].image)).fetch()
                        Picasso.get().load(replaceUrl(realm, mData.data[0].image.replace("_valid.", "_invalid."))).fetch()
                        // Vouchers already redeemed are shown with their invalid image
                        val invalidIds = PreferenceManager.getDefaultSharedPreferences(context).getString("voucher_invalid_ids", "")
                        // Ids are stored as one string built by appending ", " + id. The split
                        // yields a leading empty entry: for example, ", 12, 40" gives "", "12" and
                        // "40", so a row with id "40" and image "v_valid.png" becomes
                        // "v_invalid.png".
                        for ((index, value) in mData.data.withIndex()) {
                            if (invalidIds.split(", ").contains(value.id)) {
                                mData.data[index].image = value.image.replace("_valid.", "_invalid.")
                            }
                        }
                    }
                    // This runs after the invalid swap, so every non-empty row image, swapped or
                    // not, passes through replaceUrl before the adapter gets the list.
                    for ((index, value) in mData.data.withIndex()) {
                        if (value.image.isNotEmpty()) mData.data[index].image = replaceUrl(realm, value.image)

                    }
                    // The callback receives the tapped row and its adapter position; the position
                    // is used later to update mData.data after a voucher is redeemed.
                    requireView().recyclerViewTable.adapter = TableAdapter(resID, mData.data, mAttributes) { item: Model.RemoteContentItemListItem, position: Int ->
                        val theme = if (mData.theme.isNullOrEmpty()) "apptheme" else mData.theme
                        // An empty tapAction, or IMAGEVIEW or IMAGEVIEWER in any case, opens
                        // tapUrl in ImageFragment, passed as a Model.Image serialized to JSON.
                        if (item.tapAction.isEmpty()
                            || item.tapAction.toLowerCase() == "IMAGEVIEW".toLowerCase()
                            || item.tapAction.toLowerCase() == "IMAGEVIEWER".toLowerCase()) {
                            val json = Gson().toJson(Model.Image(item.tapUrl))
                            startActivity(
                                Intent(context, DetailActivity::class.java)
                                    .putExtra("theme", theme)
                                    .putExtra("data", json)
                                    .putExtra("type", ImageFragment.IMAGE)
                                    .putExtra("fragment", ImageFragment::class.java as Serializable)
                            )
                        } else {
                            // Matching is case-insensitive; any tapAction not listed below does
                            // nothing.
                            when (item.tapAction.toLowerCase()) {
                                "COMPOSEEMAIL".toLowerCase() -> {
                                    // tapUrl becomes the mailto address, and the user picks the
                                    // mail app from a chooser.
                                    val uri = Uri.fromParts("mailto", item.tapUrl, null)
                                    val intent = Intent(Intent.ACTION_SENDTO, uri).putExtra("theme", theme)
                                    startActivity(Intent.createChooser(intent, "Send email..."))
                                }
                                "BROWSERVIEW".toLowerCase() -> {
                                    startActivity(
                                        Intent(context, DetailActivity::class.java)
                                            .putExtra("theme", theme)
                                            .putExtra("data", item.tapUrl)
                                            .putExtra("fragment", WebViewFragment::class.java as Serializable)
                                    )
                                }
                                "REMOTECONTENT".toLowerCase() -> {
                                    // Unlike the other branches, "fragment" here is the plain
                                    // string "RemoteContent", not a class, and "data" is empty;
                                    // the payload and URL travel as separate extras.
                                    startActivity(
                                        Intent(context, DetailActivity::class.java)
                                            .putExtra("theme", theme)
                                            .putExtra("payload", item.tapPayload)
                                            .putExtra("url", item.tapUrl)
                                            .putExtra("data", "")
                                            .putExtra("fragment", "RemoteContent")
                                    )
                                }
                                "teamviewer".toLowerCase() -> {
                                    // In this branch the row's tapPayload goes in "data", and
                                    // "payload" is left empty.
                                    startActivity(
                                        Intent(context, DetailActivity::class.java)
                                            .putExtra("theme", theme)
                                            .putExtra("theme", theme)
                                            .putExtra("payload", "")
                                            .putExtra("data", item.tapPayload)
                                            .putExtra("fragment", TeamFragment::class.java as Serializable)
                                    )
                                }
                                "VIDEOPLAYER".toLowerCase() -> {
                                    // Choice 1 shares a text with both store links, choice 2 plays
                                    // tapUrl full screen, and any other choice does nothing.
                                    ShareDialog(context!!) { choice: Int ->
                                        when (choice) {
                                            1 -> {
                                                // mMap must contain an "AppStoreLink" map with
                                                // string entries "GooglePlay" and "Apple"; otherwise
                                                // these casts throw when the share option is chosen.
                                                val android = (mMap["AppStoreLink"] as Map<String, Any>)["GooglePlay"] as String
                                                val ios = (mMap["AppStoreLink"] as Map<String, Any>)["Apple"] as String
                                                val intent = Intent.createChooser(
                                                    Intent()
                                                        .setAction(Intent.ACTION_SEND)
                                                        .putExtra(Intent.EXTRA_TEXT, "Interessante Informationen rund um das Thema DSGVO:\n\nAndroid: " + android + "\n\niOS: " + ios)
                                                        .setType("text/plain"),
                                                    "Video teilen"
                                                )
                                                startActivity(intent)
                                            }
                                            2 -> {
                                                startActivity(
                                                    Intent(context, VideoFullScreenActivity::class.java)
                                                        .putExtra("url", item.tapUrl)
                                                )
                                            }
                                        }
                                    }.generate()
                                }
                                "BROWSERVIEWREPLACINGHTML".toLowerCase() -> {
                                    // The row is sent three ways: serialized inside a nested
                                    // bundle, as flat extras, and as JSON in "data". It therefore
                                    // has to be Serializable for putSerializable.
                                    val json = Gson().toJson(item)
                                    val bundle = Bundle()
                                    bundle.putSerializable("data", item)
                                    bundle.putString("payload", item.tapPayload)
                                    bundle.putString("url", item.tapUrl)
                                    bundle.putString("title", item.headline)
                                    bundle.putSerializable("fragment", CustomWebViewFragment::class.java as Serializable)
                                    startActivity(
                                        Intent(context, DetailActivity::class.java)
                                            .putExtra("bundle", bundle)
                                            .putExtra("payload", item.tapPayload)
                                            .putExtra("title", item.headline)
                                            .putExtra("url", item.tapUrl)
                                            .putExtra("data", json)
                                            .putExtra("fragment", CustomWebViewFragment::class.java as Serializable)
                                    )
                                }
                                "INVALIDATEWITHCONFIRMATION".toLowerCase() -> {
                                    // A row whose image already contains "_invalid." ignores taps,
                                    // so a voucher can only be redeemed from the valid state.
                                    if (!item.image.contains("_invalid.")) {
                                        DecisionDialog(context!!) { result: Int ->
                                            if (result != DecisionDialog.LEFT) {
                                                val pref = PreferenceManager.getDefaultSharedPreferences(context!!)
                                                val appId = pref.getString("app_id", "")
                                                // Placeholders in the URL template are filled in:
                                                // with app_id "7" and row id "40", a template
                                                // "r/{appid}/{voucherid}" becomes "r/7/40".
                                                val obj = URL(item.tapUrl.replace("{appid}", appId).replace("{voucherid}", item.id))
                                                // Redeem the voucher on the server, then mark it invalid locally
                                                val thread = Thread {
                                                    try {
                                                        with(obj.openConnection() as HttpURLConnection) {
                                                            requestMethod = "GET"
                                                            // Reading inputStream sends the GET. For error
                                                            // status codes HttpURLConnection throws here, so
                                                            // those responses end in the catch block and not at
                                                            // the status check.
                                                            BufferedReader(InputStreamReader(inputStream)).use {
                                                                val code = responseCode
                                                                // The main looper, not the activity, so a reply after the
                                                                // screen was left still marks the voucher as redeemed.
                                                                Handler(Looper.getMainLooper()).post {
                                                                    // Only HTTP 200 marks the voucher. The id is
                                                                    // appended to the stored list: for example, ""
                                                                    // becomes ", 40" and then ", 40, 41". After that the
                                                                    // row swaps to its invalid image, and the list
                                                                    // refreshes if the view still exists.
                                                                    if (code == HttpURLConnection.HTTP_OK) {
                                                                        val ids = pref.getString("voucher_invalid_ids", "") + ", " + item.id
                                                                        pref.edit().putString("voucher_invalid_ids", ids).apply()
                                                                        mData.data[position].image = item.image.replace("_valid.", "_invalid.")
                                                                        view?.recyclerViewTable?.adapter?.notifyDataSetChanged()
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } catch (e: Exception) {
                                                        // A failure is only logged; the row stays valid and
                                                        // the user gets no message.
                                                        Log.e("YOUR_APP_LOG_TAG", "I got an error", e)
                                                    }
                                                }
                                                thread.start()
                                            }
                                        }.generate()
                                            .setTitle("Soll dieser Voucher eingelöst und entwertet werden?")
                                            .setMessage("Achtung: Dies kann nicht rückgängig gemacht werden!")
                                            .setButtonLeftName("Abbrechen")
                                            .setButtonRightName("Entwerten")
                                            .show()
                                    }
                                }
                            }
                        }
                    }
                } else {
                    requireView().recyclerViewTable.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Forwards the action together with this fragment's class to the host; after onDetach the call
     * does nothing.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) mListener!!.fragmentInteraction(action, this::class.java)
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private var mListener: FragmentInteractionListener? = null

    /**
     * The host context must implement FragmentInteractionListener, or attaching this fragment
     * throws.
     */
    override fun onAttach(context: Context?) {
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
    }

    /**
     * Records visibility for onViewCreated's login check. When the fragment becomes visible while
     * already resumed, onResume is called again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mIsVisibleToUser = isVisibleToUser
        if (isVisibleToUser && isResumed) {
            onResume()
        }
    }
}
