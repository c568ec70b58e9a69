/*
 * Turns a formula typed with the calculator's key symbols into a Symja expression, evaluates it to
 * a double and formats that number. One regex rewrites the key names. In degree mode the
 * trigonometric names are swapped for helper functions, which are defined in the same evaluated
 * text. A result that is not finite is rejected with an exception.
 */
package com.pelmelio.calculator.ui

import android.content.Context
import org.matheclipse.core.eval.ExprEvaluator
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Evaluates the formulas that the calculator keys build, with Symja, and formats the number.
 */
object Calculator {

    // The key texts in Symja's names. asin comes before sin so that the longer name wins.
    private val RADIAN = mapOf(
        "asin" to "ArcSin", "acos" to "ArcCos", "atan" to "ArcTan",
        "sin" to "Sin", "cos" to "Cos", "tan" to "Tan",
        "log" to "Log10", "ln" to "Log", "√" to "Sqrt", "π" to "Pi", "e" to "E", "%" to "/100"
    )

    // In degree mode the trigonometric keys call the functions below instead.
    private val DEGREE = RADIAN + listOf("asin", "acos", "atan", "sin", "cos", "tan").associateWith { it + "d" }

    // Arguments in degrees, and the inverse functions answer in degrees.
    private const val DEGREE_FUNCTIONS = "sind(x_):=Sin(x*Degree);cosd(x_):=Cos(x*Degree);tand(x_):=Tan(x*Degree);" +
            "asind(x_):=ArcSin(x)/Degree;acosd(x_):=ArcCos(x)/Degree;atand(x_):=ArcTan(x)/Degree;"

    /**
     * The alternation follows RADIAN's key order, so asin is tried before sin at the same
     * position. Replaced text is not scanned again.
     */
    private val TOKENS = Regex(RADIAN.keys.joinToString("|"))

    /**
     * Returns the value of the formula with grouping commas, e.g. "1,234.5". Throws when the
     * formula has no real value, such as "5+", "sin()" or "1/0".
     */
    fun calculateOperation(@Suppress("UNUSED_PARAMETER") context: Context, formula: String, degreeOn: Boolean = false): String {
        val names = if (degreeOn) DEGREE else RADIAN
        // For example, in degree mode "sin(30)" becomes "sind(30)", and "50%" becomes "50/100".
        val expression = TOKENS.replace(formula) { names.getValue(it.value) }
        val value = ExprEvaluator().eval(if (degreeOn) DEGREE_FUNCTIONS + expression else expression).evalDouble()
        if (value.isNaN() || value.isInfinite()) {
            throw ArithmeticException("$formula has no finite value")
        }
        // US symbols fix ',' for grouping and '.' for the decimal point whatever the device
        // locale. At most ten decimals are kept, so 1/3 shows as 0.3333333333.
        return DecimalFormat("#,##0.##########", DecimalFormatSymbols(Locale.US)).format(value)
    }
}
