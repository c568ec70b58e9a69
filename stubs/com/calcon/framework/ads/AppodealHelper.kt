// Stand-in for the app framework's ad helper: ad services are not rebuilt, so no ad is loaded or shown.
package com.calcon.framework.ads

import android.app.Activity

object AppodealHelper {

    fun initializeAppodeal(@Suppress("UNUSED_PARAMETER") activity: Activity, @Suppress("UNUSED_PARAMETER") adTypes: Int) {
    }

    fun show(@Suppress("UNUSED_PARAMETER") activity: Activity, @Suppress("UNUSED_PARAMETER") adTypes: Int) {
    }
}
