/*
 * Shows a progress spinner on a themed background. onViewCreated takes the background color from
 * the APPTHEME config and tints the indeterminate spinner with the host activity's toolbar color.
 * onAttach binds the host as FragmentInteractionListener for onButtonPressed, and onDetach clears
 * it.
 */
package framework.base.fragment

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import framework.base.BaseActivity
import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.AppTheme

class LoadingFragment : Fragment(), View.OnClickListener {
    private var mListener: FragmentInteractionListener? = null

    override fun onClick(v: View?) {
    }

    companion object {
        fun newInstance() = LoadingFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_loading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val configChain = ConfigChain(context!!).load(ConfigChain.APPTHEME)
        var backgroundColor = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.DEFAULT).getColor(AppTheme.BACKGROUNDCOLOR)
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(backgroundColor)
        // The host activity must be a BaseActivity or this cast throws; its toolbar color is what
        // tints the spinner below.
        var primary = (activity as BaseActivity).getToolBarColor()
        var color =  configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.DEFAULT).getColor(AppTheme.HIGHLIGHTCOLOR)
        // SRC_IN keeps the drawable's shape and fills its pixels with the toolbar color.
        requireView().findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(primary, PorterDuff.Mode.SRC_IN)
    }

    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, this::class.java)
        }
    }

    /**
     * Attaching to a host that does not implement FragmentInteractionListener throws a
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
