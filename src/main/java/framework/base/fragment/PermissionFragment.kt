/*
 * Asks the system, once per fresh view, for every permission that PermissionHelper lists, then
 * sends Constant.NEXT with its own class to the host when the answer arrives. The host must
 * implement FragmentInteractionListener, and the reference is held only between onAttach and
 * onDetach.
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
import framework.base.constant.Constant
import framework.helper.PermissionHelper

/**
 * The permission step after the terms: asks for the entries of R.array.permissions that the app
 * requests but does not hold yet, and reports NEXT once the user has answered, granted or not.
 */
class PermissionFragment : Fragment() {

    private var mListener: FragmentInteractionListener? = null

    companion object {
        const val REQUEST_PERMISSIONS = 12

        fun newInstance(): PermissionFragment {
            return PermissionFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is skipped when the view is rebuilt from saved state, so recreating the fragment
        // while the system dialog is open does not ask a second time.
        if (savedInstanceState == null) {
            requestPermissions(PermissionHelper(requireContext()).permissionArrayList.toTypedArray(), REQUEST_PERMISSIONS)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only answers to this fragment's own request code count, and the grant results are not
        // read. If mListener is null after onDetach, nothing is reported.
        if (requestCode == REQUEST_PERMISSIONS) {
            mListener?.fragmentInteraction(Constant.NEXT, javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that is not a FragmentInteractionListener fails at once with a
        // RuntimeException.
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
}
