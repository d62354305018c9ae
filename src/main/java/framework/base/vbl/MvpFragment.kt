/*
 * Shows the MVP voting status for a women's and a men's side, fetched as one VblModel.Mvp from the
 * download service. applyTheme runs when the view is created and stores the highlight color that
 * the later text updates use. Each onResume, and each fragmentInteraction callback, then calls
 * loadContent. loadContent puts a loading fragment into frameLayoutHolder, runs the request on the
 * io scheduler and passes the result to showContent on the main thread, which then hides the
 * holder; a failure adds an error fragment instead. For each side, voted flags read from the
 * default shared preferences decide whether a voting prompt, a waiting text or the winner card is
 * shown.
 */
package framework.base.vbl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.squareup.picasso.Picasso

import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.setBackgroundColor
import framework.base.setBackgroundImage
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.fragment.LoadingErrorFragment
import framework.base.fragment.LoadingFragment
import framework.base.fragment.WebViewFragment
import framework.base.rest.ApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The hosting context must implement FragmentInteractionListener, which onAttach checks. This
 * fragment implements the same interface, and any call to its fragmentInteraction reloads the
 * content.
 */
class MvpFragment : Fragment(), View.OnClickListener, FragmentInteractionListener {

    /**
     * Host listener set in onAttach and cleared in onDetach; it is null outside that window, so
     * onButtonPressed then does nothing.
     */
    private var mListener: FragmentInteractionListener? = null

    companion object {
        /**
         * Takes no arguments and sets no Bundle on the fragment; everything it shows comes from
         * the network and from preferences at runtime.
         */
        fun newInstance(): MvpFragment {
            return MvpFragment()
        }
    }

    /**
     * Highlight color from the theme's DEFAULT components map, set in applyTheme and applied to
     * every info and player-name text in showContent; it stays 0 until applyTheme runs.
     */
    private var mTextColor: Int = 0
    private var type: Int = 0
    private var url: String = "https://data.example:9080/API_KEY_PLACEHOLDER/get/"
    /**
     * Handle to the request in flight, kept so that loadContent and onDetach can dispose it.
     */
    var disposable: Disposable? = null

    /**
     * Built on first access from Constant.BASE_DOWNLOAD and reused for all later loads; the first
     * access happens in loadContent.
     */
    val downloadService: ApiService by lazy {
        ApiService.create(Constant.BASE_DOWNLOAD)
    }

    val apiService: ApiService by lazy {
        ApiService.createApiService()
    }

    private val teamsList: MutableList<VblModel.Team> = mutableListOf()
    private val playerVotingList: MutableList<VblModel.PlayerVoting> = mutableListOf()

    /**
     * Both arguments are ignored: any action from any class triggers a full reload through
     * loadContent.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadContent()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain every id looked up later (holder, root, background image, info
        // and winner views), because the findViewById results are used without null checks.
        return inflater.inflate(R.layout.fragment_mvp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // applyTheme needs requireView(), so it can only run from this point on; it also sets
        // mTextColor before onResume triggers the first load.
        applyTheme()
        // Tapping the header opens DetailActivity with a fixed URL as "data" and WebViewFragment
        // as the fragment class to show.
        requireView().findViewById<ImageView>(R.id.imageViewHeader).setOnClickListener {
            startActivity(
                Intent(context, DetailActivity::class.java)
                    .putExtra(
                        "data",
                        "http://ads.example/redirect.php"
                    )
                    .putExtra("fragment", WebViewFragment::class.java)
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume, so the voted flags in preferences are read again whenever the
        // fragment comes back to the front.
        loadContent()
    }

    override fun onClick(view: View?) {

    }

    fun applyTheme() {
        // The same loaded chain serves every theme lookup below; each lookup starts with reset()
        // and then walks the nested maps down to a color or a string.
        val configChain = ConfigChain(requireContext()).load(ConfigChain.APPTHEME)
        configChain
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.CONTENTHUB)
            .getColor(AppTheme.TEXTCOLOR)
        mTextColor = configChain
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.DEFAULT)
            .getColor(AppTheme.HIGHLIGHTCOLOR)
        // An empty VIEWSBACKGROUNDIMAGE string selects the CONTENTHUB background color for the
        // root layout; any non-empty value selects the drawable named "background" from this app's
        // package, which is set on imageViewBackground.
        if (configChain
                .reset()
                .getMap(AppTheme.THEMEASSETS)
                .getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString
                .isEmpty()
        ) {
            setBackgroundColor(
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot),
                configChain
                    .reset()
                    .getMap(AppTheme.COMPONENTS)
                    .getMap(AppTheme.CONTENTHUB)
                    .getColor(AppTheme.BACKGROUNDCOLOR)
            )
        } else {
            // No background image configured in the theme: use the bundled "background" drawable
            val id = resources.getIdentifier("background", "drawable", requireContext().packageName)
            // getIdentifier returns 0 when no drawable has that name, and getDrawable then throws
            // Resources.NotFoundException; the !! additionally turns a null result into an
            // exception.
            setBackgroundImage(
                requireView().findViewById(R.id.imageViewBackground),
                ResourcesCompat.getDrawable(resources, id, null)!!
            )
        }
    }

    private fun showLoadingView() {
        val fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
        // This is add, not replace: each call places one more LoadingFragment in the holder, on
        // top of any earlier ones.
        fragmentTransaction.add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        fragmentTransaction.commit()
    }

    private fun showLoadingErrorView(type: Int) {
        val fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
        // The error fragment is added above any loading fragments already in the holder; type is
        // passed on to tell it which error to show.
        fragmentTransaction.add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(type))
        fragmentTransaction.commit()
    }

    private fun showContentView() {
        // Hides the whole holder while its child fragments stay attached, rather than removing
        // them.
        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.GONE
    }

    fun loadContent() {
        // Every call adds another LoadingFragment to the holder and replaces disposable, disposing
        // the earlier request first. This runs on each onResume and on every listener callback, so
        // repeated calls stack children in frameLayoutHolder.
        showLoadingView()
        disposable?.dispose()
        // The request arguments are the "realm" preference ("" when unset), a fixed file name, and
        // the current time in milliseconds as a string, so calls made in different milliseconds
        // send different values.
        disposable = downloadService
            .mvpVotingData(
                PreferenceManager.getDefaultSharedPreferences(context).getString("realm", ""),
                "mvp2019.txt",
                System.currentTimeMillis().toString()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { mvpVoting: VblModel.Mvp ->
                    showContent(mvpVoting)
                    // The views are filled before the holder is hidden, so the loading overlay
                    // stays in place until the content is set.
                    showContentView()
                },
                { _: Throwable ->
                    showLoadingErrorView(Constant.ERROR)
                }
            )
    }


    fun showContent(mvpData: VblModel.Mvp){
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Both flags default to false, so a fresh install shows the voting prompt for any side
        // that has choices.
        val femaleVoted = preferences.getBoolean(ConstantVbl.FEMALE_VOTED, false)
        val maleVoted = preferences.getBoolean(ConstantVbl.MALE_VOTED, false)

        // The general info text is shown only when neither side has a winner. Once either side has
        // one, it is hidden. winner and choices always have defaults, so a winner is one with a name.
        if(mvpData.female?.winner?.player?.name.isNullOrEmpty() && mvpData.male?.winner?.player?.name.isNullOrEmpty())
            // The safe calls make a null side, winner, player or name all count as no winner. For
            // example, a named female winner with a null male side hides the text.
            requireView().findViewById<TextView>(R.id.textViewInfo).visibility = View.VISIBLE
        else
            requireView().findViewById<TextView>(R.id.textViewInfo).visibility = View.GONE


        when{
            // Non-empty choices take precedence: while they exist, any winner for this side is
            // ignored and only the voting prompt or the already-voted text is shown.
            !mvpData.female?.choices.isNullOrEmpty() -> {
                when{
                    // Not yet voted: shows the prompt text and sets a click handler that opens
                    // MvpVotingFragment through DetailActivity, with ConstantVbl.FEMALE as data.
                    !femaleVoted -> {
                        requireView().findViewById<TextView>(R.id.textViewFemaleInfo).text = "Jetzt abstimmen für die beste Spielerin."
                        requireView().findViewById<TextView>(R.id.textViewFemaleInfo).setTextColor(mTextColor)
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutFemaleInfo).setOnClickListener {
                            startActivity(
                                Intent(context, DetailActivity::class.java)
                                    .putExtra("data", ConstantVbl.FEMALE)
                                    .putExtra("fragment", MvpVotingFragment::class.java)
                            )
                        }
                    }
                    else -> {
                        requireView().findViewById<TextView>(R.id.textViewFemaleInfo).text = "Du hast bereits an dem Voting teilgenommen. Der MVP wird bei der Siegerehrung bekannt gegeben."
                        requireView().findViewById<TextView>(R.id.textViewFemaleInfo).setTextColor(mTextColor)
                    }
                }
            }
            else -> {
                when{
                    // Choices null or empty: without a winner name this side shows the waiting
                    // text; with one, the info box is swapped for the winner card.
                    mvpData.female?.winner?.player?.name.isNullOrEmpty() -> {
                        requireView().findViewById<TextView>(R.id.textViewFemaleInfo).text = "Die Abstimmung der Frauen beginnt mit dem Spiel."
                        requireView().findViewById<TextView>(R.id.textViewFemaleInfo).setTextColor(mTextColor)
                    }
                    else -> {
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutFemaleInfo).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutFemale).visibility = View.VISIBLE
                        // The not-null assertion holds here because this branch is reached only
                        // when female has a named winner, which implies female is non-null.
                        if (mvpData.female!!.winner.player.photo.isNotEmpty())
                            // Photo and logo load only when their URL strings are non-empty,
                            // because Picasso rejects an empty path. The images arrive
                            // asynchronously, after this method has returned.
                            Picasso
                                .get()
                                .load(mvpData.female!!.winner.player.photo)
                                .into(requireView().findViewById<ImageView>(R.id.imageViewPlayerFemale))
                        if (mvpData.female!!.winner.team.teamLogo.isNotEmpty())
                            Picasso
                                .get()
                                .load(mvpData.female!!.winner.team.teamLogo)
                                .into(requireView().findViewById<ImageView>(R.id.imageViewTeamLogoFemale))
                        // The name is set synchronously, so the card shows its text before the
                        // images finish loading.
                        requireView().findViewById<TextView>(R.id.textViewPlayerNameFemale).text =
                            mvpData.female!!.winner.player.name
                        requireView().findViewById<TextView>(R.id.textViewPlayerNameFemale).setTextColor(mTextColor)
                    }
                }
            }
        }

        when{
            // The male side mirrors the female block with its own view ids, texts and
            // ConstantVbl.MALE, so a rule change on one side usually needs the same change on the
            // other.
            !mvpData.male?.choices.isNullOrEmpty() -> {
                when{
                    !maleVoted -> {
                        requireView().findViewById<TextView>(R.id.textViewMaleInfo).text = "Jetzt abstimmen für den besten Spieler."
                        requireView().findViewById<TextView>(R.id.textViewMaleInfo).setTextColor(mTextColor)
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutMaleInfo).setOnClickListener {
                            startActivity(
                                Intent(context, DetailActivity::class.java)
                                    .putExtra("data", ConstantVbl.MALE)
                                    .putExtra("fragment", MvpVotingFragment::class.java)
                            )
                        }
                    }
                    else -> {
                        requireView().findViewById<TextView>(R.id.textViewMaleInfo).text = "Du hast bereits an dem Voting teilgenommen. Der MVP wird bei der Siegerehrung bekannt gegeben."
                        requireView().findViewById<TextView>(R.id.textViewMaleInfo).setTextColor(mTextColor)
                    }
                }
            }
            else -> {
                when{
                    mvpData.male?.winner?.player?.name.isNullOrEmpty() -> {
                        requireView().findViewById<TextView>(R.id.textViewMaleInfo).text = "Die Abstimmung der Männer beginnt mit dem Spiel."
                        requireView().findViewById<TextView>(R.id.textViewMaleInfo).setTextColor(mTextColor)
                    }
                    else -> {
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutMaleInfo).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutMale).visibility = View.VISIBLE
                        // male is non-null here because male has a named winner (checked above).
                        if (mvpData.male!!.winner.player.photo.isNotEmpty())
                            Picasso
                                .get()
                                .load(mvpData.male!!.winner.player.photo)
                                .into(requireView().findViewById<ImageView>(R.id.imageViewPlayerMale))
                        if (mvpData.male!!.winner.team.teamLogo.isNotEmpty())
                            Picasso
                                .get()
                                .load(mvpData.male!!.winner.team.teamLogo)
                                .into(requireView().findViewById<ImageView>(R.id.imageViewTeamLogoMale))
                        requireView().findViewById<TextView>(R.id.textViewPlayerNameMale).text =
                            mvpData.male!!.winner.player.name
                        requireView().findViewById<TextView>(R.id.textViewPlayerNameMale).setTextColor(mTextColor)
                    }
                }
            }
        }

    }

    /**
     * Forwards the action, together with this fragment's class, to the host listener.
     */
    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, this.javaClass)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            // A null context fails at the !! with a NullPointerException before the message is
            // built; any other context without the interface gets this RuntimeException at attach
            // time.
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
        // Disposing the current request stops its callbacks from touching the view after detach.
        disposable?.dispose()
    }
    override fun appThemeChanger(theme: String) {
    }
}
