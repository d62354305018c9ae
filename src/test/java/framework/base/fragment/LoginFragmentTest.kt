/*
 * Checks the login screen under Robolectric against a stub server that knows one user and appends
 * each push-token registration to token.jsonl. loginScreen opens the login from the main screen's
 * side menu, submit fills both fields and taps the login/logout button, and lastTokenSent parses
 * the newest line of that file. The first test walks through empty fields, a wrong password, a
 * login screen left mid-request, a good login with its stored fields and sent token, and then
 * logout. The second points Constant.BASE_API at a failing path and restores it afterwards.
 */
package framework.base.fragment

import android.content.Intent
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import framework.base.AppDriver
import framework.base.DetailActivity
import framework.base.R
import framework.base.constant.Constant
import framework.base.firebase.FirebaseIdService
import framework.base.launchMainAfterSplash
import framework.base.snackbarTexts
import framework.base.tapSideMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(AppDriver.app)

    private fun loginScreen(): FragmentActivity {
        val main = AppDriver.launchMainAfterSplash()
        val login = AppDriver.launch(AppDriver.tapSideMenu(main, "Login")) as FragmentActivity
        AppDriver.idle()
        // Fails at once if the side menu entry opened anything other than LoginFragment.
        assertTrue(login.supportFragmentManager.findFragmentById(R.id.fragment) is LoginFragment)
        return login
    }

    private fun submit(login: FragmentActivity, user: String, password: String) {
        login.findViewById<EditText>(R.id.editTextUsername).setText(user)
        login.findViewById<EditText>(R.id.editTextPassword).setText(password)
        AppDriver.click(login.findViewById<Button>(R.id.buttonLoginLogout))
    }

    private fun lastTokenSent(): JsonObject =
        JsonParser.parseString(File(System.getProperty("stub.state", "target/stub-server"), "token.jsonl").readLines().last()).asJsonObject

    /** J22: the side menu's login checks the fields and the stub's users, stores the user, sends the push token; logout clears it. */
    @Test
    fun loginStoresTheUserAndSendsTheTokenAndLogoutClearsIt() {
        val login = loginScreen()
        // Runs the instance id service once so it stores the current push token under
        // firebase_token; the token sent on login is later compared with it.
        Robolectric.buildService(FirebaseIdService::class.java, Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1)
        val token = prefs.getString("firebase_token", "")!!
        assertEquals(FirebaseInstanceId.getInstance().token, token)

        submit(login, "", "")
        AppDriver.waitFor("the username message") { AppDriver.snackbarTexts(login).contains("Bitte Benutzernamen eingeben.") }
        submit(login, "demo@appservice.example", "")
        AppDriver.waitFor("the password message") { AppDriver.snackbarTexts(login).contains("Bitte Passwort eingeben.") }
        submit(login, "demo@appservice.example", "falsch")
        AppDriver.waitFor("492 message") { AppDriver.snackbarTexts(login).contains("E-Mail oder Passwort ist falsch.") }
        assertEquals("", prefs.getString("username", ""))  // still logged out
        // a login screen left before the server answers runs nothing on the closed screen
        val left = Robolectric.buildActivity(DetailActivity::class.java, Intent(AppDriver.app, DetailActivity::class.java)
            .putExtra("data", "").putExtra("fragment", LoginFragment::class.java)).setup()
        left.get().findViewById<EditText>(R.id.editTextUsername).setText("demo@appservice.example")
        left.get().findViewById<EditText>(R.id.editTextPassword).setText("falsch")
        left.get().findViewById<Button>(R.id.buttonLoginLogout).performClick()
        // The activity is destroyed right after the click, and the sleep and idle give the refused
        // answer time to arrive after the screen is gone.
        left.pause().stop().destroy()
        Thread.sleep(500)
        AppDriver.idle()

        submit(login, "demo@appservice.example", "demo1234")
        // A good login finishes the activity. The stub's user id and groups are then stored, and
        // the username is saved as email too.
        AppDriver.waitFor("login") { login.isFinishing }
        assertEquals(listOf("demo@appservice.example", "demo1234", "1001", "fans,premium", "demo@appservice.example"),
            listOf("username", "password", "user_id", "user_group", "email").map { prefs.getString(it, null) })
        // The token is sent after login, so poll until the newest record carries the user's
        // groups. Then check that it holds the stored token and the demo realm.
        AppDriver.waitFor("token sent") { lastTokenSent().get("groups").asString == "fans,premium" }
        assertEquals(token, lastTokenSent().get("token").asString)
        assertEquals("demo", lastTokenSent().get("realm").asString)

        // While logged in, the login fragment shows Abmelden. Tapping it finishes at once and sets
        // all five keys to empty strings: reading them with a null default still gives "".
        val logout = AppDriver.launch(Intent(AppDriver.app, DetailActivity::class.java)
            .putExtra("data", "").putExtra("fragment", LoginFragment::class.java)) as FragmentActivity
        AppDriver.idle()
        assertEquals("Abmelden", logout.findViewById<Button>(R.id.buttonLoginLogout).text.toString())
        AppDriver.click(logout.findViewById<Button>(R.id.buttonLoginLogout))
        assertTrue(logout.isFinishing)
        assertEquals(listOf("", "", "", "", ""), listOf("username", "password", "user_id", "user_group", "email").map { prefs.getString(it, null) })
        // Logout sends the token again with empty groups.
        AppDriver.waitFor("token sent without groups") { lastTokenSent().get("groups").asString == "" }
    }

    /** Error codes other than 492 say the data could not be sent and offer a retry. */
    @Test
    fun otherServerErrorsOfferARetry() {
        val login = loginScreen()
        val api = Constant.BASE_API
        Constant.BASE_API = api + "missing/"  // a server that answers 404
        // The finally restores BASE_API, a shared mutable value that other tests read.
        try {
            submit(login, "demo@appservice.example", "demo1234")
            AppDriver.waitFor("error message") { AppDriver.snackbarTexts(login).contains("Daten konnten nicht gesendet werden.") }
            assertFalse(AppDriver.snackbarTexts(login).contains("E-Mail oder Passwort ist falsch."))
            // The snackbar's action button carries the retry label.
            assertEquals(login.getString(R.string.retry), login.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).text.toString())
            assertFalse(login.isFinishing)
        } finally {
            Constant.BASE_API = api
        }
    }
}
