/*
 * Shows one team's details: the team id comes from the fragment arguments under "data", and the
 * fragment then fetches that team, shows its logo and photo, and lists its players. onViewCreated
 * sets a background colour that depends on the package name, stores the id, prepares the list and
 * starts the first loadContent. loadContent picks a base endpoint by package name and appends the
 * id. It then covers the screen with a loading child in frameLayoutHolder and requests the data
 * off the main thread. On success it hides that holder and binds the views; on failure it adds an
 * error child instead. fragmentInteraction runs loadContent again, and onDetach disposes the
 * stored request.
 */
package framework.base.vbl

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.fragment.LoadingErrorFragment
import framework.base.fragment.LoadingFragment
import framework.base.rest.ApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class TeamFragment : Fragment(), FragmentInteractionListener {

    /**
     * Built on first access, which is the first loadContent call, and then reused for every
     * reload.
     */
    val apiService by lazy {
        ApiService.createApiService()
    }

    override fun appThemeChanger(theme: String) {
        TODO("not implemented")
    }

    /**
     * Rebuilt by each loadContent call as a package-specific base followed by teamId.
     */
    private var url: String = ""
    /**
     * Set once in onViewCreated, before the first loadContent, so every request targets the same
     * team.
     */
    private var teamId: String = ""
    private var mListener: FragmentInteractionListener? = null
    /**
     * Each loadContent call overwrites this, so onDetach disposes only the most recently started
     * request.
     */
    var disposable: Disposable? = null

    companion object {
        /**
         * The bundle must hold the team id as a String under "data", because onViewCreated reads
         * it with a non-null assertion.
         */
        @JvmStatic
        fun newInstance(bundle: Bundle) = TeamFragment().apply {
            arguments = bundle
        }
    }

    /**
     * Both arguments are ignored: any interaction from a child or caller simply reloads the team.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadContent()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_team, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Two of the listed packages get a custom tint, the others white; an unlisted package
        // keeps the layout's own background.
        when (context!!.packageName) {
            "com.sportsfan_app.belgianvolleyleague" -> requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(Color.WHITE)
            "com.sportsfan_app.lnvtv" -> requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(Color.WHITE)
            "com.sportsfan_app.dvvpokal" -> requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(Color.parseColor("#90cdc1"))
            "com.sportsfan_app.lnvtv.debug" -> requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(Color.WHITE)
            "com.sportsfan_app.nvausa.debug" -> requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(Color.WHITE)
            "com.sportsfan_app.nvausa" -> requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(Color.WHITE)
            "com.sportsfan_app.belgianvolleyleague.debug" -> requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(Color.WHITE)
            "com.sportsfan_app.vblsupercup" -> requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(Color.WHITE)
            "com.sportsfan_app.vblsupercup.debug" -> requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(Color.WHITE)
            "com.sportsfan_app.dvvpokal.debug" -> requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(Color.parseColor("#90cdc1"))
        }

        // A missing "data" argument throws here, before any request is made.
        teamId = arguments?.getString("data")!!

        // Only the layout manager is set here; the adapter is attached later, once team data
        // arrives.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTeam).apply {
            layoutManager = LinearLayoutManager(this@TeamFragment.context, RecyclerView.VERTICAL, false)
        }

        loadContent()
    }

    /**
     * Public so it can be triggered again, as fragmentInteraction does, without recreating the
     * view.
     */
    fun loadContent() {
        when (context!!.packageName) {
            "com.sportsfan_app.belgianvolleyleague" -> url = "http://www.teamstats.example/api/api-teamdetails.php?teamid="
            "com.sportsfan_app.lnvtv" -> url = "http://www.teamstats.example/api/api-teamdetails.php?teamid="
            "com.sportsfan_app.dvvpokal" -> url = "https://apihub.sams-server.de:9080/YOUR_API_KEY/get/"
            "com.sportsfan_app.lnvtv.debug" -> url = "http://www.teamstats.example/api/api-teamdetails.php?teamid="
            "com.sportsfan_app.nvausa.debug" -> url = "http://www.teamstats.example/api/api-teamdetails.php?teamid="
            "com.sportsfan_app.nvausa" -> url = "http://www.teamstats.example/api/api-teamdetails.php?teamid="
            "com.sportsfan_app.belgianvolleyleague.debug" -> url = "http://www.teamstats.example/api/api-teamdetails.php?teamid="
            // This app's own package reads the team-data host that MvpVotingFragment uses, like the flavour below
            "framework.base",
            "com.sportsfan_app.vblsupercup" -> url = "https://apihub.sams-server.de:9080/YOUR_API_KEY/get/"
            "com.sportsfan_app.vblsupercup.debug" -> url = "https://apihub.sams-server.de:9080/YOUR_API_KEY/get/"
            "com.sportsfan_app.dvvpokal.debug" -> url = "https://apihub.sams-server.de:9080/YOUR_API_KEY/get/"
        }
        // For example, a base ending in "teamid=" plus an id of "42" yields a query ending in
        // "teamid=42".
        url += teamId

        // The overlay goes up before subscribing, so it covers the screen until either callback
        // runs.
        showLoadingView()
        // subscribeOn(io) keeps the network call off the main thread, and observeOn(mainThread)
        // lets both callbacks touch views.
        disposable = apiService.teamData(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { team ->
                            showContentView()
                            // Picasso loads both images asynchronously, so the list below can
                            // appear before the pictures do.
                            Picasso.get().load(team.teamLogo).into(requireView().findViewById<ImageView>(R.id.imageViewTeamLogo))
                            Picasso.get().load(team.teamPhoto).into(requireView().findViewById<ImageView>(R.id.imageViewTeam))
                            // Each successful load replaces the adapter, so a reload shows the
                            // fresh player list rather than appending to it.
                            requireView().findViewById<RecyclerView>(R.id.recyclerViewTeam).apply {
                                // Tapping a player only navigates for the packages listed
                                // below; for every other package the click does nothing.
                                adapter = TeamAdapter(team.players) { player ->
                                    // Only these apps open the player details screen
                                    when (this@TeamFragment.context!!.packageName) {
                                        "com.sportsfan_app.dvvpokal" -> {
                                            // Passes the tapped player, the team logo, the
                                            // PlayerFragment class and an empty "data" string to
                                            // DetailActivity.
                                            val intent = Intent(this@TeamFragment.context, DetailActivity::class.java)
                                            startActivity(intent
                                                    .putExtra("player", player)
                                                    .putExtra("logo", team.teamLogo)
                                                    .putExtra("fragment", PlayerFragment::class.java)
                                                    .putExtra("data", ""))
                                        }
                                        // This app's own package opens the player details like the flavour below
                                        "framework.base",
                                        "com.sportsfan_app.vblsupercup" -> {
                                            val intent = Intent(this@TeamFragment.context, DetailActivity::class.java)
                                            startActivity(intent
                                                    .putExtra("player", player)
                                                    .putExtra("logo", team.teamLogo)
                                                    .putExtra("fragment", PlayerFragment::class.java)
                                                    .putExtra("data", ""))
                                        }
                                        "com.sportsfan_app.vblsupercup.debug" -> {
                                            val intent = Intent(this@TeamFragment.context, DetailActivity::class.java)
                                            startActivity(intent
                                                    .putExtra("player", player)
                                                    .putExtra("logo", team.teamLogo)
                                                    .putExtra("fragment", PlayerFragment::class.java)
                                                    .putExtra("data", ""))
                                        }
                                        "com.sportsfan_app.dvvpokal.debug" -> {
                                            val intent = Intent(this@TeamFragment.context, DetailActivity::class.java)
                                            startActivity(intent
                                                    .putExtra("player", player)
                                                    .putExtra("logo", team.teamLogo)
                                                    .putExtra("fragment", PlayerFragment::class.java)
                                                    .putExtra("data", ""))
                                        }
                                    }
                                }
                            }
                        }, { showLoadingErrorView(framework.base.constant.Constant.RETRY) })
    }

    /**
     * Uses add rather than replace, so any child already in the holder stays beneath the new
     * loading fragment.
     */
    private fun showLoadingView() {
        childFragmentManager.apply {
            beginTransaction().apply {
                this.add(R.id.frameLayoutHolder,LoadingFragment.newInstance())
                commit()
            }
        }
    }

    /**
     * The type is handed straight to LoadingErrorFragment; loadContent always passes
     * Constant.RETRY.
     */
    private fun showLoadingErrorView(type: Int) {
        childFragmentManager.apply {
            beginTransaction().apply {
                this.add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(type))
                commit()
            }
        }
    }

    /**
     * GONE hides the holder together with whatever loading or error children it holds, and frees
     * its space in the layout.
     */
    internal fun showContentView() {
        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).apply {
            visibility = View.GONE
        }
    }

    /**
     * Forwards the action, tagged with this fragment's class, to the host; nothing happens while
     * the fragment is detached.
     */
    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, this.javaClass)
    }

    /**
     * The host must implement FragmentInteractionListener; any other host makes attachment throw.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString()
                    + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference keeps onButtonPressed from calling a host the fragment no longer
        // belongs to.
        mListener = null
        // Disposing the current request stops its callbacks from touching the view after detach.
        disposable?.dispose()
    }
}
