/*
 * Supplies the shifted keypad page of the scientific calculator: each button either edits the
 * formula field found in the ScientificFragment's view directly, passes a token string to that
 * parent's handleNumberClick, or calls its onClickDegreeButton. The parent is resolved on every
 * click rather than held, so it works both when passed in and after the system rebuilds the page.
 * The equals button evaluates the formula with the parent's degreeOn setting and writes the result
 * back in place of it. The parent in turn labels this page's shift button through setDegRadText.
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

/**
 * Every listener dereferences parent with !!. It is the ScientificFragment given here, or, when the
 * system has rebuilt this page without arguments, the ScientificFragment holding it.
 */
class KeyboardShiftFragment(parent: ScientificFragment? = null)
    : Fragment(), ScientificFragment.DegRadFragment {
  /**
   * The getter runs on every access: the constructor value wins, otherwise the hosting fragment is
   * used, giving null when it is absent or of another type.
   */
  val parent: ScientificFragment? = parent
    get() = field ?: parentFragment as? ScientificFragment

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_scientific_keyboard_shift, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Styling runs before the listeners are set, on the whole inflated tree.
    PersonalizationUtils.personalize(view as ViewGroup)

    requireView().findViewById<Button>(R.id.shift_button_multiplication).setOnClickListener {
      parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).insert("*")
    }
    requireView().findViewById<Button>(R.id.shift_button_division).setOnClickListener {
      parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).insert("/")
    }
    requireView().findViewById<Button>(R.id.shift_button_subtraction).setOnClickListener {
      parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).insert("-")
    }
    requireView().findViewById<Button>(R.id.shift_button_addition).setOnClickListener {
      parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).insert("+")
    }
    requireView().findViewById<Button>(R.id.shift_button_backspace).setOnClickListener {
      parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).backspace()
    }

    // withIndex numbers the buttons in array order, so the order here must match the digits, e.g.
    // shift_button_3 sits at index 3 and sends "3".
    for ((index, button) in arrayOf(
        requireView().findViewById<Button>(R.id.shift_button_0),
        requireView().findViewById<Button>(R.id.shift_button_1),
        requireView().findViewById<Button>(R.id.shift_button_2),
        requireView().findViewById<Button>(R.id.shift_button_3),
        requireView().findViewById<Button>(R.id.shift_button_4),
        requireView().findViewById<Button>(R.id.shift_button_5),
        requireView().findViewById<Button>(R.id.shift_button_6),
        requireView().findViewById<Button>(R.id.shift_button_7),
        requireView().findViewById<Button>(R.id.shift_button_8),
        requireView().findViewById<Button>(R.id.shift_button_9))
        .withIndex()) {
      button.setOnClickListener {
        parent!!.handleNumberClick(index.toString())
      }
    }

    requireView().findViewById<Button>(R.id.shift_button_sin).setOnClickListener {
      parent!!.handleNumberClick("sin") }
    requireView().findViewById<Button>(R.id.shift_button_cos).setOnClickListener {
      parent!!.handleNumberClick("cos") }
    requireView().findViewById<Button>(R.id.shift_button_tan).setOnClickListener {
      parent!!.handleNumberClick("tan") }
    requireView().findViewById<Button>(R.id.shift_button_c).setOnClickListener {
      parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).clear()
    }
    requireView().findViewById<Button>(R.id.shift_button_equal).setOnClickListener {
      // Any exception in the block, including a null parent from the !! calls, is caught below.
      try {
        val calculationTextResult = Calculator.calculateOperation(
            requireContext(),
            parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).text.toString(),
            parent!!.degreeOn)
        parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).clear()
        parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)
            .insert(calculationTextResult.replace(",", ""))
        // A successful result clears any earlier error text.
        parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_result).setText("")
      } catch (e: Exception) {
        // Safe calls here mean that when the failure came from a missing parent, no message is
        // shown rather than a second exception.
        parent?.requireView()?.findViewById<CalculatorEditText>(R.id.text_result)?.setText(
            getString(R.string.error))
      }
    }
    requireView().findViewById<Button>(R.id.shift_button_acos).setOnClickListener {
      parent!!.handleNumberClick("acos") }
    requireView().findViewById<Button>(R.id.shift_button_asin).setOnClickListener {
      parent!!.handleNumberClick("asin") }
    requireView().findViewById<Button>(R.id.shift_button_atan).setOnClickListener {
      parent!!.handleNumberClick("atan") }
    // The comma key sends a period, so formulas always use "." as the decimal mark.
    requireView().findViewById<Button>(R.id.shift_button_comma).setOnClickListener {
      parent!!.handleNumberClick(".") }
    requireView().findViewById<Button>(R.id.shift_button_cubed).setOnClickListener {
      parent!!.handleNumberClick("^3") }
    requireView().findViewById<Button>(R.id.shift_button_e).setOnClickListener {
      parent!!.handleNumberClick("e") }
    requireView().findViewById<Button>(R.id.shift_button_pi).setOnClickListener {
      parent!!.handleNumberClick("π") }
    requireView().findViewById<Button>(R.id.shift_button_ln).setOnClickListener {
      parent!!.handleNumberClick("ln") }
    // The shift key toggles degree or radian mode in the parent, which then relabels this button
    // through setDegRadText.
    requireView().findViewById<Button>(R.id.shift_button_shift).setOnClickListener {
      parent!!.onClickDegreeButton()
    }
  }

  /**
   * Called by the parent, possibly before onCreateView, so the view lookup is null-safe.
   */
  override fun setDegRadText(text: String) {
    // Before this page has a view, the layout's label stands until the next call.
    view?.findViewById<Button>(R.id.shift_button_shift)?.text = text
  }
}
