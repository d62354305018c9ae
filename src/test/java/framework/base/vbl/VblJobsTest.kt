/*
 * Tests the team and MVP screens by driving MainActivity and DetailActivity under Robolectric and
 * checking the texts and views that the server data produces. Each test calls AppDriver.bootstrap
 * first. A test that needs the intent a tap starts calls drainStarted just before the tap, so the
 * next nextStarted returns that intent. detail opens a DetailActivity directly with a fragment
 * class and its argument. votes reads the server's vote log, so a test can compare counts before
 * and after a send. The voted state of each side is kept in default shared preferences, which
 * votedStateAndWinner_areShownPerSide sets by hand.
 */
package framework.base.vbl

import android.content.DialogInterface
import android.content.Intent
import android.os.Parcel
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import framework.base.AppDriver
import framework.base.AppDriver.app
import framework.base.DetailActivity
import framework.base.MainActivity
import framework.base.R
import framework.base.rows
import framework.base.tap
import framework.base.fragment.LoadingErrorFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** J26 teams and J27 MVP vote, through the tabs of the main screen, with the stub server. */
@RunWith(RobolectricTestRunner::class)
class VblJobsTest {

    /**
     * The German prompts that the MVP overview shows for a side that can still be voted. Tests tap
     * them to open the voting screen and look for them to tell that a side is not yet voted.
     */
    private val malePrompt = "Jetzt abstimmen für den besten Spieler."
    private val femalePrompt = "Jetzt abstimmen für die beste Spielerin."
    /**
     * The text that replaces a side's prompt once that side has been voted.
     */
    private val votedText = "Du hast bereits an dem Voting teilgenommen. Der MVP wird bei der Siegerehrung bekannt gegeben."

    /**
     * Taps and text lookups go through the window's decor view, so they reach every view the
     * activity shows.
     */
    private fun root(activity: android.app.Activity): View = activity.window.decorView

    /**
     * Takes started intents until none is left, so that after the next tap, nextStarted gives the
     * intent that tap started and not one left over from an earlier launch.
     */
    private fun drainStarted() {
        while (AppDriver.nextStarted() != null) Unit
    }

    /**
     * Opens DetailActivity the way the app's screens do here: the fragment class as the
     * Serializable extra "fragment" and its argument as the extra "data".
     */
    private fun detail(fragment: Class<*>, data: String): DetailActivity =
        AppDriver.launch(Intent(app, DetailActivity::class.java).putExtra("fragment", fragment).putExtra("data", data)) as DetailActivity

    /**
     * Counts the lines of mvpvote.jsonl under the stub.state directory (target/stub-server by
     * default) that contain both the gender and the player as JSON fields. A missing log gives 0,
     * and earlier runs may have left lines behind, so callers compare the count before and after a
     * send rather than an absolute number.
     */
    private fun votes(gender: String, player: String): Int {
        val log = File(System.getProperty("stub.state", "target/stub-server"), "mvpvote.jsonl")
        return if (!log.exists()) 0 else log.readLines().count { it.contains("\"gender\":\"$gender\"") && it.contains("\"player\":\"$player\"") }
    }

    @Test
    fun teamsTab_cardOpensRosterFromStub_playerDetailsOpenInDetail() {
        AppDriver.bootstrap()
        val main = AppDriver.launch(MainActivity::class.java)
        AppDriver.tap(root(main), "Teams")
        // The Teams tab lists the four clubs of the server data.
        assertTrue(AppDriver.texts(main).containsAll(listOf("Lüneburg", "Friedrichshafen", "Schwerin", "Stuttgart")))
        drainStarted()
        AppDriver.click(main.findViewById(R.id.kaderViewTeamOne))
        val teamIntent = AppDriver.nextStarted()!!
        // The second launch of the same intent must still get its roster, so a load whose first
        // screen was destroyed mid-way must not break the next one.
        Robolectric.buildActivity(DetailActivity::class.java, teamIntent).setup().pause().stop().destroy()   // left before the roster answers

        val team = AppDriver.launch(teamIntent)
        AppDriver.waitFor("the roster") { AppDriver.texts(team).contains("Jonas Berger") }
        // rows gives each row's texts in order. Index 5 is the sixth player, whose jersey number
        // in parentheses comes before the position.
        val roster = AppDriver.rows(team.findViewById(R.id.recyclerViewTeam))
        assertEquals(listOf("Jonas Berger", "(1)  SETTER"), roster[0])
        assertEquals(listOf("Max Krüger", "(15)  LIBERO"), roster[5])
        AppDriver.waitFor("logo and team photo") {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)  // Picasso batches its results
            team.findViewById<ImageView>(R.id.imageViewTeamLogo).drawable != null && team.findViewById<ImageView>(R.id.imageViewTeam).drawable != null
        }
        AppDriver.tap(root(team), "Jonas Berger")
        val player = AppDriver.nextStarted()!!
        // Writing the intent into a Parcel throws if an extra cannot be parcelled, which a real
        // activity start would also hit.
        Parcel.obtain().apply { player.writeToParcel(this, 0) }.recycle()   // as the system carries it to the new screen
        assertEquals(PlayerFragment::class.java, player.getSerializableExtra("fragment"))
        val details = AppDriver.launch(player)
        AppDriver.idle()
        assertTrue(AppDriver.texts(details).containsAll(
                listOf("Jonas Berger", "Größe", "196 cm", "Jahrgang", "1992", "Nationalität", "Deutschland", "Zuspiel", "Trikotnummer")))
    }

    @Test
    fun teamLoadFailure_showsRetry_whichLoadsAgain() {
        AppDriver.bootstrap()
        // An unknown team id makes the team load fail, which brings up the retry view.
        val activity = detail(TeamFragment::class.java, "no-such-team")
        val retry = activity.getString(R.string.retry)
        AppDriver.waitFor("the retry view") { AppDriver.viewWithText(root(activity), retry) != null }
        val team = activity.supportFragmentManager.findFragmentById(R.id.fragment) as TeamFragment
        AppDriver.click(AppDriver.viewWithText(root(activity), retry)!!)
        // The test sees the retry as a second attempt by waiting until the team fragment's
        // children hold two LoadingErrorFragment instances, one per attempt.
        AppDriver.waitFor("the second attempt") { team.childFragmentManager.fragments.count { it is LoadingErrorFragment } == 2 }
    }

    @Test
    fun mvpTab_voteIsSentRecordedAndMarkedAsVoted() {
        AppDriver.bootstrap()
        // The controller is kept so that the test can pause and resume the overview later.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get().also { AppDriver.settle(it) }
        AppDriver.tap(root(main), "MVP")
        controller.pause().resume()          // resumed again before its download answers
        AppDriver.tap(root(main), "Teams")   // left before its downloads answer
        AppDriver.tap(root(main), "MVP")
        AppDriver.waitFor("the vote prompts") { AppDriver.texts(main).containsAll(listOf(malePrompt, femalePrompt)) }
        // The shared info text stays visible while neither side has a winner.
        assertEquals(View.VISIBLE, main.findViewById<TextView>(R.id.textViewInfo).visibility)   // no side has a winner
        drainStarted()
        AppDriver.tap(root(main), malePrompt)

        val voting = AppDriver.launch(AppDriver.nextStarted()!!) as DetailActivity
        AppDriver.waitFor("the candidates") { AppDriver.texts(voting).contains("Lukas Hoffmann") }
        // the choices found in the two men's teams
        val rows = AppDriver.rows(voting.findViewById(R.id.recyclerViewMvp))
        // The six expected texts (two team names and four players) are spread over four rows.
        // rows.toString() is the assertion message, so a failure shows the actual rows.
        assertEquals(4, rows.size)
        assertTrue(rows.toString(), rows.flatten().containsAll(listOf("Lukas Hoffmann", "Paul Neumann", "Team Lüneburg", "Leon Braun", "David Richter", "Team Friedrichshafen")))
        // sending without a choice only asks to choose
        AppDriver.click(voting.findViewById(R.id.buttonSendMvp))
        // Pressing send with nothing chosen opens a dialog instead of sending. Its positive button
        // only closes the dialog.
        val noChoice = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppDriver.texts(noChoice.window!!.decorView).contains("keine Auswahl"))
        noChoice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        AppDriver.tap(root(voting), "Lukas Hoffmann")
        // Back with an unsent choice asks first; "back to voting" keeps the screen
        voting.onBackPressed()
        val leave = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppDriver.texts(leave.window!!.decorView).contains("Voting abbrechen?"))
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        // The positive button of the leave dialog keeps the voting screen, so the activity must
        // not be finishing.
        assertFalse(voting.isFinishing)

        // p1-2 is the player id that the vote for the chosen candidate is expected to carry in the
        // log.
        val before = votes("male", "p1-2")
        AppDriver.click(voting.findViewById(R.id.buttonSendMvp))
        // The voting screen finishing is the sign that the send has completed.
        AppDriver.waitFor("the vote to be sent") { voting.isFinishing }
        assertEquals(before + 1, votes("male", "p1-2"))

        // back on the overview: the male side is voted, the female side still asks
        controller.pause().resume()
        AppDriver.waitFor("the voted state") { AppDriver.texts(main).contains(votedText) }
        assertTrue(AppDriver.texts(main).contains(femalePrompt))

        // the voting screen left while its vote is sent, and opened again to vote later
        drainStarted()
        AppDriver.tap(root(main), femalePrompt)
        val later = AppDriver.nextStarted()!!
        // Built directly rather than through AppDriver.launch, so that its lifecycle can be ended
        // right after the send.
        val left = Robolectric.buildActivity(DetailActivity::class.java, later).setup()
        AppDriver.waitFor("the candidates") { AppDriver.texts(left.get()).contains("Anna Keller") }
        AppDriver.tap(root(left.get()), "Anna Keller")
        AppDriver.click(left.get().findViewById(R.id.buttonSendMvp))
        left.pause().stop().destroy()
        // The same intent is launched again after the first screen was destroyed while its vote
        // was in flight, and the new screen must still load its candidates.
        val again = AppDriver.launch(later)
        AppDriver.waitFor("the candidates again") { AppDriver.texts(again).contains("Anna Keller") }
    }

    @Test
    fun votedStateAndWinner_areShownPerSide() {
        AppDriver.bootstrap()
        // Marks only the male side as voted, through the preference key that the app reads.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(ConstantVbl.MALE_VOTED, true).commit()

        // the voting screen locks only the side that was voted
        val male = detail(MvpVotingFragment::class.java, ConstantVbl.MALE).findViewById<Button>(R.id.buttonSendMvp)
        // The voted side's send button is disabled and shows "bereits gewählt", while the other
        // side's button stays enabled.
        assertFalse(male.isEnabled)
        assertEquals("bereits gewählt", male.text.toString())
        assertTrue(detail(MvpVotingFragment::class.java, ConstantVbl.FEMALE).findViewById<Button>(R.id.buttonSendMvp).isEnabled)

        // the overview of a realm whose women's MVP is chosen: voted side, winner side, no info text
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("realm", "final").commit()
        val main = AppDriver.launch(MainActivity::class.java)
        AppDriver.tap(root(main), "MVP")
        AppDriver.waitFor("the overview") { AppDriver.texts(main).contains("Lea Fischer") }
        assertEquals(votedText, main.findViewById<TextView>(R.id.textViewMaleInfo).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.constraintLayoutFemale).visibility)
        // With a winner shown, the female info block is gone and the female layout shows the
        // winner's name instead.
        assertEquals(View.GONE, main.findViewById<View>(R.id.constraintLayoutFemaleInfo).visibility)
        assertEquals("Lea Fischer", main.findViewById<TextView>(R.id.textViewPlayerNameFemale).text.toString())
        // The shared info text hides once a side has a winner.
        assertEquals(View.GONE, main.findViewById<TextView>(R.id.textViewInfo).visibility)
    }
}
