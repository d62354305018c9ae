/*
 * Shows the media of one server stream in a three-column grid and passes approve or decline
 * choices to the hosting context. newInstance stores the stream as a serializable argument, and
 * onViewCreated reads it back, wires the two buttons and builds the grid adapter. Tapping a grid
 * cell serializes the whole stream to JSON and opens a details activity at that cell's position.
 * Button presses go through mListener, which is set in onAttach and cleared in onDetach, so
 * actions are only forwarded while the fragment is attached.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson

import framework.base.FotoViewDetailsActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.FotoDetailsAdapter
import framework.base.constant.Constant
import framework.base.rest.Model
import framework.base.util.GridSpacingItemDecoration
import framework.helper.dpToPx

import kotlinx.android.synthetic.main.fragment_foto_details.*
import kotlinx.android.synthetic.main.fragment_foto_details.view.*

/**
 * FotoStreamDetailsFragment Class showing the media of a server stream in a grid
 *
 */
class FotoStreamDetailsFragment : Fragment(), View.OnClickListener {
    // Listener of the hosting context
    private var mListener: FragmentInteractionListener? = null

    override fun onClick(view: View?) {
        // The view is force-unwrapped, so a null view throws, and a click from any view other than
        // the two buttons is ignored.
        if (view!!.id == buttonApprove.id) {
            // continue process
            onButtonPressed(Constant.NEXT)
        } else if (view.id == buttonDecline.id) {
            // cancel process
            onButtonPressed(Constant.CANCEL)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_foto_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().buttonApprove.setOnClickListener(this)
        requireView().buttonDecline.setOnClickListener(this)
        // get the server stream passed
        val serverStream: Model.ServerStream =
            arguments?.getSerializable("serverStream") as Model.ServerStream

        // The argument read above is cast without a null check, so creating the fragment without a
        // "serverStream" argument (for example, not through newInstance) makes the cast throw.
        requireView().recyclerViewSocial.layoutManager =
            GridLayoutManager(context, 3)
        // This repeats the column count given to GridLayoutManager as a separate literal, so both
        // need changing together.
        val spanCount = 3 // 3 columns
        val spacing = dpToPx(4)
        requireView().recyclerViewSocial.addItemDecoration(
            GridSpacingItemDecoration(
                spanCount,
                spacing,
                false
            )
        )
        // The click lambda gets the tapped media and its index but only uses the index. The extras
        // carry the whole stream as JSON, its media count, the tapped position and the IMAGEDETAIL
        // type.
        requireView().recyclerViewSocial.adapter =
            FotoDetailsAdapter(serverStream.media)
            { media: Model.ServerStreamMedia, i: Int ->
                val json = Gson().toJson(serverStream)
                startActivity(
                    Intent(
                        context,
                        FotoViewDetailsActivity::class.java
                    ).putExtra("data", json)
                        .putExtra("size", serverStream.media.size).putExtra("position", i)
                        .putExtra("type", ImageFragment.IMAGEDETAIL)
                )

            }
    }

    /**
     * Method to invoke the defined actions
     *
     * @param action the defined action
     */
    fun onButtonPressed(action: Int) {
        // A press after onDetach is dropped silently because mListener is null then.
        if (mListener != null) {
            mListener!!.fragmentInteraction(
                action,
                javaClass
            )
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            // A context that does not implement the listener gets a RuntimeException that names
            // it, while a null context throws from the !! instead.
            throw RuntimeException("${context!!} must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {

        /**
         * Creates a new instance for the given server stream
         *
         * @param serverStream the stream whose media is shown
         */
        fun newInstance(serverStream: Model.ServerStream): FotoStreamDetailsFragment {
            val fragment =
                FotoStreamDetailsFragment()
            val args = Bundle()
            // The key must match the one read in onViewCreated.
            args.putSerializable("serverStream", serverStream)
            fragment.arguments = args
            return fragment
        }
    }
}
