/*
 * Shows the MVP candidates for one side, chosen by mType from the "data" argument, and sends a
 * single vote. onViewCreated fetches four teams. Once all four have arrived, loadContent fetches
 * the voting data, and showContent matches each choice's id against the team players to build the
 * RecyclerView rows. Tapping a row stores mSelectedItem. The send button then calls setMvp, which
 * posts the chosen player id and on success saves a per-side voted flag that disables sending on
 * later visits. All requests share disposable, and the host must implement
 * FragmentInteractionListener, which receives action 99 on each selection and
 * DetailActivity.FINISH after a successful vote.
 */
package framework.base.vbl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.Constant
import framework.base.dialog.DecisionDialog
import framework.base.fragment.WebViewFragment
import framework.base.rest.ApiService
import framework.helper.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MvpVotingFragment : Fragment(), View.OnClickListener {
    val disposable = CompositeDisposable()
    private var mListener: FragmentInteractionListener? = null
    /**
     * loadTeamData builds each team request by appending a team id to this base.
     */
    private var url = "https://apihub.sams-server.de:9080/YOUR_API_KEY/get/"

    /**
     * Replaced by the "data" argument when one is given; it picks the response half in
     * loadContent, the voted flag in onViewCreated and setMvp, and the side sent by sendMvP.
     */
    var mType = "male"
    val downloadService: ApiService by lazy { ApiService.create(Constant.BASE_DOWNLOAD) }
    val apiService: ApiService by lazy { ApiService.create(Constant.BASE_API) }
    private val teamsList = mutableListOf<VblModel.Team>()
    private val playerVotingList = mutableListOf<VblModel.PlayerVoting>()
    /**
     * Index into playerVotingList; -1 means no row is chosen.
     */
    private var mSelectedItem = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mvp_voting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stays hidden until setMvp shows it for the send request.
        requireView().findViewById<ProgressBar>(R.id.progressBarLaoder).visibility = View.GONE
        arguments?.apply {
            getString("data")?.apply {
                mType = this
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewMvp).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        loadTeamData()

        requireView().findViewById<Button>(R.id.buttonSendMvp).apply {
            setOnClickListener {
                // This guard ensures setMvp never indexes playerVotingList with -1.
                if (mSelectedItem < 0) {
                    DecisionDialog(this@MvpVotingFragment.context!!) {}.generate().setButtonRightName("OK")
                            .setTitle("keine Auswahl").setMessage("Du musst ${playerGenderType()} auswählen.").show()
                    return@setOnClickListener
                }
                val buttonSendMvp = requireView().findViewById<Button>(R.id.buttonSendMvp)
                // Disabling before the request keeps repeated taps from sending twice; setMvp's
                // error handler enables it again.
                buttonSendMvp.isEnabled = false
                setMvp()
            }
        }

        requireView().findViewById<ImageView>(R.id.imageViewHeader).setOnClickListener {
            startActivity(Intent(context, DetailActivity::class.java)
                    .putExtra("data", "http://apps.media.example/app/adredirect.php")
                    .putExtra("fragment", WebViewFragment::class.java))
        }

        PreferenceManager.getDefaultSharedPreferences(context).apply {
            // The flag setMvp stored for this side disables sending.
            if (this.getBoolean(if (mType == ConstantVbl.FEMALE) ConstantVbl.FEMALE_VOTED else ConstantVbl.MALE_VOTED, false)) {
                val buttonSendMvp = view?.findViewById<Button>(R.id.buttonSendMvp)
                buttonSendMvp?.isEnabled = false
                view?.findViewById<Button>(R.id.buttonSendMvp)?.text = "bereits gewählt"
            }
        }


    }

    private fun playerGenderType() = if (mType == ConstantVbl.MALE) "einen Spieler" else "eine Spielerin"

    private fun loadTeamData() {
        var counter = 0
        teamsList.clear()
        for (teamId in listOf(ConstantVbl.TEAM_ONE, ConstantVbl.TEAM_TWO, ConstantVbl.TEAM_THREE, ConstantVbl.TEAM_FOUR)) {
            // Each team request is added to disposable, which onDetach disposes.
            disposable.add(apiService.teamData(url + teamId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ teamData ->
                        teamsList.add(teamData)
                        // The counter is shared by all four team requests. Successes and failures
                        // both advance it. On the fourth completion, content loads only when all
                        // four teams arrived; after an earlier failure all four start again.
                        counter++
                        if (counter == 4) {
                            if (teamsList.size == 4) loadContent() else loadTeamData()
                        }
                    }, {
                        // A failure still counts toward the four completions. If the fourth
                        // completion is a failure, all four team requests start again with a fresh
                        // local counter and an emptied teamsList instead of loading content.
                        counter++
                        if (counter == 4) {
                            loadTeamData()
                        }
                    }))
        }
    }

    fun loadContent() {
        // The realm comes from preferences and defaults to an empty string when none is stored.
        val realm = PreferenceManager.getDefaultSharedPreferences(context).getString("realm", "")
        // The current millisecond time is sent as a string, so successive loads pass different
        // values.
        val time = System.currentTimeMillis()
        disposable.add(downloadService.mvpVotingData(realm, "vbl2018-mvp.txt", time.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (mType == "female") {
                        response.female?.let { showContent(it) }
                    } else {
                        response.male?.let { showContent(it) }
                    }
                }, { error ->
                    context!!.toast(error.message.toString())
                }))
    }


    fun showContent(mvpData: VblModel.MvpData) {
        // Rows follow the order of choices, and a choice whose id matches no player in any team is
        // dropped. For example, choices [7, 3] with player 3 in team A and player 7 in team B give
        // rows [7/B, 3/A]. Rows are appended to playerVotingList.
        mvpData.choices.forEach { mvpPlayer ->
            for (team in teamsList) {
                team.players.forEach { player ->
                    if (player.id == mvpPlayer.id) {
                        playerVotingList.add(VblModel.PlayerVoting(mvpPlayer, team))
                    }
                }
            }
        }

        mSelectedItem = -1

        // On a tap, the listener reports action 99, clears the old row's flag, sets the new one
        // and rebinds only those two positions. For example, with row 2 selected, tapping row 5
        // unsets row 2, sets row 5 and notifies positions 2 and 5.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMvp).adapter = VotingAdapter(playerVotingList, selectedItem = mSelectedItem, listener = { _, i ->
            onButtonPressed(99)

            val oldItem = mSelectedItem

            mSelectedItem = i

            if (oldItem >= 0) {
                playerVotingList[oldItem].selected = false
            }

            playerVotingList[i].selected = true

            if (oldItem >= 0)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewMvp).adapter?.notifyItemChanged(oldItem)

            requireView().findViewById<RecyclerView>(R.id.recyclerViewMvp).adapter?.notifyItemChanged(mSelectedItem)

        })
    }


    fun setMvp() {
        requireView().findViewById<ProgressBar>(R.id.progressBarLaoder).visibility = View.VISIBLE
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        val realm = pref.getString("realm", "")
        // Sends the realm, the side and the id of the chosen player; the button guard ensures
        // mSelectedItem is at least 0 here.
        disposable.add(apiService.sendMvP(realm, mType, playerVotingList[mSelectedItem].player.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (mType.equals(ConstantVbl.FEMALE)) {
                        pref.edit().putBoolean(ConstantVbl.FEMALE_VOTED, true).apply()
                    } else if (mType.equals(ConstantVbl.MALE)) {
                        pref.edit().putBoolean(ConstantVbl.MALE_VOTED, true).apply()
                    }
                    context!!.toast("Mvp wurde gewählt")
                    // The progress bar is left visible, since the host is asked to finish.
                    onButtonPressed(DetailActivity.FINISH)

                }, { error ->
                    requireView().findViewById<ProgressBar>(R.id.progressBarLaoder).visibility = View.GONE
                    val buttonSendMvp = requireView().findViewById<Button>(R.id.buttonSendMvp)
                    buttonSendMvp.isEnabled = true
                    context!!.toast(error.message.toString())
                }))
    }

    override fun onClick(view: View?) {

    }

    /**
     * Does nothing while mListener is null, which is the case before attach and after detach.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            // A host that does not implement the listener causes this exception; a null context
            // fails earlier on the !! with a NullPointerException.
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
        // Disposing the pending requests stops their callbacks from touching the view after detach.
        disposable.clear()
    }

    companion object {
        /**
         * The bundle's "data" string is read in onViewCreated to set mType.
         */
        fun newInstance(bundle: Bundle): MvpVotingFragment {
            val fragment = MvpVotingFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
