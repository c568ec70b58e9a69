// Stand-in for the app framework's base activity (the framework library is not served). It takes
// the framework's flags and does none of its extra work.
package com.calcon.framework.ui

import androidx.appcompat.app.AppCompatActivity

open class CalConActivity(@Suppress("UNUSED_PARAMETER") vararg flags: Boolean) : AppCompatActivity() {

    // The framework asks for a store rating here; the stand-in shows nothing.
    fun initRateDialog(@Suppress("UNUSED_PARAMETER") show: Boolean) {
    }
}
