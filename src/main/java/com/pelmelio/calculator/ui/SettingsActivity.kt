/*
 * Lets the user toggle the status bar, pick a font weight and, unless premium, change ad
 * personalization consent. Each control reads its initial state from Settings or the consent
 * manager before its listener is attached, then writes back when it changes. The status-bar toggle
 * applies the new window flags immediately, and onResume reapplies them from Settings.
 */
package com.pelmelio.calculator.ui

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.pelmelio.calculator.R
import com.pelmelio.calculator.utils.Settings
import com.calcon.framework.ads.AdsConsent
import com.calcon.framework.subscription.SubscriptionHelper
import com.calcon.framework.ui.CalConActivity
import com.explorestack.consent.Consent
import com.explorestack.consent.ConsentManager
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : CalConActivity() {
    public override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.activity_settings)

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        show_status_view_switch.isChecked = Settings.getStatusBarShown()
        // The checked state is set before the listener is attached, so that initial assignment
        // does not write back to Settings.
        show_status_view_switch.setOnCheckedChangeListener { _, isChecked ->
            Settings.setStatusBarShown(isChecked)

            if (isChecked)
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            else
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }

        // The spinner position is the stored font value, so this order defines the mapping: 0 is
        // Thin, 1 is Normal and 2 is Bold.
        val fontList = arrayOf("Thin", "Normal", "Bold")
        val fontAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, fontList)
        font_spinner.adapter = fontAdapter
        font_spinner.setSelection(Settings.getFont())
        font_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // This also fires after setup with the restored position, which writes the same
                // value back.
                Settings.setFont(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Only PREMIUM hides the consent controls; a null status leaves them shown.
        if (SubscriptionHelper.getPremiumStatus().value == SubscriptionHelper.Status.PREMIUM) {
            ads_switch.visibility = View.GONE
            ads_label.visibility = View.GONE
        }

        // Checked means personalized ads: any consent status other than NON_PERSONALIZED shows as
        // checked.
        ads_switch.isChecked = ConsentManager.getInstance(this).consentStatus != Consent.Status.NON_PERSONALIZED
        ads_switch.setOnClickListener {
            // The click has already flipped the switch, so the callback resets it to match the
            // consent actually chosen in the form.
            AdsConsent.openConsentForm(this) { consent -> ads_switch.isChecked = consent.status != Consent.Status.NON_PERSONALIZED }
        }
    }

    public override fun onSupportNavigateUp(): Boolean {
        // Up behaves the same as back, and returning true marks the up navigation as handled.
        onBackPressed()
        return true
    }

    public override fun onResume() {
        super.onResume()

        if (Settings.getStatusBarShown())
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        else
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
