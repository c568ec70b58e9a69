/*
 * Holds text constants shared by the calculator's key views.
 */
package com.pelmelio.calculator.view

object Constants {
    // The text the log key inserts: base-10 logarithm, bracketed by the user.
    const val LOG = "log"
}
