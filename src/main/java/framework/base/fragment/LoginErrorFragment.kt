/*
 * Shows the login error layout and holds the host activity as FragmentInteractionListener between
 * onAttach and onDetach. While attached, onButtonPressed can forward an action with this
 * fragment's class to the host.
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

class LoginErrorFragment : Fragment(), View.OnClickListener {
    private var mListener: FragmentInteractionListener? = null

    override fun onClick(v: View?) {
        when(v!!.id) {

        }
    }

    companion object {
        fun newInstance() = LoginErrorFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The action is silently dropped when no listener is attached, as after onDetach.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, this::class.java)
        }
    }

    /**
     * The host must implement FragmentInteractionListener; otherwise attaching throws a
     * RuntimeException naming the context.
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

}
