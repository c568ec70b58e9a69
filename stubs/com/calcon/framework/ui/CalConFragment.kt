// Stand-in for the app framework's base fragment (the framework library is not served).
package com.calcon.framework.ui

import androidx.fragment.app.Fragment

open class CalConFragment(@Suppress("UNUSED_PARAMETER") flag: Boolean) : Fragment() {

    // The framework logs an analytics event when the page is selected; the stand-in logs nothing.
    fun logSelect() {
    }
}
