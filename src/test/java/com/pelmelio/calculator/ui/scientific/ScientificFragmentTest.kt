/*
 * Exercises the scientific page, whose keys sit on two fragments in an inner pager: the main
 * keyboard and the shift page. Keys from both pages edit one formula. The degree/radian mode stays
 * in step across the menu title, both mode keys' labels and the result. The tutorial goes on a tap
 * or a swipe, and keys still reach the formula after the activity is recreated.
 */
package com.pelmelio.calculator.ui.scientific

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.pelmelio.calculator.R
import com.pelmelio.calculator.adapter.SectionPagerAdapter
import com.pelmelio.calculator.click
import com.pelmelio.calculator.idle
import com.pelmelio.calculator.launchMain
import com.pelmelio.calculator.page
import com.pelmelio.calculator.view.CalculatorEditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScientificFragmentTest {

    @Test
    fun keysOfBothPagesModeSwitchesAndEqual() {
        val activity = launchMain().get()
        val fragment = activity.page<ScientificFragment>(1)
        val view = fragment.requireView()
        // Destructuring takes the inner adapter's two fragments: the keyboard page, then the shift
        // page.
        val (keyboard, shift) = (view.findViewById<ViewPager>(R.id.keyboard_view).adapter as SectionPagerAdapter)
            .fragments.map { it.requireView() }
        val formula = view.findViewById<CalculatorEditText>(R.id.text_input_formula)
        val result = view.findViewById<CalculatorEditText>(R.id.text_result)
        // The menu title names the current mode, while the key labels name the mode that a tap
        // switches to.
        val title = { shadowOf(activity).optionsMenu.findItem(R.id.action_deg).title.toString() }
        val labels = {
            listOf(keyboard.findViewById<Button>(R.id.button_deg), shift.findViewById<Button>(R.id.shift_button_shift)).map { it.text.toString() }
        }

        keyboard.click(R.id.button_sin, R.id.button_3, R.id.button_0)
        assertEquals("sin(30)", formula.text.toString())
        // 0.5 shows that the page starts in degree mode.
        assertEquals("0.5", result.text.toString())
        assertEquals("DEG", title())
        assertEquals(listOf("RAD", "RAD"), labels())

        keyboard.click(R.id.button_deg)
        assertEquals("sin(30)", formula.text.toString())
        // Switching mode re-evaluates the unchanged formula: sin of 30 radians is -0.9880316241.
        assertEquals("-0.9880316241", result.text.toString())
        assertEquals("RAD", title())
        assertEquals(listOf("DEG", "DEG"), labels())
        // The shift page's shift key toggles the same mode.
        shift.click(R.id.shift_button_shift)
        assertEquals("0.5", result.text.toString())
        assertEquals("DEG", title())
        // The options menu item toggles it as well, and both key labels follow.
        shadowOf(activity).clickMenuItem(R.id.action_deg)
        assertEquals("RAD", title())
        assertEquals(listOf("DEG", "DEG"), labels())
        // This switches back to degrees for the arcsine below.
        shift.click(R.id.shift_button_shift)

        keyboard.click(R.id.button_c)
        // The shift page types into the same formula: asin(0.5) gives 30 degrees.
        shift.click(R.id.shift_button_asin, R.id.shift_button_0, R.id.shift_button_comma, R.id.shift_button_5)
        assertEquals("30", result.text.toString())
        keyboard.click(R.id.button_c, R.id.button_root, R.id.button_1, R.id.button_6)
        // The root key leaves the cursor inside its brackets, so the cursor is moved to the end
        // before squaring.
        formula.setSelection(formula.length())
        keyboard.click(R.id.button_square, R.id.button_addition, R.id.button_3, R.id.button_factoriel, R.id.button_percentage)
        // This reads 16+3!/100 = 16+0.06, hence 16.06.
        assertEquals("√(16)^2+3!%", formula.text.toString())
        keyboard.click(R.id.button_equal)
        assertEquals("16.06", formula.text.toString())
        // A bare ln cannot be evaluated, so equal keeps it and shows Error.
        shift.click(R.id.shift_button_c, R.id.shift_button_ln, R.id.shift_button_equal)
        assertEquals("ln", formula.text.toString())
        assertEquals("Error", result.text.toString())
    }

    @Test
    fun tutorialShowsOnFirstSelectionAndATapDismissesIt() {
        ShadowChoreographer.setPaused(true)
        val activity = launchMain().get()
        val view = activity.page<ScientificFragment>(1).requireView()
        val tutorial = view.findViewById<View>(R.id.tutorial)
        assertEquals(View.VISIBLE, tutorial.visibility)
        view.click(R.id.swipeIndicator2)
        assertEquals(View.GONE, tutorial.visibility)
        // Leaving the page and returning does not bring the tutorial back.
        activity.page<Any>(0)
        activity.page<Any>(1)
        assertEquals(View.GONE, tutorial.visibility)
    }

    @Test
    fun swipingUpTurnsTheKeyboardPageAndDismissesTheTutorial() {
        ShadowChoreographer.setPaused(true)
        val view = launchMain().get().page<ScientificFragment>(1).requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tutorial).visibility)
        val keyboard = view.findViewById<ViewPager>(R.id.keyboard_view)
        // A swipe up the middle: eleven events 20 ms apart, with y falling from 90% to 10% of the
        // height (0.9-10*0.08).
        val x = keyboard.width / 2f
        val start = SystemClock.uptimeMillis()
        for (step in 0..10) {
            val action = if (step == 0) MotionEvent.ACTION_DOWN else if (step == 10) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            val event = MotionEvent.obtain(start, start + step * 20L, action, x, keyboard.height * (0.9f - step * 0.08f), 0)
            keyboard.dispatchTouchEvent(event)
            event.recycle()
        }
        idle()
        // The upward swipe turns to the second keyboard page and also dismisses the tutorial.
        assertEquals(1, keyboard.currentItem)
        assertEquals(View.GONE, view.findViewById<View>(R.id.tutorial).visibility)
    }

    @Test
    fun leavingTheAppMidTutorialOutlivesTheAnimationsEnd() {
        ShadowChoreographer.setPaused(true)
        val controller = launchMain()
        // Shows the page so its tutorial animation is running when the activity is destroyed. The
        // test passes if the next ten seconds of clock throw nothing.
        controller.get().page<ScientificFragment>(1)
        controller.pause().stop().destroy()
        idle(Duration.ofSeconds(10))
    }

    @Test
    fun keysStillWorkAfterTheActivityIsRecreated() {
        val controller = launchMain()
        controller.recreate()
        idle()
        controller.get().page<Any>(1)
        // After recreate, FragmentPagerAdapter reuses the fragments restored in the manager, which
        // need not be those in the adapter's list, so the test looks the fragments up in the
        // managers.
        val fragment = controller.get().supportFragmentManager.fragments.filterIsInstance<ScientificFragment>().single()
        // Sorting on the Boolean puts false first, giving the keyboard page and then the shift
        // page.
        val (keyboard, shift) = fragment.childFragmentManager.fragments.sortedBy { it is KeyboardShiftFragment }.map { it.requireView() }
        keyboard.click(R.id.button_4)
        shift.click(R.id.shift_button_addition, R.id.shift_button_2)
        assertEquals("4+2", fragment.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).text.toString())
    }
}
