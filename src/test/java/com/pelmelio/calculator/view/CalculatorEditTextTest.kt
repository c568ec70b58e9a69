/*
 * Tests CalculatorEditText on its own: inserting at the cursor with the marker, backspace and
 * clear, and the fitted text size on a dense screen.
 */
package com.pelmelio.calculator.view

import android.view.ContextThemeWrapper
import android.view.View.MeasureSpec
import com.pelmelio.calculator.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class CalculatorEditTextTest {

    /**
     * JUnit makes a new instance per test, so each test gets a fresh field. The theme wrapper
     * supplies the attributes that editTextStyle needs.
     */
    private val field = CalculatorEditText(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))

    @Test
    fun insertPutsTextAtTheCursorAndLandsOnTheMarker() {
        field.insert("12")
        field.insert("sin(" + CalculatorEditText.CURSOR + ")")
        assertEquals("12sin()", field.text.toString())
        assertEquals(6, field.selectionStart)
        field.insert("3")
        field.setSelection(1)
        field.insert("+")
        assertEquals("1+2sin(3)", field.text.toString())
        // Inserting before existing text shifts that text right and leaves the cursor after the
        // inserted character.
        assertEquals(2, field.selectionStart)
    }

    @Test
    fun backspaceDeletesBeforeTheCursorAndClearEmpties() {
        field.insert("123")
        field.setSelection(2)
        field.backspace()
        assertEquals("13", field.text.toString())
        assertEquals(1, field.selectionStart)
        field.setSelection(0)
        // At position 0 there is nothing before the cursor, so backspace changes nothing.
        field.backspace()
        assertEquals("13", field.text.toString())
        field.clear()
        assertEquals("", field.text.toString())
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun aSizeSetInSpBoundsTheFittedSizeInPixels() {
        field.textSize = 40f
        field.setText("1")
        field.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY))
        field.layout(0, 0, 1000, 400)
        // textSize reads back in pixels: 40 sp at xxhdpi's scale of 3 is 120 px, and the fitted
        // size comes out at 119 px, under that bound.
        assertEquals(119f, field.textSize)
    }
}
