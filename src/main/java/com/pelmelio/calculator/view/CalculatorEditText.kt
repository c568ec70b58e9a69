/*
 * Editing helpers for the calculator field. Each acts at the current selection start and moves the
 * cursor so that the next key lands in the right place.
 */
package com.pelmelio.calculator.view

import android.content.Context
import android.util.AttributeSet

/**
 * The formula and result field. Keys edit it at the cursor; the system keyboard is not used.
 */
class CalculatorEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = androidx.appcompat.R.attr.editTextStyle
) : AutoResizeEditText(context, attrs, defStyle) {

    /**
     * Puts text at the cursor. A CURSOR in the text is dropped and the cursor lands in its place;
     * otherwise the cursor lands after the text.
     */
    fun insert(text: String) {
        // selectionStart is -1 when the field has no selection, so it is clamped to 0 and the text
        // then goes at the front.
        val start = selectionStart.coerceAtLeast(0)
        val marker = text.indexOf(CURSOR)
        val plain = text.replace(CURSOR, "")
        this.text?.insert(start, plain)
        // Example: at cursor 2, "sin(|)" inserts "sin()" and puts the cursor at 2+4=6, between the
        // brackets.
        setSelection(start + if (marker >= 0) marker else plain.length)
    }

    // Deletes the character before the cursor.
    fun backspace() {
        val cursor = selectionStart
        if (cursor > 0) {
            text?.delete(cursor - 1, cursor)
        }
    }

    fun clear() {
        setText("")
    }

    companion object {
        const val CURSOR = "|"
    }
}
