/*
 * Follows a scanned code from the camera to a saved note. A login in the scanner group opens the
 * Scanner tab, and a scan starts the note screen. Saving stores the note under "qr_note" in the
 * default preferences and sends it to the stub server, whose last logged line is read back. The
 * side menu's saved-notes list reopens the note, and a second save updates it under the same id. A
 * third pass points the download base at a missing path to cover a failed upload and a screen
 * closed before its answer.
 */
package framework.base.fragment

import android.Manifest
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import framework.base.AppDriver
import framework.base.DetailActivity
import framework.base.R
import framework.base.bottombar.BottomNavigationBar
import framework.base.constant.Constant
import framework.base.launchMainAfterSplash
import framework.base.model.QRCodeData
import framework.base.rows
import framework.base.snackbarTexts
import framework.base.tap
import framework.base.tapSideMenu
import me.dm7.barcodescanner.zbar.BarcodeFormat
import me.dm7.barcodescanner.zbar.ZBarScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class QRScanFragmentTest {
    /**
     * Because this is a getter, each use fetches the default preferences of the current
     * AppDriver.app.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(AppDriver.app)

    /**
     * Decodes the whole stored note list from the single Gson JSON string under "qr_note".
     */
    private fun savedNotes() = Gson().fromJson(prefs.getString("qr_note", ""), QRCodeData.QRCodeList::class.java).items

    /**
     * notes.jsonl holds one JSON object per line in the stub.state directory, which defaults to
     * target/stub-server; the last line is taken as the latest note sent.
     */
    private fun lastNoteSent() =
        JsonParser.parseString(File(System.getProperty("stub.state", "target/stub-server"), "notes.jsonl").readLines().last()).asJsonObject

    private fun saveNote(screen: FragmentActivity, note: String) {
        screen.findViewById<EditText>(R.id.editTextNote).setText(note)
        AppDriver.click(screen.findViewById<Button>(R.id.buttonSave))
        // A successful save finishes the screen after the upload has answered, so isFinishing
        // marks the end of the round trip.
        AppDriver.waitFor("note sent") { screen.isFinishing }
    }

    /** J24: a scanner user's scanned code becomes a note that is sent and saved; the saved notes list reopens it for editing. */
    @Test
    fun scannedCodeBecomesANoteThatIsSentSavedAndReopenedFromTheList() {
        // The credentials are stored before launch so that the login after the splash puts the
        // user in the scanner group checked next.
        prefs.edit().putString("username", "scanner").putString("password", "scan1234").apply()
        val main = AppDriver.launchMainAfterSplash()
        assertEquals("fans,QRCodeCamera", prefs.getString("user_group", ""))
        // The camera permission is granted before the tab opens because the scanner view needs it.
        shadowOf(AppDriver.app).grantPermissions(Manifest.permission.CAMERA)
        AppDriver.tap(main.findViewById<BottomNavigationBar>(R.id.bottomBar), "Scanner")
        // The fragment's root view is cast to the ZBarScannerView that receives the scan below.
        val camera = (main.supportFragmentManager.findFragmentById(R.id.root_layout) as QRScanFragment).requireView() as ZBarScannerView

        camera.scan("TICKET-4711", BarcodeFormat.QRCODE)   // the code in front of the started camera
        // The scan starts the note screen, whose content field must hold the scanned text.
        val note = AppDriver.launch(AppDriver.nextStarted()!!) as FragmentActivity
        AppDriver.idle()
        assertEquals("TICKET-4711", note.findViewById<EditText>(R.id.editTextContent).text.toString())
        saveNote(note, "Block A, Reihe 3")
        val saved = savedNotes().single()
        assertEquals(listOf("TICKET-4711", "Block A, Reihe 3"), listOf(saved.scanResult, saved.note))
        // The sent object uses one-letter keys; they are compared in order with the saved id, the
        // login user, the scanned code and the note.
        assertEquals(listOf(saved.id, "scanner", "TICKET-4711", "Block A, Reihe 3"), listOf("i", "u", "s", "n").map { lastNoteSent().get(it).asString })

        val list = AppDriver.launch(AppDriver.tapSideMenu(main, "Gespeicherte Notizen")) as FragmentActivity
        AppDriver.idle()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerViewTable)
        // Each row holds the scanned code and then its note.
        assertEquals(listOf(listOf("TICKET-4711", "Block A, Reihe 3")), AppDriver.rows(rows))
        AppDriver.tap(rows, "TICKET-4711")
        val edit = AppDriver.launch(AppDriver.nextStarted()!!) as FragmentActivity
        AppDriver.idle()
        assertEquals("Block A, Reihe 3", edit.findViewById<EditText>(R.id.editTextNote).text.toString())
        saveNote(edit, "Block B")
        // the edited note keeps its id, here and at the server
        assertEquals(listOf(saved.id to "Block B"), savedNotes().map { it.id to it.note })
        assertEquals(listOf(saved.id, "Block B"), listOf("i", "n").map { lastNoteSent().get(it).asString })

        // an upload that fails says so and keeps the screen; a screen left before the answer runs nothing
        AppDriver.tap(rows, "TICKET-4711")
        // The intent is kept so that a second screen can be built from it later.
        val open = AppDriver.nextStarted()!!
        val failing = AppDriver.launch(open) as FragmentActivity
        val download = Constant.BASE_DOWNLOAD
        // BASE_DOWNLOAD is shared mutable state, so it is restored in finally; otherwise later
        // uploads would keep going to the missing path.
        Constant.BASE_DOWNLOAD = download + "missing/"   // a server that answers 404
        try {
            AppDriver.click(failing.findViewById<Button>(R.id.buttonSave))
            AppDriver.waitFor("the error message") { AppDriver.snackbarTexts(failing).contains("Daten konnten nicht gesendet werden.") }
        } finally {
            Constant.BASE_DOWNLOAD = download
        }
        // Unlike the successful saves above, a failed upload leaves the screen open.
        assertFalse(failing.isFinishing)
        // A second screen built from the same intent is clicked and then torn down at once, before
        // its upload can answer.
        val left = Robolectric.buildActivity(DetailActivity::class.java, open).setup()
        left.get().findViewById<Button>(R.id.buttonSave).performClick()
        left.pause().stop().destroy()
        // The sleep and idle let that late answer arrive after destruction; with no assertion
        // after them, the test passes only if nothing throws here.
        Thread.sleep(500)
        AppDriver.idle()
    }
}
