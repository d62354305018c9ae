/*
 * Shows a themed error message chosen by a type code, with an optional retry button that reports
 * Constant.RETRY. newInstance stores the type, and optionally the button flag, in the arguments.
 * onViewCreated applies theme colors, binds mListener from parentFragment and then reads those
 * arguments. The listener comes from the parent fragment rather than the host activity, and
 * onDetach clears it.
 */
package framework.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.constant.Constant

class LoadingErrorFragment : Fragment(), View.OnClickListener {
    private var mListener: FragmentInteractionListener? = null

    override fun onClick(v: View?) {
        when(v!!.id) {

        }
    }

    companion object {
        /**
         * Leaves out the "button" key, so onViewCreated shows the retry button.
         */
        fun newInstance(type:Int) = LoadingErrorFragment().apply {
            arguments = Bundle().apply {
                putInt("type", type)
            }
        }
        fun newInstance(type:Int, showButton: Boolean) = LoadingErrorFragment().apply {
            arguments = Bundle().apply {
                putInt("type", type)
                putBoolean("button", showButton)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_loading_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each color lookup calls reset() and then walks COMPONENTS and DEFAULT to the color key,
        // so the background and the text both take the default component theme.
        val configChain = ConfigChain(context!!).load(ConfigChain.APPTHEME)
        var backgroundColor = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.DEFAULT).getColor(AppTheme.BACKGROUNDCOLOR)
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(backgroundColor)
        var textColor = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.DEFAULT).getColor(AppTheme.TEXTCOLOR)
        requireView().findViewById<TextView>(R.id.textViewLoadingError).setTextColor(textColor)
        // Binds the listener before the retry click handler is set below; fails if parentFragment
        // is not a FragmentInteractionListener.
        onAttachToParentFragment(parentFragment)
        // Both reads rely on arguments being set, as both newInstance functions do; without
        // arguments the !! below throws.
        var type = arguments?.getInt("type")
        // A missing "button" key means the button is shown, and a stored value is used as is.
        // Example: newInstance(WEBVIEW) shows it, while newInstance(WEBVIEW, false) hides it.
        var showButton = arguments?.containsKey("button")
        if (showButton!!) {
            showButton = arguments!!.getBoolean("button")
        } else {
            showButton = true
        }
        // WEBVIEW and PHOTOSTREAM get their own messages; TEXTVIEW, ERROR and any other or missing
        // type show the generic content error.
        when(type) {
            Constant.WEBVIEW -> requireView().findViewById<TextView>(R.id.textViewLoadingError).text = getString(R.string.error_loading_website)
            Constant.TEXTVIEW -> requireView().findViewById<TextView>(R.id.textViewLoadingError).text = getString(R.string.error_loading_content)
            Constant.ERROR -> requireView().findViewById<TextView>(R.id.textViewLoadingError).text = getString(R.string.error_loading_content)
            Constant.PHOTOSTREAM -> requireView().findViewById<TextView>(R.id.textViewLoadingError).text = getString(R.string.error_loading_photos)
            else -> requireView().findViewById<TextView>(R.id.textViewLoadingError).text = getString(R.string.error_loading_content)
        }
        if (!showButton!!) {
            requireView().findViewById<Button>(R.id.buttonLoadingError).visibility = View.GONE
        }
        requireView().findViewById<Button>(R.id.buttonLoadingError).setOnClickListener { onButtonPressed(Constant.RETRY) }
    }

    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, this::class.java)
        }
    }

    /**
     * The cast is wrapped so that a parent of the wrong type surfaces as a ClassCastException
     * naming that fragment.
     */
    private fun onAttachToParentFragment(fragment: Fragment?) {
        try {
            mListener = fragment as FragmentInteractionListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$fragment must implement ")
        }
    }
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

}
