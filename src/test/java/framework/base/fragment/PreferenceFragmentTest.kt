/*
 * Opens DetailActivity directly with PreferenceFragment as its fragment extra and checks that the
 * settings texts appear. It then follows the data-protection entry into the terms screen and
 * checks that screen's text.
 */
package framework.base.fragment

import android.content.Intent
import framework.base.AppDriver
import framework.base.DetailActivity
import framework.base.R
import framework.base.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J30: of the parts nothing starts, PreferenceFragment is the one DetailActivity's routes host. */
@RunWith(RobolectricTestRunner::class)
class PreferenceFragmentTest {

    @Test
    fun preferenceScreen_opensInDetailActivity_andOpensTheLegalTexts() {
        // Bootstrap is called first because the activity is launched without going through the
        // splash screen.
        AppDriver.bootstrap()
        val detail = AppDriver.launch(Intent(AppDriver.app, DetailActivity::class.java)
                .putExtra("fragment", PreferenceFragment::class.java).putExtra("data", ""))
        AppDriver.idle()
        val dataProtection = detail.getString(R.string.data_protection)
        // The collected texts serve as the assertion message, so a failure shows what the screen
        // held.
        assertTrue(AppDriver.texts(detail).toString(),
                AppDriver.texts(detail).containsAll(listOf(detail.getString(R.string.settings_storage_use), dataProtection)))

        AppDriver.tap(detail.window.decorView, dataProtection)
        // The tap only records a start intent; launching it by hand is what builds the terms
        // screen.
        val terms = AppDriver.nextStarted()!!
        assertEquals(TermsViewFragment::class.java, terms.getSerializableExtra("fragment"))
        val privacy = AppDriver.launch(terms)
        // The privacy text is matched by its heading line only, not in full.
        assertTrue(AppDriver.texts(privacy).toString(), AppDriver.texts(privacy).any { it.startsWith("Datenschutzerklärung\n") })
    }
}
