/*
 * Exercises the basic page: keys build a formula whose value is previewed below it, and equal
 * moves the result up. It also checks the one-time tutorial overlay, and that leaving during the
 * tutorial animation throws nothing after the fragment's view is gone.
 */
package com.pelmelio.calculator.ui.basic

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.pelmelio.calculator.R
import com.pelmelio.calculator.click
import com.pelmelio.calculator.idle
import com.pelmelio.calculator.launchMain
import com.pelmelio.calculator.page
import com.pelmelio.calculator.utils.Settings
import com.pelmelio.calculator.view.CalculatorEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BasicFragmentTest {

    @Test
    fun keysBuildThePreviewedFormulaAndEqualReplacesIt() {
        val view = launchMain().get().page<BasicFragment>(0).requireView()
        val formula = view.findViewById<CalculatorEditText>(R.id.text_input_formula)
        val result = view.findViewById<CalculatorEditText>(R.id.text_result)
        view.click(R.id.button_1, R.id.button_2, R.id.button_addition, R.id.button_3, R.id.button_multiplication, R.id.button_4)
        assertEquals("12+3*4", formula.text.toString())
        // The preview is evaluated while typing: 12+3*4 is 12+12 = 24.
        assertEquals("24", result.text.toString())
        view.click(R.id.button_equal)
        assertEquals("24", formula.text.toString())
        // Equal puts the result into the formula field and empties the preview.
        assertEquals("", result.text.toString())
        // Backspace drops the 4 of 24 and leaves 2. The comma key types a dot, so the preview is
        // 2/.5 = 4.
        view.click(R.id.button_backspace, R.id.button_division, R.id.button_open_bracket, R.id.button_comma, R.id.button_5, R.id.button_close_bracket)
        assertEquals("2/(.5)", formula.text.toString())
        assertEquals("4", result.text.toString())
        view.click(R.id.button_c, R.id.button_9, R.id.button_subtraction)
        assertEquals("9-", formula.text.toString())
        // An incomplete formula previews nothing instead of an error.
        assertEquals("", result.text.toString())
        view.click(R.id.button_equal)
        assertEquals("9-", formula.text.toString())
        // Only equal shows Error, and the formula is kept for editing.
        assertEquals("Error", result.text.toString())
    }

    @Test
    fun tutorialShowsOnceAndATapOnTheIndicatorDismissesIt() {
        // With frames paused, the tutorial animation cannot end and hide the overlay on its own.
        ShadowChoreographer.setPaused(true)
        val view = launchMain().get().page<BasicFragment>(0).requireView()
        val tutorial = view.findViewById<View>(R.id.tutorial)
        assertEquals(View.VISIBLE, tutorial.visibility)
        // The tutorial is marked done as soon as it is shown, so the second launch skips it.
        assertTrue(Settings.getBasicTutorialDone())
        view.click(R.id.swipeIndicator)
        assertEquals(View.GONE, tutorial.visibility)
        val again = launchMain().get().page<BasicFragment>(0).requireView()
        assertEquals(View.GONE, again.findViewById<View>(R.id.tutorial).visibility)
    }

    @Test
    fun leavingThePageOrTheAppMidTutorialOutlivesTheAnimationsEnd() {
        ShadowChoreographer.setPaused(true)
        val controller = launchMain()
        val basic = controller.get().page<BasicFragment>(0)
        // Page 2 lies beyond the pager's default offscreen limit of one page, so page 0's view is
        // destroyed once the settle ends.
        controller.get().page<Any>(2)
        // Nothing draws here, so the pager's settle is finished as its next frames would.
        controller.get().findViewById<ViewPager>(R.id.view_pager).apply { computeScroll(); computeScroll() }
        idle()
        assertNull(basic.view)
        controller.pause().stop().destroy()
        // Ten seconds of clock let pending animation callbacks run after the view and activity are
        // gone. The test fails only if they throw.
        idle(Duration.ofSeconds(10))
    }
}
