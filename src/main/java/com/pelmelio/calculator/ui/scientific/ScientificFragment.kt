/*
 * Runs a scientific calculator screen: a formula field whose every edit is re-evaluated into a
 * result field, above a vertically paged keyboard built with a reference to this fragment.
 * onViewCreated sets up the pager and the text watcher, then calls onClickDegreeButton once, which
 * flips degreeOn from false to true and forces a recalculation. The degreeOn flag is read by the
 * watcher on each edit and is reflected in the options menu title and in a label on every keyboard
 * page. setupTutorial animates two swipe indicators through dp-based size properties, and the
 * animation is dismissed by a tap, a page change or its own end.
 */
package com.pelmelio.calculator.ui.scientific

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.DisplayMetrics
import android.util.Property
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.pelmelio.calculator.R
import com.pelmelio.calculator.adapter.SectionPagerAdapter
import com.pelmelio.calculator.ui.Calculator
import com.pelmelio.calculator.utils.PersonalizationUtils
import com.pelmelio.calculator.utils.Settings
import com.pelmelio.calculator.view.CalculatorEditText
import com.pelmelio.calculator.view.VerticalViewPager
import com.calcon.framework.ui.CalConFragment

class ScientificFragment : CalConFragment(true) {

    /**
     * Starts false, but the onClickDegreeButton call in onViewCreated flips it, so it is true once
     * the view is set up; each recalculation passes it to Calculator.calculateOperation.
     */
    var degreeOn: Boolean = false
    /**
     * Held so onClickDegreeButton can retitle the degree item; while it is still null, that title
     * update is skipped.
     */
    private var menu: Menu? = null
    /**
     * Both animators are kept as fields so cancelAnimations can stop them, whatever triggered the
     * dismissal.
     */
    private var objectAnimator: ObjectAnimator? = null
    private var objectAnimator2: ObjectAnimator? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main, menu)
        this.menu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_scientific, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // Input comes from the in-app keyboard pages, so the system keyboard is kept hidden here
        // and also suppressed on focus just below.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setupUI()
        requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).showSoftInputOnFocus =
            false
        requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Removes every underline span across the whole text, then clears the
                    // composing region, so no underline stays in the formula.
                    s?.let {
                        //Clear/erase the underline
                        for (span in it.getSpans(
                            0,
                            it.length,
                            UnderlineSpan::class.java
                        )) {
                            it.removeSpan(span)
                        }
                    }
                    //end clear/erase underline

                    requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)
                        .clearComposingText()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Any exception from evaluation blanks the result field instead of propagating
                    // out of the watcher.
                    try {
                        requireView().findViewById<CalculatorEditText>(R.id.text_result).setText(
                            Calculator.calculateOperation(
                                requireContext(),
                                s.toString(),
                                degreeOn
                            )
                        )
                    } catch (ex: Exception) {
                        requireView().findViewById<CalculatorEditText>(R.id.text_result).setText("")
                    }
                }

            })
        // Must run after the watcher is attached, since its insert-and-delete relies on
        // onTextChanged to produce the first result.
        onClickDegreeButton()

    }

    /**
     * Both indicators dismiss the tutorial on tap; if Settings already reports it done, the
     * overlay is hidden at once.
     */
    fun setupTutorial() {
        requireView().findViewById<ConstraintLayout>(R.id.swipeIndicator).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                cancelAnimations()
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.swipeIndicator2).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                cancelAnimations()
            }
        })
        if (Settings.getScientificTutorialDone()) {
            cancelAnimations()
        } else {
            // Marked done before animating, so the animation is not offered again once Settings
            // reports it done.
            Settings.setScientificTutorialDone(true)
            // Animates from 25 to 80 dp over 1500 ms; a repeatCount of 5 gives six runs, about
            // nine seconds, before onAnimationEnd hides the overlay.
            objectAnimator = ObjectAnimator.ofFloat(
                requireView().findViewById(R.id.swipeIndicator),
                WidthProperty(),
                25f,
                80f
            )
            objectAnimator?.duration = 1500
            objectAnimator?.repeatCount = 5
            objectAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                // Android also calls onAnimationEnd after cancel(), so this re-enters
                // cancelAnimations, where the second cancel has no effect.
                override fun onAnimationEnd(animation: Animator) {
                    cancelAnimations()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    // The overlay becomes visible only once the animation actually starts.
                    requireView().findViewById<ConstraintLayout>(R.id.tutorial).visibility =
                        View.VISIBLE
                }

            })
            objectAnimator?.start()


            // Runs in step with the width animator but has no listener; the first animator's end
            // hides the shared overlay for both.
            objectAnimator2 = ObjectAnimator.ofFloat(
                requireView().findViewById(R.id.swipeIndicator2),
                HeightProperty(),
                25f,
                80f
            )
            objectAnimator2?.duration = 1500
            objectAnimator2?.repeatCount = 5
            objectAnimator2?.start()
        }
    }

    fun cancelAnimations() {
        // cancel() has no effect on an animator that never started or already ended. After the
        // view is gone, when the last repeat ends, there is nothing left to hide or focus.
        objectAnimator?.cancel()
        objectAnimator2?.cancel()
        view?.findViewById<ConstraintLayout>(R.id.tutorial)?.visibility = View.GONE
        view?.findViewById<CalculatorEditText>(R.id.text_input_formula)?.requestFocus()
    }


    /**
     * Converts between dp and pixels with density = densityDpi / 160: at 480 dpi the density is 3,
     * so set(25) gives a 75 px width and get on 240 px returns 80. It is an inner class so it can
     * read the fragment's context. If that context is null, the resulting NullPointerException is
     * caught: get returns 0 and set changes nothing.
     */
    inner class WidthProperty : Property<View, Float>(Float::class.java, "width") {
        // Width in dp
        override fun get(view: View): Float {
            return try {
                val px = view.width.toFloat()
                val density = context!!.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT
                px / density
            } catch (e: NullPointerException) {
                0f
            }
        }

        override fun set(view: View, value: Float?) {
            try {
                if (value != null)
                    view.layoutParams.width =
                        (value * (context!!.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
                // Assigning the same params back goes through setLayoutParams, which requests a
                // layout so the new width takes effect.
                view.layoutParams = view.layoutParams
            } catch (e: NullPointerException) {

            }
        }
    }

    /**
     * The vertical counterpart of WidthProperty, with the same dp conversion and the same handling
     * of a null context, applied to the layout height.
     */
    inner class HeightProperty : Property<View, Float>(Float::class.java, "height") {
        // Height in dp
        override fun get(view: View): Float {
            return try {
                val px = view.height.toFloat()
                val density = context!!.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT
                px / density
            } catch (e: NullPointerException) {
                0f
            }
        }

        override fun set(view: View, value: Float?) {
            try {
                if (value != null)
                    view.layoutParams.height =
                        (value * (context!!.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
                view.layoutParams = view.layoutParams
            } catch (e: NullPointerException) {

            }
        }
    }

    /**
     * Page order is KeyboardFragment, then KeyboardShiftFragment; selecting either page dismisses
     * the tutorial.
     */
    private fun setupUI() {
        requireView().findViewById<VerticalViewPager>(R.id.keyboard_view).adapter = SectionPagerAdapter(
            childFragmentManager,
            listOf(KeyboardFragment(this), KeyboardShiftFragment(this))
        )
        requireView().findViewById<VerticalViewPager>(R.id.keyboard_view)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    cancelAnimations()
                }

            })
        requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).requestFocus()
    }

    /**
     * Input of two or more characters, or √, is wrapped as text + "(" + cursor marker + ")" unless
     * it contains "^", "log" or "ln". So "sin" becomes sin(|) with the cursor inside, while "7"
     * and "log" are inserted as they are.
     */
    fun handleNumberClick(text: String) {
        // Functions get parentheses with the cursor placed between them
        if (text.length >= 2 || text == "\u221A") {
            if (!text.contains("^") && !text.contains("log") && !text.contains("ln")) {
                requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)
                    .insert(text + "(" + CalculatorEditText.CURSOR + ")")
                return
            }
        }
        requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).insert(text)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_deg -> {
                onClickDegreeButton()

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Focus comes first so the insert and backspace act on the formula field. Inserting "1" and
     * deleting it leaves the text unchanged but fires onTextChanged, and the last pass uses the
     * new degreeOn. The menu shows deg while degreeOn is true, while the keyboard pages receive
     * the opposite label.
     */
    fun onClickDegreeButton() {
        requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).requestFocus()
        degreeOn = !degreeOn
        // Insert and remove a character so the result is recalculated
        handleNumberClick("1")
        requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).backspace()
        menu?.findItem(R.id.action_deg)?.setTitle(if (degreeOn) R.string.deg else R.string.rad)

        val angle: String = getString(if (!degreeOn) R.string.deg else R.string.rad)

        // Requires setupUI to have set the adapter, or the !! throws. Every page must implement
        // DegRadFragment, or the cast throws ClassCastException.
        requireView().findViewById<VerticalViewPager>(R.id.keyboard_view).adapter!!.let {
            (it as SectionPagerAdapter).fragments.forEach {
                (it as DegRadFragment).setDegRadText(angle)
            }
        }

    }

    /**
     * Implemented by each keyboard page so it can receive the angle label from
     * onClickDegreeButton.
     */
    interface DegRadFragment {
        fun setDegRadText(text: String)
    }

    /**
     * Refocuses the formula field and reapplies personalization to the whole view tree each time
     * the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<CalculatorEditText>(R.id.text_input_formula).requestFocus()
        PersonalizationUtils.personalize(requireView() as ViewGroup)
    }

}
