// Stand-in for the ads consent SDK's store of the user's consent (not served): it keeps the status
// in the app's preferences.
package com.explorestack.consent

import android.content.Context

class ConsentManager private constructor(context: Context) {

    private val preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE)

    var consentStatus: Consent.Status
        get() = Consent.Status.valueOf(preferences.getString("status", null) ?: Consent.Status.UNKNOWN.name)
        set(value) = preferences.edit().putString("status", value.name).apply()

    companion object {
        // Makes a new manager on every call, unlike the SDK's single shared instance.
        fun getInstance(context: Context) = ConsentManager(context.applicationContext)
    }
}
