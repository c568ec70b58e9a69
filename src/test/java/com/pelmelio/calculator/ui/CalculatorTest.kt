/*
 * Checks Calculator.calculateOperation with the real Symja evaluator: precedence, the key
 * functions and constants, degree mode, the output format and the formulas that must throw.
 */
package com.pelmelio.calculator.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalculatorTest {

    private fun calc(formula: String, degreeOn: Boolean = false) =
        Calculator.calculateOperation(RuntimeEnvironment.getApplication(), formula, degreeOn)

    @Test
    fun operatorsFollowPrecedenceAndBrackets() {
        assertEquals("14", calc("2+3*4"))
        assertEquals("20", calc("(2+3)*4"))
        assertEquals("8", calc("10-4/2"))
        // The power binds tighter than the subtraction: 2-8 = -6.
        assertEquals("-6", calc("2-2^3"))
        assertEquals("3", calc("1.5*2"))
    }

    @Test
    fun functionsConstantsPercentAndFactorial() {
        assertEquals("4", calc("√(16)"))
        assertEquals("2", calc("log(100)"))
        assertEquals("1", calc("ln(e)"))
        assertEquals("3.1415926536", calc("π"))
        // % becomes /100, so 50% is 50/100.
        assertEquals("0.5", calc("50%"))
        assertEquals("120", calc("5!"))
        assertEquals("27", calc("3^3"))
    }

    @Test
    fun degreeModeTakesAndGivesDegrees() {
        assertEquals("0.5", calc("sin(30)", true))
        assertEquals("0.5", calc("cos(60)", true))
        assertEquals("1", calc("tan(45)", true))
        assertEquals("30", calc("asin(0.5)", true))
        assertEquals("60", calc("acos(0.5)", true))
        assertEquals("45", calc("atan(1)", true))
        // Without the degree flag the same names work in radians: cos(π) is -1, and atan(1) is π/4
        // rounded to ten decimals.
        assertEquals("-1", calc("cos(π)"))
        assertEquals("0.7853981634", calc("atan(1)"))
    }

    @Test
    fun numbersHaveGroupingCommasAndTenDecimalsAtMost() {
        assertEquals("1,234.5", calc("1234.5"))
        assertEquals("-1,000,000", calc("-1000000"))
        assertEquals("0.3333333333", calc("1/3"))
    }

    @Test
    fun formulasWithoutARealValueThrow() {
        // Each of these must throw: a dangling operator, an empty call, division by zero, a
        // non-real root, an empty formula and a bare function name.
        for (formula in listOf("5+", "sin()", "1/0", "√(-1)", "", "ln")) {
            assertThrows(formula, Exception::class.java) { calc(formula) }
        }
    }
}
