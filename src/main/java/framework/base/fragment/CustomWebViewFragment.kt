/*
 * Downloads a page over HTTP on a background thread, rewrites its text and shows it in a web view,
 * with approve and decline buttons reported to the host activity. newInstance passes in the
 * arguments. onViewCreated reads them and starts the download. sendGet reads the body, then posts
 * to the main thread to load the rewritten HTML. onAttach stores the host as the listener until
 * onDetach, and button actions go to that listener while it is set.
 */
package framework.base.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button

import androidx.fragment.app.Fragment

import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.Model

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

// Shows remote HTML content in a web view, after applying the item's text replacement.
class CustomWebViewFragment : Fragment(), View.OnClickListener {

    companion object {

        /**
         * The bundle must hold a "url" string and a serializable RemoteContentItemListItem under
         * "data", both read in onViewCreated.
         */
        fun newInstance(bundle: Bundle): CustomWebViewFragment {
            val fragment = CustomWebViewFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mListener: FragmentInteractionListener? = null
    private lateinit var mArgs: Bundle
    private var remoteContent: Model.RemoteContent? = null
    /**
     * This is set on the main thread before the download thread starts, and that thread reads it
     * in sendGet.
     */
    private var mRemoteItem: Model.RemoteContentItemListItem? = null

    override fun onClick(view: View?) {

        // The clicked view's id is compared with the ids of the two buttons in this fragment's
        // view; any other view does nothing.
        val id = view!!.id

        if (id == requireView().findViewById<Button>(R.id.buttonApprove).id) {
            onButtonPressed(Constant.NEXT)
        } else if (id == requireView().findViewById<Button>(R.id.buttonDecline).id) {
            onButtonPressed(Constant.CANCEL)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This throws if the fragment was built without arguments, and the cast below throws if
        // "data" is absent, both on the main thread.
        mArgs = arguments!!
        val url = mArgs.getString("url")
        mRemoteItem = mArgs.getSerializable("data") as Model.RemoteContentItemListItem
        // The page is downloaded off the main thread; failures are ignored
        val thread = Thread(Runnable {
            try {
                // A missing "url" throws here inside the try, so it is swallowed like a network
                // failure and the web view stays empty.
                sendGet(url!!)
            } catch (e: Exception) {
            }
        })
        thread.start()
    }

    @Throws(IOException::class)
    private fun sendGet(url: String) {
        val urlObject = URL(url)
        val connection = urlObject.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        val encoding = connection.contentEncoding

        // use closes the reader even when reading throws; bytes are decoded with the platform
        // default charset.
        BufferedReader(InputStreamReader(connection.inputStream)).use { `in` ->

            var nextLine: String? = null
            var sb = StringBuilder()
            nextLine = `in`.readLine()
            while (nextLine != null) {
                sb.append(nextLine).append('\n')
                nextLine = `in`.readLine();
            }
            // Every occurrence of browserViewReplaceOf is replaced, case-sensitively, after the
            // whole body is read; each line is joined with a line break, as readLine drops it.
            val content = sb.toString().replace(mRemoteItem!!.browserViewReplaceOf, mRemoteItem!!.browserViewReplaceBy, false)
            // WebView may only be touched on the main thread; activity!! throws if the fragment
            // was detached before the download finished, and a view destroyed meanwhile is skipped.
            activity!!.runOnUiThread(Runnable {
                view?.findViewById<WebView>(R.id.webView)?.apply {
                    // With a null base URL, relative links in the HTML do not resolve against the
                    // downloaded page's address.
                    loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
                    // These settings allow pinch zoom without on-screen buttons and lay the page
                    // out at its wide width, zoomed out to fit.
                    settings.builtInZoomControls = true
                    settings.displayZoomControls = false
                    settings.useWideViewPort = true
                    settings.loadWithOverviewMode = true
                    setInitialScale(1)
                }
            });
        }


    }

    @Throws(UnsupportedOperationException::class)
    fun buildUri(authority: String): Uri {
        val uriBuilder = Uri.Builder()
        uriBuilder.scheme("https").authority(authority)
        return uriBuilder.build()
    }

    /**
     * The fragment's class goes with the action so the host can tell which screen sent it; nothing
     * happens while detached.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            // A null context fails on the !! with a NullPointerException instead of this message.
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference stops button presses after detach from reaching the old host.
        mListener = null
    }
}
