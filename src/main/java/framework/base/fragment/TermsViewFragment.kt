package framework.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.RawRes
import androidx.fragment.app.Fragment

import framework.base.ConfigChain
import framework.base.R
import framework.base.constant.AppTheme

/**
 * Shows a legal text (imprint, terms of use, privacy) from the raw resource whose id the bundle
 * carries as "content", in the LegalView colours of the app theme.
 */
class TermsViewFragment : Fragment() {

    companion object {
        fun newInstance(bundle: Bundle): TermsViewFragment {
            val fragment = TermsViewFragment()
            fragment.arguments = bundle
            return fragment
        }

        /** Shows the raw text [content] in [textView] on [background], in the LegalView theme's colours. */
        fun showLegalText(background: View, textView: TextView, @RawRes content: Int) {
            val legalView = ConfigChain(background.context).load(ConfigChain.APPTHEME)
            background.setBackgroundColor(
                legalView.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.LEGALVIEW).getColor(AppTheme.BACKGROUNDCOLOR))
            textView.setTextColor(legalView.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.LEGALVIEW).getColor(AppTheme.TEXTCOLOR))
            textView.text = background.resources.openRawResource(content).bufferedReader().use { it.readText() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_terms_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLegalText(view.findViewById<ScrollView>(R.id.scrollViewTermsView), view.findViewById(R.id.textViewTermsView),
            requireArguments().getInt("content"))
    }
}
