// Stand-in for the kotlin-android-extensions synthetic properties of activity_settings, which this
// build's Kotlin can't generate: each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.pelmelio.calculator.R

/**
 * Every access calls findViewById again; the plugin's synthetic properties cache views per
 * activity.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.show_status_view_switch: SwitchCompat get() = findViewById(R.id.show_status_view_switch)
val Activity.font_spinner: Spinner get() = findViewById(R.id.font_spinner)
val Activity.ads_switch: SwitchCompat get() = findViewById(R.id.ads_switch)
val Activity.ads_label: TextView get() = findViewById(R.id.ads_label)
