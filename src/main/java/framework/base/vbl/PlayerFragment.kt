/*
 * Shows one player's details: onViewCreated reads a serialized player and a team logo URL from the
 * arguments, loads portrait and logo with Picasso, and sets the name. It then turns selected
 * player fields into German key/value rows, each inflated into a holder layout. Arguments come
 * from newInstance, and the host must implement FragmentInteractionListener or attaching fails.
 */
package framework.base.vbl

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.squareup.picasso.Picasso

import framework.base.FragmentInteractionListener
import framework.base.R

class PlayerFragment : Fragment() {
    private var mListener: FragmentInteractionListener? = null
    private lateinit var mData: VblModel.Player
    private var url: String = "https://apihub.sams-server.de:9080/YOUR_API_KEY/get/"


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Expects the player under "data" and the logo URL under "logo"; each image loads only
        // when its URL is neither null nor empty.
        mData = arguments?.getSerializable("data") as VblModel.Player
        val logo = arguments!!.getString("logo")

        if (!mData.portraitPhoto.remoteUrl.isNullOrEmpty()) {
            Picasso.get().load(mData.portraitPhoto.remoteUrl).into(requireView().findViewById<ImageView>(R.id.imageViewPlayer))
        }
        if (!logo.isNullOrEmpty()) {
            Picasso.get().load(logo).into(requireView().findViewById<ImageView>(R.id.imageViewTeamLogo))
        }

        val playerName = requireView().findViewById<TextView>(R.id.textViewPlayerName)
        playerName.text = mData.name

        generatePlayerInfoList()
    }

    fun generatePlayerInfoList() {
        // Appends five entries to the player's own list before showing them; the size gets a unit
        // suffix, so 180 becomes "180 cm", and the position code is translated first.
        mData.playerInfoList.add(VblModel.PlayerInfo("Größe", "${mData.bodySize} cm"))
        mData.playerInfoList.add(VblModel.PlayerInfo("Jahrgang", mData.yearOfBirth))
        mData.playerInfoList.add(VblModel.PlayerInfo("Nationalität", mData.nationality))
        mData.playerInfoList.add(VblModel.PlayerInfo("Position", getPositionName(mData.position)))
        mData.playerInfoList.add(VblModel.PlayerInfo("Trikotnummer", mData.jerseyNumber))

        showPlayerInfo(mData.playerInfoList)
    }

    /**
     * Compares case-insensitively against six codes, so "setter" and "Setter" both give "Zuspiel";
     * any other value, even an empty one, comes back unchanged with its original casing.
     */
    private fun getPositionName(position: String): String {
        val lower = position.toLowerCase()

        when {
            lower == "SETTER".toLowerCase() -> return "Zuspiel"
            lower == "OPPOSITE".toLowerCase() -> return "Diagonal"
            lower == "WING_SPIKER".toLowerCase() -> return "Außenangriff"
            lower == "MIDDLE_BLOCKER".toLowerCase() -> return "Mittelblock"
            lower == "LIBERO".toLowerCase() -> return "Libero"
            lower == "UNIVERSAL".toLowerCase() -> return "Universal"
            else -> return position
        }
    }

    /**
     * Each row is inserted at index 0, ahead of the rows already there, so the order flips: after
     * generatePlayerInfoList the top row is Trikotnummer and the bottom row is Größe. Needs an
     * attached context and a created view.
     */
    fun showPlayerInfo(playerInfoList: List<VblModel.PlayerInfo>) {
        for (playerInfo in playerInfoList) {
            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated without a parent; the addView call below supplies MATCH_PARENT layout
            // parameters instead.
            val rowView: View = inflater.inflate(R.layout.player_info_view, null)

            val keyView = rowView.findViewById<TextView>(R.id.textViewPlayerInfoKey)
            val valueView = rowView.findViewById<TextView>(R.id.textViewPlayerInfoValue)
            keyView.text = playerInfo.key
            valueView.text = playerInfo.value

            requireView().findViewById<LinearLayout>(R.id.linearLayoutPlayerInfoHolder).addView(rowView, 0, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * Throws when the host context does not implement FragmentInteractionListener; onDetach clears
     * the stored reference again.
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

    companion object {

        /**
         * The bundle becomes the arguments that onViewCreated reads, so it must carry both the
         * player and the logo URL.
         */
        fun newInstance(bundle: Bundle): PlayerFragment {
            val fragment = PlayerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


}
