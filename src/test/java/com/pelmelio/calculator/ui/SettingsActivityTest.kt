/*
 * Checks SettingsActivity. Each control saves to Settings at once, and the status bar choice also
 * applies to the settings screen itself. MainActivity applies saved choices when it resumes.
 * Premium status hides the ad controls, and up closes the screen.
 */
package com.pelmelio.calculator.ui

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.res.ResourcesCompat
import com.calcon.framework.subscription.SubscriptionHelper
import com.pelmelio.calculator.R
import com.pelmelio.calculator.idle
import com.pelmelio.calculator.launchMain
import com.pelmelio.calculator.page
import com.pelmelio.calculator.ui.scientific.ScientificFragment
import com.pelmelio.calculator.utils.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * The flags a hidden status bar leaves on the decor view: fullscreen, laid out fullscreen and
     * stable, and sticky immersive.
     */
    private val hidden = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

    private fun launch() = Robolectric.buildActivity(SettingsActivity::class.java).setup().also { idle() }

    @After
    fun regular() = SubscriptionHelper.setStatusForTest(SubscriptionHelper.Status.REGULAR)

    @Test
    fun statusBarSwitchIsSavedAndAppliedHereAndOnMainResume() {
        // Main is launched first and kept alive, so a later pause and resume shows whether it
        // re-reads the saved choice.
        val main = launchMain()
        val settings = launch().get()
        val switch = settings.findViewById<SwitchCompat>(R.id.show_status_view_switch)
        assertTrue(switch.isChecked)
        switch.isChecked = false
        assertFalse(Settings.getStatusBarShown())
        assertEquals(hidden, settings.window.decorView.systemUiVisibility)
        // The value is already saved; only the pause and resume cycle makes MainActivity apply it.
        main.pause().resume()
        assertEquals(hidden, main.get().window.decorView.systemUiVisibility)
        switch.isChecked = true
        main.pause().resume()
        // Turning it back on clears every flag, not just the fullscreen ones.
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, main.get().window.decorView.systemUiVisibility)
    }

    @Test
    fun fontSpinnerIsSavedAndScreensApplyItOnResume() {
        val main = launchMain()
        val spinner = launch().get().findViewById<Spinner>(R.id.font_spinner)
        assertEquals(0, spinner.selectedItemPosition)
        // Spinner index 2 is saved as font 2 and, as the asserts show, loads the seguibl font
        // resource.
        spinner.setSelection(2)
        idle()
        assertEquals(2, Settings.getFont())
        main.pause().resume()
        val bold = ResourcesCompat.getFont(main.get(), R.font.seguibl)
        val scientific = main.get().page<ScientificFragment>(1).requireView()
        // assertSame needs the views to hold the very Typeface instance that ResourcesCompat
        // returns for that resource.
        assertSame(bold, scientific.findViewById<TextView>(R.id.text_input_formula).typeface)
        assertSame(bold, main.get().findViewById<Button>(R.id.button_7).typeface)
    }

    @Test
    fun adsSwitchFollowsTheConsentFormsAnswer() {
        val switch = launch().get().findViewById<SwitchCompat>(R.id.ads_switch)
        for ((answer, checked) in listOf(DialogInterface.BUTTON_POSITIVE to true, DialogInterface.BUTTON_NEGATIVE to false)) {
            // Each click opens a consent dialog, and the switch ends up matching the answer rather
            // than the click: positive checks it, negative unchecks it.
            switch.performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(answer).performClick()
            idle()
            assertEquals(checked, switch.isChecked)
        }
    }

    @Test
    fun adsControlsHideForPremium() {
        // The status is set before launch so that the screen is built for a premium user.
        SubscriptionHelper.setStatusForTest(SubscriptionHelper.Status.PREMIUM)
        val settings = launch().get()
        assertEquals(View.GONE, settings.findViewById<View>(R.id.ads_switch).visibility)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.ads_label).visibility)
    }

    @Test
    fun upClosesTheScreen() {
        val settings = launch().get()
        shadowOf(settings).clickMenuItem(android.R.id.home)
        assertTrue(settings.isFinishing)
    }
}
