/*
 * Displays in one TextView the string passed in the "EXTRA" intent extra, either a LaTeX answer or
 * a message.
 */
package com.pelmelio.calculator.ui

import android.os.Bundle
import android.widget.TextView
import com.pelmelio.calculator.R
import com.calcon.framework.ui.CalConActivity

/**
 * Shows the answer that EquationFragment hands over in "EXTRA": LaTeX, or a message.
 */
class EquationResultActivity : CalConActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_equation_result)
        findViewById<TextView>(R.id.equation_result).text = intent.getStringExtra("EXTRA")
    }
}
