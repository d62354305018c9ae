/*
 * Shows an empty layout and ignores clicks, but keeps the same host contract as the other
 * fragments. The host activity must implement FragmentInteractionListener, which is held only
 * between attach and detach.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import framework.base.FragmentInteractionListener
import framework.base.R

class EmptyFragment : Fragment(), View.OnClickListener {

    override fun onClick(v: View?) {
        // do nothing
    }

    companion object {
        fun newInstance(): EmptyFragment {
            return EmptyFragment()
        }
    }

    private var mListener: FragmentInteractionListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_empty, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * This passes the action and EmptyFragment's class to the host, and is a no-op when no
     * listener is attached.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, this.javaClass)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            // Attaching to a host that lacks the interface fails here, so a wrong host is caught
            // at attach time.
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
}
