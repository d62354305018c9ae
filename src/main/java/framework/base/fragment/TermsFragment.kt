package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.Constant

/**
 * The "TermsAccept" step of the start-up sequence: shows the terms of use (raw terms_de_de) and
 * reports accept as NEXT and decline as CANCEL to the host, which continues or ends the start.
 * IntroActivity creates it through its no-argument constructor.
 */
class TermsFragment : Fragment(), View.OnClickListener {

    private var mListener: FragmentInteractionListener? = null

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.buttonAccept -> onButtonPressed(Constant.NEXT)
            R.id.buttonDecline -> onButtonPressed(Constant.CANCEL)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_terms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TermsViewFragment.showLegalText(view.findViewById<LinearLayout>(R.id.linearLayoutTerms), view.findViewById(R.id.textViewTerms),
            R.raw.terms_de_de)
        view.findViewById<Button>(R.id.buttonAccept).setOnClickListener(this)
        view.findViewById<Button>(R.id.buttonDecline).setOnClickListener(this)
    }

    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, javaClass)
    }

    override fun onAttach(context: Context) {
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
}
