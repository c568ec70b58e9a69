// Stand-in for the kotlin-android-extensions synthetic properties of activity_main, which this
// build's Kotlin can't generate: each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.calcon.framework.ui.PremiumBar
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.pelmelio.calculator.R

/**
 * Every access calls findViewById again, unlike the plugin, which caches each view per activity.
 */
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.premium_bar: PremiumBar get() = findViewById(R.id.premium_bar)
val Activity.view_pager: ViewPager get() = findViewById(R.id.view_pager)
val Activity.tabDots: TabLayout get() = findViewById(R.id.tabDots)
val Activity.navigation_view: NavigationView get() = findViewById(R.id.navigation_view)
