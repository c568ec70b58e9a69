/*
 * Hosts a solver for up to three equations typed with an on-screen keypad instead of the system
 * keyboard. Each field's focus listener records which field is active in currentInputFocus, and
 * every key reads that value to decide where its text goes. When no field is focused, the value is
 * -1 and key presses do nothing. On solve, the non-empty fields are joined into one
 * Solve({...},{vars}) string and evaluated. The result, rendered as LaTeX or as a plain message,
 * is then passed to EquationResultActivity.
 */
package com.pelmelio.calculator.ui.equation

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import com.pelmelio.calculator.R
import com.pelmelio.calculator.ui.EquationResultActivity
import com.pelmelio.calculator.utils.PersonalizationUtils
import com.pelmelio.calculator.view.CalculatorEditText
import com.calcon.framework.ads.AppodealHelper
import com.calcon.framework.ui.CalConFragment
import java.io.StringWriter
import java.util.Locale
import org.matheclipse.core.eval.ExprEvaluator
import org.matheclipse.core.eval.TeXUtilities
import org.matheclipse.core.interfaces.IExpr

/**
 * Takes no arguments of its own and passes true to the CalConFragment base constructor.
 */
class EquationFragment: CalConFragment(true) {
    /**
     * 1 -> first equation edit text
     * 2 -> second equation edit text
     * 3 -> third equation edit text
     * default value is -1
     */
    private var currentInputFocus: Int = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_equation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupUI calls requireView() throughout, so it can only run once the view exists, which
        // is the case here.
        setupUI()
    }

    private fun setupUI() {
        // Applies personalization to the whole inflated view tree before any listeners are
        // attached.
        PersonalizationUtils.personalize(view as ViewGroup)

        // The list order matches the digits, so the index doubles as the inserted text: button_7
        // sits at index 7 and inserts "7".
        listOf(
            requireView().findViewById<Button>(R.id.button_0),requireView().findViewById<Button>(R.id.button_1),
            requireView().findViewById<Button>(R.id.button_2),requireView().findViewById<Button>(R.id.button_3),
            requireView().findViewById<Button>(R.id.button_4),requireView().findViewById<Button>(R.id.button_5),
            requireView().findViewById<Button>(R.id.button_6),requireView().findViewById<Button>(R.id.button_7),
            requireView().findViewById<Button>(R.id.button_8),requireView().findViewById<Button>(R.id.button_9)
        ).forEachIndexed { index, button ->
            button.setOnClickListener {
                handleNumberClick(index.toString())
            }
        }

        // Starts in single-equation mode, with the bracket hidden until a second equation is
        // added.
        requireView().findViewById<AppCompatImageView>(R.id.bracket_image).visibility = View.GONE
        /**
         * button_add_1 shows the second equation, and then button_add_2 shows the third
         */
        requireView().findViewById<Button>(R.id.button_add_1).setOnClickListener {
            requireView().findViewById<CalculatorEditText>(R.id.equation_2).visibility = View.VISIBLE
            // Requesting focus fires equation_2's focus listener, which sets currentInputFocus to
            // 2, so the following key presses go to the new field.
            requireView().findViewById<CalculatorEditText>(R.id.equation_2).requestFocus()
            requireView().findViewById<Button>(R.id.button_add_1).visibility = View.GONE
            requireView().findViewById<Button>(R.id.button_add_2).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.bracket_image).visibility = View.VISIBLE
            // The scroll is posted so it runs after the newly visible field has been laid out. An
            // immediate fullScroll would use the old content height.
            requireView().findViewById<ScrollView>(R.id.container).post {
                requireView().findViewById<ScrollView>(R.id.container).fullScroll(View.FOCUS_DOWN)
            }
        }

        requireView().findViewById<Button>(R.id.button_add_2).setOnClickListener {
            requireView().findViewById<CalculatorEditText>(R.id.equation_3).visibility = View.VISIBLE
            // Same as for equation_2: focus moves currentInputFocus to 3. Hiding button_add_2
            // leaves no further add button, so three fields is the limit.
            requireView().findViewById<CalculatorEditText>(R.id.equation_3).requestFocus()
            requireView().findViewById<Button>(R.id.button_add_2).visibility = View.GONE
            requireView().findViewById<ScrollView>(R.id.container).post {
                requireView().findViewById<ScrollView>(R.id.container).fullScroll(View.FOCUS_DOWN)
            }
        }

        requireView().findViewById<Button>(R.id.button_solve).setOnClickListener {
            // Only rejects when every field is empty; a single non-empty field is enough to
            // attempt a solve.
            if (requireView().findViewById<CalculatorEditText>(R.id.equation_1).text.isNullOrEmpty() &&
                requireView().findViewById<CalculatorEditText>(R.id.equation_2).text.isNullOrEmpty() &&
                requireView().findViewById<CalculatorEditText>(R.id.equation_3).text.isNullOrEmpty()) {
                Toast.makeText(context, "No equation", Toast.LENGTH_SHORT).show()
            } else {
                // Evaluation runs synchronously here, on the click, before the result screen
                // starts. The ad helper is called only after that.
                startEquationActivity()
                AppodealHelper.show(requireActivity(), 3)
            }
        }

        requireView().findViewById<Button>(R.id.button_power).setOnClickListener {
            handleNumberClick("^")
        }

        requireView().findViewById<Button>(R.id.button_y).setOnClickListener {
            handleNumberClick("y")
        }

        requireView().findViewById<Button>(R.id.button_x).setOnClickListener {
            handleNumberClick("x")
        }

        requireView().findViewById<Button>(R.id.button_z).setOnClickListener {
            handleNumberClick("z")
        }

        requireView().findViewById<Button>(R.id.button_close_bracket).setOnClickListener {
            handleNumberClick(")")
        }

        requireView().findViewById<Button>(R.id.button_open_bracket).setOnClickListener {
            handleNumberClick("(")
        }

        requireView().findViewById<Button>(R.id.button_comma).setOnClickListener {
            // The comma key inserts a period, the decimal separator the evaluator parses.
            handleNumberClick(".")
        }

        requireView().findViewById<Button>(R.id.button_equal).setOnClickListener {
            // A single "=" is inserted here and is turned into "==" by replaceEqualSymbol when the
            // expression is built.
            handleNumberClick("=")
        }

        requireView().findViewById<Button>(R.id.button_backspace).setOnClickListener {
            // getSelectedEquation returns null when no field has focus, so backspace is ignored
            // then.
            getSelectedEquation()?.also {
                // An empty third field is removed rather than edited. button_add_2 comes back and
                // focus returns to the second field, which updates currentInputFocus through its
                // listener.
                if (currentInputFocus == 3 && it.text!!.isEmpty()) {
                    it.visibility = View.GONE
                    requireView().findViewById<Button>(R.id.button_add_2).visibility = View.VISIBLE
                    requireView().findViewById<CalculatorEditText>(R.id.equation_2).requestFocus()
                } else if (currentInputFocus == 2 && requireView().findViewById<CalculatorEditText>(R.id.equation_3).visibility == View.GONE && it.text!!.isEmpty()) {
                    it.visibility = View.GONE
                    requireView().findViewById<Button>(R.id.button_add_1).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.bracket_image).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.button_add_2).visibility = View.GONE
                } else {
                    // In every other case, one character is deleted from the focused field.
                    it.backspace()
                }
            }
        }

        // Operators are inserted as raw text, exactly like digits. Nothing checks for repeated or
        // misplaced operators.
        requireView().findViewById<Button>(R.id.button_addition).setOnClickListener {
            handleOperatorClick("+")
        }

        requireView().findViewById<Button>(R.id.button_subtraction).setOnClickListener {
            handleOperatorClick("-")
        }

        requireView().findViewById<Button>(R.id.button_multiplication).setOnClickListener {
            handleOperatorClick("*")
        }

        requireView().findViewById<Button>(R.id.button_division).setOnClickListener {
            handleOperatorClick("/")
        }

        /** setup on focus change listener for edit text */
        requireView().findViewById<CalculatorEditText>(R.id.equation_1).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus -> currentInputFocus = if(hasFocus) 1 else -1 }

        // Losing focus writes -1, so the final value relies on the gaining field's callback
        // running after the losing field's.
        requireView().findViewById<CalculatorEditText>(R.id.equation_2).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus -> currentInputFocus = if(hasFocus) 2 else -1 }

        requireView().findViewById<CalculatorEditText>(R.id.equation_3).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus -> currentInputFocus = if(hasFocus) 3 else -1 }

        // Stops the system keyboard from opening, so text can only come from the fragment's own
        // buttons.
        requireView().findViewById<CalculatorEditText>(R.id.equation_1).showSoftInputOnFocus = false
        requireView().findViewById<CalculatorEditText>(R.id.equation_2).showSoftInputOnFocus = false
        requireView().findViewById<CalculatorEditText>(R.id.equation_3).showSoftInputOnFocus = false
    }

    private fun startEquationActivity() {
        // Any exception from building or evaluating the expression becomes the displayed text. If
        // the message is null, toString yields the string "null".
        val result: String = try {
            val eval = ExprEvaluator()
            val strExpr = createExpression()
            val solution = eval.evaluate(strExpr)
            when {
                // "{}" is an empty list of solution rules, which is reported as no solution.
                solution.toString().equals("{}", ignoreCase = true) -> {
                    "Equation has no solution"
                }
                // Any printed result containing "solve", in any letter case, is also reported as
                // no solution instead of being rendered.
                solution.toString()
                    .lowercase(Locale.ROOT).contains("solve") -> {
                    "Equation has no solution"
                }
                else -> {
                    solution.toLaTeX()
                }
            }
        } catch (e: Exception) {
            e.message.toString()
        }

        val intent = Intent(activity, EquationResultActivity::class.java)
        // EquationResultActivity receives the text under the key "EXTRA", either wrapped LaTeX or
        // a plain message.
        intent.putExtra("EXTRA", result)
        activity?.startActivity(intent)
    }

    private fun getSelectedEquation(): CalculatorEditText? {
        // Maps the focus index to its field; -1, or any other value, gives null.
        return when (currentInputFocus) {
            1 -> requireView().findViewById(R.id.equation_1)
            2 -> requireView().findViewById(R.id.equation_2)
            3 -> requireView().findViewById(R.id.equation_3)
            else -> null
        }
    }

    /**
     * Inserts the text into the focused field with no validation.
     */
    private fun handleNumberClick(number: String) {
        getSelectedEquation()?.also {
            it.insert(number)
        }
    }

    /**
     * Behaves the same as handleNumberClick; only the parameter name differs.
     */
    private fun handleOperatorClick(operator: String) {
        getSelectedEquation()?.also {
            it.insert(operator)
        }
    }

    /**
     * Solve({1*x+1*y==1,-1*x+1*y==1},{x,y})
     * Solve({input_1,input_2},{input_xyz_type}
     */
    private fun createExpression(): String  {
        // For example, fields "x+y=1", "x-y=1" and "" give equations [x+y==1, x-y==1] and flags x
        // and y. The result is "Solve({x+y==1,x-y==1},{x,y})".
        val equations = mutableListOf<String>()
        var flagX = false
        var flagY = false
        var flagZ = false
        val equationsInput = arrayOf<CalculatorEditText>(
            requireView().findViewById(R.id.equation_1), requireView().findViewById(R.id.equation_2), requireView().findViewById(R.id.equation_3)
        )
        // All three fields are read whether visible or not, so text in a hidden field would still
        // be included.
        equationsInput.forEach { item ->
            val input = item.text.toString()
            // These are plain substring checks, and the variables are always listed in x, y, z
            // order, whatever order they were typed in.
            if (input.contains("x")) flagX = true
            if (input.contains("y")) flagY = true
            if (input.contains("z")) flagZ = true
            val equation = replaceEqualSymbol(input)
            // Empty fields produce no equation, so no empty entries or stray commas appear in the
            // list.
            if (equation.isNotEmpty()) {
                equations.add(equation)
            }
        }
        val inputXYZ = StringBuilder().also { stringBuilder ->
            if (flagX) stringBuilder.append("x,")
            if (flagY) stringBuilder.append("y,")
            if (flagZ) stringBuilder.append("z,")
        }

        return StringBuilder().also { stringBuilder ->
            stringBuilder.append("Solve({")
            equations.forEachIndexed { index, s ->
                val input = replaceEqualSymbol(s)
                if (index != equations.size - 1) {
                    stringBuilder.append(input).append(",")
                } else {
                    stringBuilder.append(input)
                }
            }
            stringBuilder.append("}").append(",").append("{")
            // Drops the trailing comma: "x,y," becomes "x,y". If no variable appears, the list is
            // left empty as {}.
            val input = if (inputXYZ.isEmpty()) "" else inputXYZ.substring(0, inputXYZ.length - 1)
            stringBuilder.append(input).append("}").append(")")
        }.toString()
    }

    private fun replaceEqualSymbol(input: String): String  {
        var text = input
        // Converts only when no "==" is present, so "x=1" becomes "x==1" and "x==1" stays as it
        // is.
        text = if (!text.contains("==")) {
            text.replace("=", "==")
        } else {
            text
        }
        // Collapses runs of equals signs until no "===" remains: "x===1" becomes "x==1".
        while (text.contains("===")) {
            text = text.replace("===", "==")
        }
        return text
    }

    private fun IExpr.toLaTeX(): String {
        val buffer = StringWriter()
        // A fresh evaluator is created just to obtain an evaluation engine for TeXUtilities.
        val expEvaluator = ExprEvaluator()
        val engine = expEvaluator.evalEngine
        val texUtilities = TeXUtilities(engine, true)
        texUtilities.toTeX(this, buffer)
        // Wraps the TeX in $$ … $$ display-math delimiters; the backslashes stop Kotlin from
        // treating $ as a template.
        return "\$\$$buffer\$\$"
    }

    override fun onResume() {
        super.onResume()
        // Applies personalization again on every resume, not only during the first setup.
        PersonalizationUtils.personalize(view as ViewGroup)
    }
}
