/*
 * Shows the fragment_error layout inside a host that must implement FragmentInteractionListener,
 * which onAttach checks. onButtonPressed passes an action to that host, tagged with this
 * fragment's class, so the host can tell where it came from.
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

class FragmentNotFoundErrorFragment : Fragment(), View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach, so calls made after detach are dropped.
     */
    private var mListener : FragmentInteractionListener? = null

    override fun onClick(view: View?) {
        when (view!!.id) {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View? {
        return inflater.inflate(R.layout.fragment_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Does nothing while no host is attached, since mListener is then null.
     */
    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, javaClass)
    }

    /**
     * Attaching to a context that is not a FragmentInteractionListener throws a RuntimeException.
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
    }

    companion object {
        fun newInstance() = FragmentNotFoundErrorFragment()
    }
}
