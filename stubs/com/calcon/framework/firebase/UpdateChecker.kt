// Stand-in for the app framework's update check, which asks a remote server: it never finds an update.
package com.calcon.framework.firebase

import android.app.Activity

object UpdateChecker {

    fun showUpdateDialogIfNeeded(@Suppress("UNUSED_PARAMETER") activity: Activity) {
    }
}
