/*
 * Lets the user pick which photo stream a capture belongs to. It reads a serialized settings map
 * to show or hide the new-stream section, rebuilds a FotoStream from JSON stored in shared
 * preferences, and lists its non-official streams as checkable locations. A search field filters
 * the shown list by name, and tapping the title resets it. Next stores the chosen stream's id and
 * name in preferences before reporting Constant.NEXT and this class to the host. The shown list
 * shares Location objects with the full list, so checks made in any filtered view survive.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.LocationAdapter
import framework.base.constant.Constant
import framework.base.model.Location
import framework.base.rest.Model
import java.io.ObjectInputStream

class CameraLocationFragment : Fragment(), View.OnClickListener {
    private var mListener: FragmentInteractionListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_camera_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val input = ObjectInputStream(requireContext().openFileInput("map_any.txt"))
        val map = input.readObject() as Map<String, Any>
        input.close()

        // Same unchecked casts as the comment screen. "CanCreateNewStream" set to "true" in any
        // case shows the new-stream section.
        val camera = map["Camera"] as Map<String, Any>
        val canCreateNewStream = camera["CanCreateNewStream"] as String
        if (canCreateNewStream.toBoolean()) {
            requireView().findViewById<LinearLayout>(R.id.linearLayoutNewStream).visibility =
                View.VISIBLE
        } else requireView().findViewById<LinearLayout>(R.id.linearLayoutNewStream).visibility =
            View.GONE


        // This stays null when no "fotostream_content" is stored, and the loop below then throws,
        // so that JSON must be saved before this screen opens.
        var fotoStream: Model.FotoStream? = null

        val fotoStreamJSON = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString("fotostream_content", null)
        if (fotoStreamJSON != null)
            fotoStream = Gson().fromJson(
                fotoStreamJSON, Model.FotoStream::class.java
            )
        // Only non-official streams are offered as locations
        val locationList = ArrayList<Location>()
        for (i in fotoStream!!.allAvailableStreams) {
            // The comparison ignores case, so "official" and "Official" are both excluded.
            if (!i.streamType.equals("OFFICIAL", true)) {
                // Every entry starts unchecked, whatever was chosen before.
                locationList.add(Location(i.streamId, i.streamName, false))
            }
        }
        // locationList stays the full set; this list is what the adapter shows, and search and
        // reset clear and refill it.
        val locationListTemp = ArrayList<Location>()
        locationListTemp.addAll(locationList)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocation).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocation).adapter =
            LocationAdapter(locationListTemp) { item: Location, position: Int ->
                locationListTemp[position].checked = !item.checked
                requireView().findViewById<RecyclerView>(R.id.recyclerViewLocation).adapter?.notifyDataSetChanged()
            }
        requireView().findViewById<TextView>(R.id.textViewLocationTitle).setOnClickListener {
            // Restores every stream and empties the search field.
            locationListTemp.clear()
            locationListTemp.addAll(locationList)
            requireView().findViewById<EditText>(R.id.editTextSearch).setText("")
            requireView().findViewById<RecyclerView>(R.id.recyclerViewLocation).adapter?.notifyDataSetChanged()
        }
        requireView().findViewById<EditText>(R.id.editTextSearch).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // An empty field leaves the current list as it is; only the title tap restores the
                // full list.
                if (p0!!.isNotEmpty()) {
                    locationListTemp.clear()
                    val temp = ArrayList<Location>()
                    for (d in locationList) {
                        // Case-insensitive substring match, so "par" keeps "City Park".
                        if (d.name.contains(p0, true)) {
                            temp.add(d)
                        }
                    }
                    locationListTemp.addAll(temp)
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewLocation).adapter?.notifyDataSetChanged()
                }
            }

        })

        requireView().findViewById<Button>(R.id.buttonLocationCancel).setOnClickListener {
            onButtonPressed(
                Constant.CANCEL
            )
        }

        requireView().findViewById<Button>(R.id.buttonLocationNext).setOnClickListener {
            // The checked location (else the stream the camera gate chose) is stored for the upload.
            val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
            // With several checked, the first in full-list order wins; with none checked and no
            // stored id matching, nothing is written and Next still proceeds.
            val chosen = locationList.firstOrNull { it.checked } ?: locationList.firstOrNull { it.id == pref.getString("image_stream_id", "") }
            if (chosen != null) pref.edit().putString("image_stream_id", chosen.id).putString("image_location_name", chosen.name).apply()
            onButtonPressed(
                Constant.NEXT
            )
        }
    }

    fun onButtonPressed(action: Int) {
        // Same host callback as the comment screen; it does nothing once detached.
        mListener?.fragmentInteraction(action, this.javaClass)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener or attaching throws.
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

    /**
     * Clicks are handled by the lambdas above; this override is empty.
     */
    override fun onClick(p0: View?) {
    }

    companion object {
        fun newInstance(): CameraLocationFragment {
            return CameraLocationFragment()
        }
    }
}
