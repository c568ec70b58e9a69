/*
 * Builds the scientific keypad and turns each key press into an edit of the formula field, which
 * lives in the parent ScientificFragment's view. Digits, scientific functions, percent and the
 * decimal point go through the parent's handleNumberClick. Operators, brackets, backspace and
 * clear call insert, backspace or clear on text_input_formula directly. The equals key evaluates
 * the formula with Calculator.calculateOperation and writes the answer back into that same field.
 * The parent relabels the degree key by calling setDegRadText.
 */
package com.pelmelio.calculator.ui.scientific

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.pelmelio.calculator.R
import com.pelmelio.calculator.ui.Calculator
import com.pelmelio.calculator.utils.PersonalizationUtils
import com.pelmelio.calculator.view.CalculatorEditText
import com.pelmelio.calculator.view.Constants

/**
 * Every click handler dereferences parent with !!. It is the ScientificFragment given here, or,
 * when the system has rebuilt this page without arguments, the ScientificFragment holding it.
 */
class KeyboardFragment(parent: ScientificFragment? = null) : Fragment(),
    ScientificFragment.DegRadFragment {
    /**
     * The constructor argument always wins, and the fallback runs on every read while it is null;
     * as? turns a parent fragment of any other type into null instead of throwing.
     */
    val parent: ScientificFragment? = parent
        get() = field ?: parentFragment as? ScientificFragment

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_scientific_keyboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Personalization runs on the whole inflated tree before any listener is attached; the
        // cast throws ClassCastException if the layout root is not a ViewGroup.
        PersonalizationUtils.personalize(view as ViewGroup)
        // Set click listeners for number buttons
        listOf(
            requireView().findViewById<Button>(R.id.button_0),
            requireView().findViewById<Button>(R.id.button_1),
            requireView().findViewById<Button>(R.id.button_2),
            requireView().findViewById<Button>(R.id.button_3),
            requireView().findViewById<Button>(R.id.button_4),
            requireView().findViewById<Button>(R.id.button_5),
            requireView().findViewById<Button>(R.id.button_6),
            requireView().findViewById<Button>(R.id.button_7),
            requireView().findViewById<Button>(R.id.button_8),
            requireView().findViewById<Button>(R.id.button_9)
        ).forEachIndexed { index, button ->
            button.setOnClickListener {
                // The list order maps each button to its digit: index 0 is button_0, so pressing
                // button_7 sends "7", and reordering the list would change what each key types.
                parent!!.handleNumberClick(index.toString())  // Handle the number click
            }
        }

        // Set click listeners for operation buttons
        requireView().findViewById<Button>(R.id.button_multiplication)
            .setOnClickListener {
                // Operators bypass handleNumberClick, and the formula field is looked up again on
                // every click rather than held in a field, so it follows whatever view the parent
                // has at that moment.
                parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)
                    .insert("*")
            }
        requireView().findViewById<Button>(R.id.button_division)
            .setOnClickListener {
                parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)
                    .insert("/")
            }
        requireView().findViewById<Button>(R.id.button_subtraction)
            .setOnClickListener {
                parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)
                    .insert("-")
            }
        requireView().findViewById<Button>(R.id.button_addition)
            .setOnClickListener {
                parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)
                    .insert("+")
            }

        // Set click listeners for other operation buttons
        requireView().findViewById<Button>(R.id.button_open_bracket)
            .setOnClickListener {
                parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)
                    .insert("(")
            }
        requireView().findViewById<Button>(R.id.button_close_bracket)
            .setOnClickListener {
                parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)
                    .insert(")")
            }
        requireView().findViewById<Button>(R.id.button_backspace)
            .setOnClickListener {
                // Backspace is left to CalculatorEditText, which decides how much text one press
                // removes.
                parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)
                    .backspace()
            }

        // Set click listeners for scientific buttons
        requireView().findViewById<Button>(R.id.button_sin)
            .setOnClickListener {
                // Function names are sent as bare text such as "sin" with no bracket added; only
                // log uses a constant, Constants.LOG, instead of a literal.
                parent!!.handleNumberClick("sin")
            }
        requireView().findViewById<Button>(R.id.button_cos)
            .setOnClickListener {
                parent!!.handleNumberClick("cos")
            }
        requireView().findViewById<Button>(R.id.button_tan)
            .setOnClickListener {
                parent!!.handleNumberClick("tan")
            }
        requireView().findViewById<Button>(R.id.button_log)
            .setOnClickListener {
                parent!!.handleNumberClick(Constants.LOG)
            }
        requireView().findViewById<Button>(R.id.button_factoriel)
            .setOnClickListener {
                parent!!.handleNumberClick("!")
            }
        requireView().findViewById<Button>(R.id.button_root)
            .setOnClickListener {
                parent!!.handleNumberClick("√")
            }
        requireView().findViewById<Button>(R.id.button_square)
            .setOnClickListener {
                // Square sends the two characters "^2" as one string, while the power key sends
                // only "^" and leaves the exponent to the next key.
                parent!!.handleNumberClick("^2")
            }
        requireView().findViewById<Button>(R.id.button_power)
            .setOnClickListener {
                parent!!.handleNumberClick("^")
            }
        requireView().findViewById<Button>(R.id.button_deg)
            .setOnClickListener {
                // Switching modes is left to the parent; this page keeps no mode of its own and
                // only shows the label passed to setDegRadText.
                parent!!.onClickDegreeButton()
            }

        // Set click listeners for clear and equal buttons
        requireView().findViewById<Button>(R.id.button_percentage)
            .setOnClickListener {
                parent!!.handleNumberClick("%")
            }
        requireView().findViewById<Button>(R.id.button_c)
            .setOnClickListener {
                parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)
                    .clear()
            }
        requireView().findViewById<Button>(R.id.button_comma)
            .setOnClickListener {
                // This key inserts a period, not a comma, as the decimal separator.
                parent!!.handleNumberClick(".")
            }
        requireView().findViewById<Button>(R.id.button_equal)
            .setOnClickListener {
                // Any exception from the lookups or from evaluation lands in the catch below; the
                // formula is cleared only after calculateOperation has returned, so a failed
                // evaluation leaves the user's input in place.
                try {
                    val editText =
                        parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)
                    val text = editText.text.toString()
                    // degreeOn picks degree or radian mode for the trig functions.
                    val result = Calculator.calculateOperation(
                        requireContext(),
                        text,
                        parent!!.degreeOn
                    )
                    // The answer replaces the formula so the next key press continues from it; a
                    // result of "1,234" is inserted as "1234" because every comma is stripped
                    // first.
                    parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)
                        .clear()
                    parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)
                        .insert(result.replace(",", ""))
                    // The result line is emptied because the answer now sits in the formula field,
                    // and this also removes any earlier error message.
                    parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_result)
                        .setText("")
                } catch (e: Exception) {
                    // With ?. a null parent skips the message instead of throwing a second time
                    // inside the handler.
                    parent?.requireView()?.findViewById<CalculatorEditText>(R.id.text_result)
                        ?.setText(this.getString(R.string.error))
                }
            }
    }

    /**
     * This is called through ScientificFragment.DegRadFragment, also before this page has a view;
     * the layout's label then stands until the next call.
     */
    override fun setDegRadText(text: String) {
        // view is also null after the view has been destroyed, so the call then changes nothing.
        view?.findViewById<Button>(R.id.button_deg)?.text = text
    }
}
