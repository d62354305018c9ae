/*
 * Shows the saved QR code entries as a vertical list and reports approve or decline presses to the
 * host activity. Each onResume reads the JSON stored under the "qr_note" preference and parses it
 * with Gson. It then binds the result to the RecyclerView through ListAdapter, so the list
 * reflects what is stored each time the fragment returns. The host is kept in mListener from
 * onAttach to onDetach.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.ListAdapter
import framework.base.constant.Constant
import framework.base.model.QRCodeData

import java.util.ArrayList

class ListFragmentDBdeprecated : Fragment(), View.OnClickListener {
    private var mListener: FragmentInteractionListener? = null
    private var mMap: Map<String, Any>? = null

    /**
     * The clicked id is compared with the ids of the two buttons in the inflated layout: approve
     * sends Constant.NEXT, decline sends Constant.CANCEL, and any other view is ignored.
     */
    override fun onClick(v: View?) {
        when(v!!.id) {
            requireView().findViewById<Button>(R.id.buttonApprove).id -> {
                onButtonPressed(Constant.NEXT)
            }
            requireView().findViewById<Button>(R.id.buttonDecline).id -> {
                onButtonPressed(Constant.CANCEL)
            }
        }
    }

    companion object {
        fun newInstance(): ListFragmentDBdeprecated {
            return ListFragmentDBdeprecated()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_table, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // fragment_table starts the list invisible (TableFragment shows it once loaded)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).visibility = View.VISIBLE
        // Starts from an empty list, so a missing or empty "qr_note" value gives an empty table;
        // only a non-empty string reaches Gson.
        var qrCodeList = QRCodeData.QRCodeList(ArrayList())
        val entities = PreferenceManager.getDefaultSharedPreferences(context).getString("qr_note", "")
        if (null != entities && entities.length > 0) {
            qrCodeList = Gson().fromJson(entities, QRCodeData.QRCodeList::class.java)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).adapter = ListAdapter(R.layout.item_list,  qrCodeList.items,
                {
                    // On tap, DetailActivity gets the tapped entry under "qrEntry" and the
                    // NoteFragment class under "fragment"; the position argument is not used.
                    item: QRCodeData.QRCodeEntry, i: Int ->
                    context!!.startActivity(
                            Intent(context, DetailActivity::class.java)
                                    .putExtra("data", "")
                                    .putExtra("qrEntry", item)
                                    .putExtra("fragment",
                                            NoteFragment::class.java
                                    )
                    )
                }
        )
    }

    /**
     * Passes this fragment's class along with the action so the host can tell which screen sent
     * it; does nothing while no listener is attached, as after onDetach.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, this::class.java)
        }
    }

    /**
     * The host activity must implement FragmentInteractionListener; otherwise attaching throws a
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
