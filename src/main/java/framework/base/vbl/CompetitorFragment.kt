/*
 * Shows four team tiles and opens a detail screen for the tile the user taps. onCreateView
 * inflates the layout. onViewCreated then loads each tile's image with Picasso and binds each tile
 * to showTeamDetails with one ConstantVbl team id. showTeamDetails packs that id and the
 * TeamFragment class into an Intent for DetailActivity.
 */
package framework.base.vbl

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import framework.base.DetailActivity
import framework.base.R

class CompetitorFragment : Fragment() {

    companion object {

        /**
         * Sets no arguments Bundle, since the tiles are filled from constants and bundled
         * drawables.
         */
        fun newInstance(): CompetitorFragment {
            val competitorFragment = CompetitorFragment()
            return competitorFragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_competitor, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Searches inside this tile rather than from the root, because every KaderView holds a
        // child with the same imageViewTeam id.
        val imageTeamOne = requireView().findViewById<KaderView>(R.id.kaderViewTeamOne)
            .findViewById<ImageView>(R.id.imageViewTeam)
        // fit() scales the drawable to the ImageView's measured size and replaces any image
        // KaderView set from its XML attributes.
        Picasso.get().load(R.drawable.lueneburg).fit().into(imageTeamOne)
        requireView().findViewById<KaderView>(R.id.kaderViewTeamOne).setOnClickListener {
            showTeamDetails(ConstantVbl.TEAM_ONE)
        }

        val imageTeamTwo = requireView().findViewById<KaderView>(R.id.kaderViewTeamTwo)
            .findViewById<ImageView>(R.id.imageViewTeam)
        Picasso.get().load(R.drawable.friedrichshafen).fit().into(imageTeamTwo)
        requireView().findViewById<KaderView>(R.id.kaderViewTeamTwo).setOnClickListener {
            showTeamDetails(ConstantVbl.TEAM_TWO)
        }

        val imageTeamThree = requireView().findViewById<KaderView>(R.id.kaderViewTeamThree)
            .findViewById<ImageView>(R.id.imageViewTeam)
        Picasso.get().load(R.drawable.schwerin).fit().into(imageTeamThree)
        requireView().findViewById<KaderView>(R.id.kaderViewTeamThree).setOnClickListener {
            showTeamDetails(ConstantVbl.TEAM_THREE)
        }

        val imageTeamFour = requireView().findViewById<KaderView>(R.id.kaderViewTeamFour)
            .findViewById<ImageView>(R.id.imageViewTeam)
        Picasso.get().load(R.drawable.stuttgart).fit().into(imageTeamFour)
        requireView().findViewById<KaderView>(R.id.kaderViewTeamFour).setOnClickListener {
            showTeamDetails(ConstantVbl.TEAM_FOUR)
        }
    }


    /**
     * Puts the team id under "data" and the fragment class under "fragment". A Class is
     * Serializable, so it fits in the extras.
     */
    private fun showTeamDetails(team: String) {
        try {
            val intentTeam =Intent(context, DetailActivity::class.java)
                .putExtra("data", team)
                .putExtra("fragment", TeamFragment::class.java)

            startActivity(intentTeam)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
    }
}
