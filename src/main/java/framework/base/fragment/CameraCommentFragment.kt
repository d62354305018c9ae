/*
 * Builds a screen where the user rates and comments on a camera capture before moving on. On view
 * creation it reads a serialized settings map from an app file and a ConfigChain config to decide
 * which sections to show, fills a toggleable list of two social entries, and wires the buttons.
 * Next stores the rating and comment text in default shared preferences. Both buttons then report
 * a Constant action and this class to the host activity, which must implement
 * FragmentInteractionListener.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.LocationAdapter
import framework.base.constant.Constant
import framework.base.model.Location
import java.io.ObjectInputStream

class CameraCommentFragment : Fragment(), View.OnClickListener {
    private var mListener: FragmentInteractionListener? = null
    /**
     * Set in onViewCreated; being lateinit, reading it before that throws.
     */
    private lateinit var mAppConfig: ConfigChain

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_camera_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loaded here because the rating check below reads its "Ratings" map.
        mAppConfig = ConfigChain(requireContext()).load(ConfigChain.APPCONFIG)
        // Deserializes a map from a file in the app's internal storage; the map must hold a nested
        // "Camera" map of String flags, read below.
        val input = ObjectInputStream(requireContext().openFileInput("map_any.txt"))
        val map = input.readObject() as Map<String, Any>
        input.close()

        // The casts are unchecked. A missing "Camera" entry or a non-String flag throws. A flag of
        // "true" in any case shows the weather section, and any other text hides it.
        val camera = map["Camera"] as Map<String, Any>
        val renderWeather = camera["RenderWeather"] as String
        if (renderWeather.toBoolean()) {
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutWeather)
                .visibility = View.VISIBLE
        } else requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutWeather)
            .visibility = View.GONE

        val socialList = ArrayList<Location>()
        socialList.add(Location("adwjkawd","Twitter",false))
        socialList.add(Location("sfkuhfed","Facebook",false))
        // The adapter gets this copy, whose entries are the same Location objects as in
        // socialList, so toggling one changes both.
        val socialListTemp = ArrayList<Location>()
        socialListTemp.addAll(socialList)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewSocial).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSocial).adapter =
            LocationAdapter(socialListTemp) { item: Location, position: Int ->
                socialListTemp[position].checked = !item.checked
                requireView().findViewById<RecyclerView>(R.id.recyclerViewSocial).adapter?.notifyDataSetChanged()
            }
        requireView().findViewById<Button>(R.id.buttonCommentCancel).setOnClickListener {
            onButtonPressed(
                Constant.CANCEL
            )
        }
        // Hide the rating controls when ratings are disabled in the app config
        if (!mAppConfig.getMap("Ratings").getBoolean("Enabled",true).mBoolean)
        {
            requireView().findViewById<RatingBar>(R.id.ratingBar).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textViewRatingTitle).visibility = View.GONE
        }
        requireView().findViewById<Button>(R.id.buttonCommentNext).setOnClickListener {
            // The float star value is truncated, so 3.5 stars is saved as "3".
            val rating: Int = requireView().findViewById<RatingBar>(R.id.ratingBar).rating.toInt()
            Log.d("RATING", rating.toString())
            // Both values are written as strings with separate asynchronous apply calls before the
            // host is told to move on.
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putString("image_rating", rating.toString()).apply()
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putString(
                    "image_comment",
                    requireView().findViewById<EditText>(R.id.editTextComment).text.toString()
                ).apply()
            onButtonPressed(Constant.NEXT)
        }

    }

    fun onButtonPressed(action: Int) {
        // Passing the class lets a host shared by several screens tell which one sent the action;
        // after onDetach the call does nothing.
        mListener?.fragmentInteraction(action, this.javaClass)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host without the listener fails at once with a RuntimeException.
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
     * Click handling goes through the lambdas set in onViewCreated; this override is empty.
     */
    override fun onClick(p0: View?) {
    }

    companion object {
        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance(): CameraCommentFragment {
            return CameraCommentFragment()
        }
    }
}
