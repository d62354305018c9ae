/*
 * Edits or creates a note for one scanned entry, sends it to the server, and on success stores it
 * in the local note list before telling the host to finish. onViewCreated reads the entry from the
 * arguments and fills both fields. The save button builds a new entry from the current text, and
 * uploadNote posts it as JSON. Only the success callback calls saveNote, which merges the entry
 * into the list kept in shared preferences under "qr_note". The host activity must implement
 * FragmentInteractionListener, or onAttach throws.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.Constant
import framework.base.dialog.DecisionDialog
import framework.base.model.QRCodeData
import framework.base.rest.ApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class NoteFragment : Fragment(), View.OnClickListener {
    /**
     * Holds the latest upload subscription. Each save replaces it, and onDetach disposes it.
     */
    var disposable: Disposable? = null
    private var mListener: FragmentInteractionListener? = null
    /**
     * Becomes true when the passed entry already has an id. It decides both which id is sent and
     * whether saveNote replaces an entry or appends one.
     */
    private var mEdit: Boolean = false
    /**
     * Set only in onViewCreated, so reading it earlier throws because it is not initialized.
     */
    private lateinit var mData: QRCodeData.QRCodeEntry
    val apiService: ApiService
            by lazy { ApiService.create(Constant.BASE_DOWNLOAD) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The bundle given to newInstance must hold an entry under "data"; without one the
        // non-null cast fails.
        mData = arguments?.getSerializable("data") as QRCodeData.QRCodeEntry
        if (mData.id.isNotEmpty()) {
            mEdit = true
        }
        val contentField = requireView().findViewById<EditText>(R.id.editTextContent)
        contentField.setText(mData.scanResult, TextView.BufferType.EDITABLE)

        val noteField = requireView().findViewById<EditText>(R.id.editTextNote)
        noteField.setText(mData.note, TextView.BufferType.EDITABLE)

        requireView().findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            // The left button only closes the dialog. Any other choice finishes the screen without
            // saving the typed text.
            DecisionDialog(requireContext()) { which ->
                if (which != DecisionDialog.LEFT) onButtonPressed(DetailActivity.FINISH)
            }.generate()
                    .setTitle("Achtung")
                    .setMessage("Die eingebenen Daten werden nicht gespeichert!")
                    .setButtonLeftName("Abbrechen")
                    .setButtonRightName("Verwerfen").show()
        }
        requireView().findViewById<Button>(R.id.buttonSave).setOnClickListener {
            val text = requireView().findViewById<EditText>(R.id.editTextContent).text.toString()
            val note = requireView().findViewById<EditText>(R.id.editTextNote).text.toString()
            // An edited note keeps its id, so the server updates it instead of adding another
            val id = if (mEdit) mData.id else System.currentTimeMillis().toString()
            // The entry is built from the field text as it is now, not from mData.
            val entry = QRCodeData.QRCodeEntry(text, note, id)
            uploadNote(entry)

        }
    }

    /**
     * Sends the entry under the keys i, u, s and n. The user comes from the "username" preference,
     * or is empty if none is stored.
     */
    fun uploadNote(item: QRCodeData.QRCodeEntry) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val user = prefs.getString("username", "")

        val jsonObject = JSONObject()
        jsonObject.put("i", item.id)
        jsonObject.put("u", user)
        jsonObject.put("s", item.scanResult)
        jsonObject.put("n", item.note)

        // The request runs on the io scheduler and the callbacks run on the main thread, so
        // saveNote and the view work happen there.
        disposable = apiService.sendNote(jsonObject.toString()).subscribeOn(
                Schedulers.io()
        ).observeOn(
                AndroidSchedulers.mainThread()
        ).subscribe({
            saveNote(item)
            onButtonPressed(DetailActivity.FINISH)
        }, {
            // Nothing was saved; the screen stays open so the note can be sent again.
            Snackbar.make(requireView(), getString(R.string.error_sending_data), Snackbar.LENGTH_LONG).show()
        })
    }

    /**
     * An empty stored string starts a new list. Otherwise the stored JSON is parsed, changed and
     * written back; apply writes in the background.
     */
    private fun saveNote(item: QRCodeData.QRCodeEntry) {
        var list: QRCodeData.QRCodeList = QRCodeData.QRCodeList(ArrayList())
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val json = prefs.getString("qr_note", "")
        if (json.isNotEmpty()) {
            list = Gson().fromJson(json, QRCodeData.QRCodeList::class.java)
        }

        if (mEdit)
            // The lookup uses mData, the entry as it was loaded, not the edited one, so the entry
            // at that position is replaced in place.
            list.items[list.items.indexOf(mData)] = item
        else
            list.items.add(item)
        val saveJson = Gson().toJson(list)
        prefs.edit()
                .putString("qr_note", saveJson)
                .apply()
        onButtonPressed(DetailActivity.FINISH)
    }

    /**
     * Passes this fragment's class with the action so the host can tell which fragment sent it.
     * Once detached it does nothing.
     */
    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, this.javaClass)
    }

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
        // Disposing the pending upload stops its callbacks from touching the view after detach.
        disposable?.dispose()
    }

    companion object {
        /**
         * Arguments are set only here, so callers must use this factory to supply the "data"
         * entry.
         */
        fun newInstance(bundle: Bundle): NoteFragment {
            val fragment = NoteFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onClick(view: View?) {

    }
}
