/*
 * Tests the school marks tab of MainActivity, the CustomDialog that adds and edits marks, and
 * SchoolMarkAdapter under Robolectric. openMarksTab launches a fresh MainActivity on the "Noten"
 * tab, and save fills in the latest dialog and presses its save button. The first test launches
 * MainActivity again to show that saved, edited and deleted marks outlive the activity that made
 * them. The other two tests work on the mark check and on row recycling without the tab.
 */
package framework.custom

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import framework.base.AppDriver
import framework.base.MainActivity
import framework.base.tap
import framework.custom.adapter.SchoolMarkAdapter
import framework.custom.model.Model
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J28 school marks: the PersonalExamsView tab, CustomDialog and the stored list. */
@RunWith(RobolectricTestRunner::class)
class SchoolMarkTest {

    private fun openMarksTab(): MainActivity {
        val main = AppDriver.launch(MainActivity::class.java)
        AppDriver.tap(main.window.decorView, "Noten")
        return main
    }

    /**
     * With className left null, the class name field keeps whatever the dialog already holds,
     * which is how an edit changes only the mark.
     */
    private fun save(mark: String, className: String? = null) {
        val dialog = ShadowDialog.getLatestDialog()
        className?.let { dialog.findViewById<EditText>(R.id.editTextClassName).setText(it) }
        dialog.findViewById<EditText>(R.id.editTextMark).setText(mark)
        AppDriver.click(dialog.findViewById<Button>(R.id.buttonSave))
    }

    @Test
    fun marksTab_addEditDelete_keptAcrossRestarts() {
        AppDriver.bootstrap()
        var main = openMarksTab()
        AppDriver.click(main.findViewById(R.id.floatingButtonMarkAdd))
        // The add dialog is stretched to the full screen width.
        assertEquals(main.resources.displayMetrics.widthPixels, ShadowDialog.getLatestDialog().window!!.attributes.width)
        save("2+", "Mathe")
        // A row shows the mark after a space in brackets, so "2+" appears as " [2+]".
        assertTrue(AppDriver.texts(main).containsAll(listOf("Mathe", " [2+]")))

        // a tap edits; a wrong mark is refused and the dialog stays
        AppDriver.tap(main.window.decorView, "Mathe")
        // An invalid mark gives a toast and leaves the dialog open, so the later save at 231 goes
        // to the same dialog.
        save("ab")
        assertEquals("Note bitte überarbeiten.", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        save("3")
        assertTrue(AppDriver.texts(main).contains(" [3]"))

        // A new launch reads the stored list, not the earlier activity's state.
        main = openMarksTab()
        assertTrue(AppDriver.texts(main).containsAll(listOf("Mathe", " [3]")))
        AppDriver.tap(main.window.decorView, "Mathe")
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.buttonDelete))
        assertFalse(AppDriver.texts(main).contains("Mathe"))
        assertFalse(AppDriver.texts(openMarksTab()).contains("Mathe"))
    }

    @Test
    fun markCheck_acceptsUpToTwoDigitsOrAPlusOrMinusMark() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun saved(mark: String): Boolean {
            var result: Model.SchoolDataItem? = null
            // The callback sets result only on a successful save. A refused mark leaves it null,
            // so saved returns false.
            val dialog = CustomDialog(activity) { result = it }.generate().add().dialog
            dialog.findViewById<EditText>(R.id.editTextMark).setText(mark)
            dialog.findViewById<Button>(R.id.buttonSave).performClick()
            return result?.mark == mark
        }
        // Valid marks are empty, one or two digits, or digits followed by a single plus or minus.
        // Three digits, letters, a lone sign or repeated signs are refused.
        for (mark in listOf("", "1", "15", "2+", "3-", "12-")) assertTrue("accepts \"$mark\"", saved(mark))
        for (mark in listOf("123", "ab", "+", "2+-+")) assertFalse("refuses \"$mark\"", saved(mark))
    }

    @Test
    fun recycledRow_withoutMark_dropsTheOldMark() {
        val items = listOf(Model.SchoolDataItem(0, "2", "Mathe"), Model.SchoolDataItem(0, "", "Kunst"))
        val adapter = SchoolMarkAdapter(items) { _, _ -> true }
        val holder = adapter.onCreateViewHolder(FrameLayout(AppDriver.app), 0)
        // Binding the same holder first to a row with mark "2" and then to one with an empty mark
        // must clear the shown mark.
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals("", holder.itemView.findViewById<TextView>(R.id.textViewMark).text.toString())
    }
}
