// Stand-in for the app framework's premium bar (the framework library is not served): an empty bar.
package com.calcon.framework.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class PremiumBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun initialize(@Suppress("UNUSED_PARAMETER") activity: Activity) {
    }
}
