/*
 * Fetches notifications from the API and shows them in a vertical list, with approve and decline
 * buttons that report to the host. onViewCreated wires the list and buttons, then starts
 * loadNotifications. That request uses the stored auth key, the "realm" from the stored config and
 * the locale "de-DE". An empty result shows a lasting message, and a failure shows a lasting
 * message whose retry starts the same request again. The host must implement
 * FragmentInteractionListener, or onAttach throws.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import framework.base.Config
import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.NotificationAdapter
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.util.Authorization
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NotificationFragment : Fragment(), View.OnClickListener {
    /**
     * Holds the current request. Each call to loadNotifications, retries included, replaces it.
     */
    var disposable: Disposable? = null
    private var mListener: FragmentInteractionListener? = null
    val apiService: ApiService
            by lazy { ApiService.create(Constant.BASE_API) }


    override fun onClick(view: View?) {
        // Compares the clicked view's id with both button ids, looked up again on each click.
        // Approve sends Constant.NEXT, decline sends Constant.CANCEL, and any other id does
        // nothing.
        when(view!!.id) {
            requireView().findViewById<Button>(R.id.buttonApprove).id -> {
                onButtonPressed(Constant.NEXT)
            }
            requireView().findViewById<Button>(R.id.buttonDecline).id -> {
                onButtonPressed(Constant.CANCEL)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ConfigChain(requireContext()).load(ConfigChain.APPTHEME).reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.NAVIGATIONBAR)
                .getColor(AppTheme.OVERLAYUNDERBARTINTCOLOR)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewNotification)
        // The layout manager is set before any data arrives; the adapter is attached later in the
        // success callback.
        recyclerView.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        requireView().findViewById<Button>(R.id.buttonApprove).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.buttonDecline).setOnClickListener(this)
        loadNotifications()
    }

    fun loadNotifications() {
        // auth.key must not be null, because the non-null assertion below throws if no key is
        // stored.
        val auth = Authorization(requireContext())
        val cfg = Config(requireContext(), Config.STORAGE)
        // The config must be loaded before "realm" is read from it.
        cfg.load()
        disposable = apiService.getNotifications(auth.key!!, cfg.getString("realm"), "de-DE").subscribeOn(
                Schedulers.io()
        ).observeOn(
                AndroidSchedulers.mainThread()
        ).subscribe({
            // For an empty result no adapter is set, so the list stays blank under the message.
            if (it.size < 1) {
                val snackbar: Snackbar = Snackbar.make(requireView().findViewById<LinearLayout>(R.id.frameLayoutRoot),
                        getString(R.string.no_notifications), Snackbar.LENGTH_INDEFINITE)
                snackbar.show()
            } else {
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewNotification)
                // The row click callback is empty, so tapping a notification reports nothing.
                recyclerView.adapter = NotificationAdapter(it) { }
            }
        }, {
            // The message stays until dismissed; its retry action repeats the whole request with
            // freshly read auth and config.
            val snackbar: Snackbar = Snackbar.make(requireView().findViewById<LinearLayout>(R.id.frameLayoutRoot),
                    getString(R.string.error_loading_data), Snackbar.LENGTH_INDEFINITE).setAction(
                    getString(R.string.retry), {
                loadNotifications()
            })
            snackbar.show()
        })
    }

    /**
     * Passes this fragment's class with the action so the host knows the source. It does nothing
     * once detached.
     */
    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, this.javaClass)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            // Hosts that are not a FragmentInteractionListener stop here with an exception.
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
        // Disposing the current request stops its callbacks from touching the view after detach.
        disposable?.dispose()
    }

    companion object {
        /**
         * Needs no arguments, since everything is loaded from storage and the API.
         */
        fun newInstance(): NotificationFragment {
            val fragment = NotificationFragment()
            return fragment
        }
    }
}
