/*
 * A calculator page that turns keypad taps into text in a formula field, re-evaluates that formula
 * on every edit to show a live result, and on equals replaces the formula with its result.
 * onViewCreated wires the keypad and then the tutorial, and both need the inflated view. On first
 * use, a tutorial animates the width of a swipe indicator through WidthProperty, which works in
 * dp. The objectAnimator field is shared between setupTutorial and cancelAnimations, and either a
 * tap on the indicator or the end of the animation hides the tutorial.
 */
package com.pelmelio.calculator.ui.basic

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.DisplayMetrics
import android.util.Property
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelmelio.calculator.R
import com.pelmelio.calculator.ui.Calculator
import com.pelmelio.calculator.utils.PersonalizationUtils
import com.pelmelio.calculator.utils.Settings
import com.pelmelio.calculator.view.CalculatorEditText
import com.calcon.framework.ui.CalConFragment
import com.google.android.material.button.MaterialButton

class BasicFragment : CalConFragment(true) {
    /**
     * Assigned only when the tutorial runs for the first time; otherwise it stays null and the
     * cancel in cancelAnimations does nothing.
     */
    private var objectAnimator: ObjectAnimator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_basic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUI()
        setupTutorial()

        // Input comes from the on-screen buttons, so focusing the field must not bring up the soft
        // keyboard.
        requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).showSoftInputOnFocus = false
        requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Strips every underline span after each change and then clears composing text, so
                // the formula never shows underlining.
                s?.getSpans(0, s.length, UnderlineSpan::class.java)?.forEach { s?.removeSpan(it) }
                requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).clearComposingText()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    // Evaluates the whole text on every change; if calculateOperation throws, the
                    // result field is blanked instead of showing the error text the equals button
                    // uses.
                    val result = Calculator.calculateOperation(requireContext(), s.toString())
                    requireView().findViewById<CalculatorEditText>(R.id.text_result).setText(result)
                } catch (e: Exception) {
                    requireView().findViewById<CalculatorEditText>(R.id.text_result).setText("")
                }
            }
        })
    }

    private fun setupTutorial() {
        requireView().findViewById<ConstraintLayout>(R.id.swipeIndicator).setOnClickListener {
            cancelAnimations()
        }

        // The flag is saved before the animation starts, so the tutorial plays only once even if
        // the page is left mid-animation.
        if (Settings.getBasicTutorialDone()) {
            requireView().findViewById<ConstraintLayout>(R.id.tutorial).visibility = View.GONE
        } else {
            Settings.setBasicTutorialDone(true)

            // Values are in dp because WidthProperty converts them to pixels, so each cycle grows
            // the indicator from 25 to 80 dp.
            val maxWidth = 80f
            val minWidth = 25f

            objectAnimator = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.swipeIndicator), WidthProperty(), minWidth, maxWidth)
            objectAnimator?.let {
                it.duration = 1500
                // A repeatCount of 5 gives six runs of 1500 ms, so about 9 seconds pass before
                // onAnimationEnd hides the tutorial.
                it.repeatCount = 5
                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        cancelAnimations()
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {
                        // The tutorial container becomes visible only once the animation has
                        // actually started.
                        requireView().findViewById<ConstraintLayout>(R.id.tutorial).visibility = View.VISIBLE
                    }
                })
                it.start()
            }
        }
    }

    /**
     * Runs on a tap on the indicator and again from onAnimationEnd after the last repeat; either
     * way the tutorial ends hidden. Once the page has lost its view, there is nothing left to hide.
     */
    fun cancelAnimations() {
        objectAnimator?.cancel()
        view?.findViewById<ConstraintLayout>(R.id.tutorial)?.visibility = View.GONE
    }

    private fun setupUI() {
        // The cast needs the view to exist, which holds here because setupUI is called from
        // onViewCreated.
        PersonalizationUtils.personalize(view as ViewGroup)

        val numbers = arrayOf<Button>(
                requireView().findViewById(R.id.button_0),
                requireView().findViewById(R.id.button_1),
                requireView().findViewById(R.id.button_2),
                requireView().findViewById(R.id.button_3),
                requireView().findViewById(R.id.button_4),
                requireView().findViewById(R.id.button_5),
                requireView().findViewById(R.id.button_6),
                requireView().findViewById(R.id.button_7),
                requireView().findViewById(R.id.button_8),
                requireView().findViewById(R.id.button_9))

        // The array is ordered from button_0 to button_9, so each button's index is the digit it
        // inserts.
        numbers.forEachIndexed { index, button ->
            button.setOnClickListener {
                handleNumberClick(index.toString())
            }
        }

        requireView().findViewById<Button>(R.id.button_multiplication).setOnClickListener {
            requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).insert("*")
        }

        requireView().findViewById<Button>(R.id.button_division).setOnClickListener {
            requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).insert("/")
        }

        requireView().findViewById<Button>(R.id.button_subtraction).setOnClickListener {
            requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).insert("-")
        }

        requireView().findViewById<Button>(R.id.button_addition).setOnClickListener {
            requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).insert("+")
        }

        requireView().findViewById<Button>(R.id.button_open_bracket).setOnClickListener {
            requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).insert("(")
        }

        requireView().findViewById<Button>(R.id.button_close_bracket).setOnClickListener {
            requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).insert(")")
        }

        requireView().findViewById<MaterialButton>(R.id.button_backspace).setOnClickListener {
            requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).backspace()
        }

        requireView().findViewById<Button>(R.id.button_c).setOnClickListener {
            requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).clear()
        }

        requireView().findViewById<Button>(R.id.button_comma).setOnClickListener {
            // The comma key inserts a dot, so the formula always uses "." as the decimal
            // separator.
            handleNumberClick(".")
        }

        requireView().findViewById<Button>(R.id.button_equal).setOnClickListener {
            val formula = requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).text.toString()
            try {
                val result = Calculator.calculateOperation(requireContext(), formula)
                requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).clear()
                requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).insert(result.replace(",",""))
                requireView().findViewById<CalculatorEditText>(R.id.text_result).setText("")
            } catch (e: Exception) {
                // On failure the formula is left untouched and only the result field shows the
                // error string.
                requireView().findViewById<CalculatorEditText>(R.id.text_result).setText(getString(R.string.error))
            }
        }
    }

    internal fun handleNumberClick(s: String) {
        // A single character other than "√" is inserted as is. Longer strings and "√" get an
        // opening bracket, CalculatorEditText.CURSOR and a closing bracket, so "√" becomes "√(" +
        // CURSOR + ")".
        if (s.length < 2 && s != "√") {
            requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).insert(s)
        } else {
            requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).insert(s + "("+ CalculatorEditText.CURSOR +")")
        }
    }

    override fun onResume() {
        super.onResume()
        // Personalization is applied again on every resume, in addition to the pass in setupUI.
        PersonalizationUtils.personalize(view as ViewGroup)
    }

    /**
     * Lets ObjectAnimator drive a view's width in dp. get divides the pixel width by densityDpi /
     * DENSITY_DEFAULT, and set multiplies by the same factor. At 480 dpi the factor is 3, so 80 dp
     * sets 240 px. A NullPointerException from a missing context is swallowed: get then returns 0
     * and set changes nothing.
     */
    inner class WidthProperty : Property<View, Float?>(Float::class.java, "width") {
        override operator fun get(view: View): Float? {
            try {
                return view.width.toFloat() / (context!!.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
            } catch (ignored: NullPointerException) {
            }
            // Reached only when the size lookup throws, which happens when the fragment has no
            // context.
            return 0f
        }

        override operator fun set(view: View, value: Float?) {
            try {
                if (value != null) {
                    view.layoutParams.width = (value * (context!!.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
                }
                // Changing the width field alone does not trigger a relayout; reassigning
                // layoutParams makes the view lay out again with the new width.
                view.layoutParams = view.layoutParams
            } catch (ignored: NullPointerException) {
            }
        }
    }
}
