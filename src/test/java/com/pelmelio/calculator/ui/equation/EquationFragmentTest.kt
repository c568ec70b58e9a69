package com.pelmelio.calculator.ui.equation

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.pelmelio.calculator.DIGITS
import com.pelmelio.calculator.R
import com.pelmelio.calculator.click
import com.pelmelio.calculator.launchMain
import com.pelmelio.calculator.page
import com.pelmelio.calculator.ui.EquationResultActivity
import com.pelmelio.calculator.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EquationFragmentTest {

    private lateinit var activity: MainActivity
    private lateinit var view: View

    private fun open() {
        activity = launchMain().get()
        view = activity.page<EquationFragment>(2).requireView()
        view.findViewById<View>(R.id.equation_1).requestFocus()
    }

    // Types the text with the fragment's keys into the focused row.
    private fun type(text: String) = text.forEach {
        view.click(
            when (it) {
                in '0'..'9' -> DIGITS[it - '0']
                'x' -> R.id.button_x
                'y' -> R.id.button_y
                'z' -> R.id.button_z
                '+' -> R.id.button_addition
                '-' -> R.id.button_subtraction
                '*' -> R.id.button_multiplication
                '/' -> R.id.button_division
                '^' -> R.id.button_power
                '(' -> R.id.button_open_bracket
                ')' -> R.id.button_close_bracket
                '.' -> R.id.button_comma
                else -> R.id.button_equal
            }
        )
    }

    // Solves and returns what EquationResultActivity shows, or null when nothing starts.
    private fun solve(): String? {
        view.click(R.id.button_solve)
        val intent: Intent = shadowOf(activity).nextStartedActivity ?: return null
        assertEquals(EquationResultActivity::class.java.name, intent.component!!.className)
        val result = Robolectric.buildActivity(EquationResultActivity::class.java, intent).setup().get()
        return result.findViewById<TextView>(R.id.equation_result).text.toString()
    }

    @Test
    fun solvesASystemAndASingleEquation() {
        open()
        type("x+y=1")
        view.click(R.id.button_add_1)
        type("-x+y=1")
        assertEquals("$$\\{\\{x\\to 0,y\\to 1\\}\\}$$", solve())
        open()
        type("2*x=6")
        assertEquals("$$\\{\\{x\\to 3\\}\\}$$", solve())
    }

    @Test
    fun anInconsistentSystemHasNoSolution() {
        open()
        type("x+y=1")
        view.click(R.id.button_add_1)
        type("x+y=2")
        assertEquals("Equation has no solution", solve())
    }

    @Test
    fun emptyFieldsShowNoEquationAndStartNothing() {
        open()
        assertNull(solve())
        assertEquals("No equation", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun plusShowsRowsAndBackspaceOnAnEmptyRowHidesIt() {
        open()
        val visibility = { ids: List<Int> -> ids.map { view.findViewById<View>(it).visibility } }
        val rows = listOf(R.id.equation_2, R.id.equation_3, R.id.button_add_1, R.id.button_add_2, R.id.bracket_image)
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE), visibility(rows))
        view.click(R.id.button_add_1)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE), visibility(rows))
        view.click(R.id.button_add_2)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE), visibility(rows))
        view.click(R.id.button_backspace)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE), visibility(rows))
        view.click(R.id.button_backspace)
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE), visibility(rows))
    }

    @Test
    fun expressionKeepsATypedDoubleEqualsAndLeavesEmptyRowsOut() {
        open()
        type("y==2")
        view.click(R.id.button_add_1, R.id.button_add_2)
        type("z=y+1")
        assertEquals("$$\\{\\{y\\to 2,z\\to 3\\}\\}$$", solve())
    }
}
