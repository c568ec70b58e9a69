// Stand-in for the app framework's ads consent form: a plain dialog that asks for personalized ads,
// stores the answer in the ConsentManager stand-in and hands it back.
package com.calcon.framework.ads

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.explorestack.consent.Consent
import com.explorestack.consent.ConsentManager

object AdsConsent {

    fun openConsentForm(activity: Activity, onConsent: (Consent) -> Unit) {
        fun answer(status: Consent.Status) {
            ConsentManager.getInstance(activity).consentStatus = status
            onConsent(Consent(status))
        }
        AlertDialog.Builder(activity)
            .setMessage("Personalized ads?")
            .setPositiveButton("Yes") { _, _ -> answer(Consent.Status.PERSONALIZED) }
            .setNegativeButton("No") { _, _ -> answer(Consent.Status.NON_PERSONALIZED) }
            .show()
    }
}
