/*
 * Hosts the calculator's three pages (basic, scientific, equation) in a swipeable pager with dot
 * indicators, plus a navigation drawer that jumps between pages or opens settings, themes, the
 * store, the legal pages and the premium screen. onCreate wires things in order: layout and
 * toolbar, rating dialog, premium bar, update check, ads, pager, action bar, drawer, and last a
 * subscription observer that keeps the premium drawer item in step with the status. Page changes
 * are tracked so the scientific page's tutorial starts only when that page is shown, and
 * animations on pages being left are cancelled. onResume reapplies the status-bar choice stored in
 * Settings.
 */
package com.pelmelio.calculator.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.appodeal.ads.Appodeal
import com.pelmelio.calculator.R
import com.pelmelio.calculator.adapter.SectionPagerAdapter
import com.pelmelio.calculator.ui.basic.BasicFragment
import com.pelmelio.calculator.ui.equation.EquationFragment
import com.pelmelio.calculator.ui.scientific.ScientificFragment
import com.pelmelio.calculator.utils.Settings
import com.calcon.framework.ads.AppodealHelper
import com.calcon.framework.app.CalConConfig
import com.calcon.framework.firebase.UpdateChecker
import com.calcon.framework.subscription.SubscriptionHelper
import com.calcon.framework.ui.CalConActivity
import com.calcon.framework.ui.CalConFragment
import com.calcon.framework.ui.activities.WebViewActivity
import com.calcon.framework.ui.activities.subscription.SubscriptionActivity
import com.calcon.framework.ui.activities.themes.ThemesActivity
import com.google.android.material.navigation.NavigationView
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : CalConActivity(false, true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation is fixed to portrait before the layout is inflated.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setContentView(R.layout.activity_main)

        // This must run before the supportActionBar!! calls below, which would throw if no action
        // bar had been set.
        setSupportActionBar(toolbar)

        initRateDialog(true)

        // initializing Premium Bar
        premium_bar.initialize(this)

        UpdateChecker.showUpdateDialogIfNeeded(this)

        // The banner view id is set after initialization and before show, so the banner is placed
        // in the layout's appodealBannerView.
        AppodealHelper.initializeAppodeal(this, 519)
        Appodeal.setBannerViewId(R.id.appodealBannerView)
        AppodealHelper.show(this, 64)

        setupViewPagerWithTabLayout()

        //setup actionbar
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The home button shows a menu icon, and onOptionsItemSelected opens the drawer when it is
        // pressed instead of navigating up.
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu)
        supportActionBar!!.title = "Calculator"

        setupNavigationDrawer()

        // show/hide premium menu item based on subscription status
        SubscriptionHelper.getPremiumStatus().observe(this, Observer { status ->
            navigation_view.menu.findItem(R.id.get_premium)?.let {
                // Any status other than REGULAR hides the item. The initial check in
                // setupNavigationDrawer hides it only on PREMIUM, so this observer can hide it in
                // cases that check leaves visible. Because the observer is registered after that
                // check, its value wins once it is delivered.
                it.isVisible = status == SubscriptionHelper.Status.REGULAR
            }
        })
    }

    private fun setupNavigationDrawer() {

        navigation_view.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {

            // This method will trigger on item Click of navigation menu
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                // The drawer closes on every selection, including selections that start another
                // activity.
                drawer_layout.closeDrawers()

                // Handle navigation view item clicks here
                when (menuItem.itemId) {
                    // Returning true lets NavigationView mark the item as selected. The indices 0,
                    // 1 and 2 must match the fragment order in setupViewPagerWithTabLayout.
                    R.id.basic_fragment -> {
                        view_pager.currentItem = 0
                        return true
                    }
                    R.id.scientific_fragment -> {
                        view_pager.currentItem = 1
                        return true
                    }
                    R.id.equation_fragment -> {
                        view_pager.currentItem = 2
                        return true
                    }
                    R.id.action_settings -> {
                        startActivity(Intent(this@MainActivity, SettingsActivity::class.java))
                    }
                    R.id.themes -> {
                        startActivity(Intent(this@MainActivity, ThemesActivity::class.java))
                    }
                    R.id.more_apps -> {
                        val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"))
                        startActivity(myIntent)
                    }
                    R.id.privacy -> {
                        val myIntent = Intent(this@MainActivity, WebViewActivity::class.java)
                        myIntent.putExtra("link", CalConConfig.privacyPolicyLink)
                        this@MainActivity.startActivity(myIntent)
                    }
                    R.id.terms -> {
                        val myIntent = Intent(this@MainActivity, WebViewActivity::class.java)
                        myIntent.putExtra("link", CalConConfig.termsOfUseLink)
                        this@MainActivity.startActivity(myIntent)
                    }
                    R.id.get_premium -> {
                        startActivity(Intent(this@MainActivity, SubscriptionActivity::class.java))
                    }
                    else -> {
                    }
                }
                // Items that launch an activity, and unknown ids, fall through to false, so they
                // are not shown as the selected item.
                return false
            }
        })

        // show premium menu item only if not yet purchased
        navigation_view.menu.findItem(R.id.get_premium)?.let {
            // A null status, before any value has loaded, leaves the item visible here.
            it.isVisible = SubscriptionHelper.getPremiumStatus().value != SubscriptionHelper.Status.PREMIUM
        }
    }

    private fun setupViewPagerWithTabLayout() {
        val adapter = SectionPagerAdapter(
            supportFragmentManager,
            listOf(BasicFragment(), ScientificFragment(), EquationFragment())
        )

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            // First logs the selection on the new page's fragment. Then, for position 0 or 2, it
            // cancels the scientific page's animations; for 1, it starts that page's tutorial and
            // cancels the basic page's animations. The casts assume getItem returns fragments in
            // the list order above (for example, getItem(1) is the ScientificFragment). The
            // isAdded checks skip pages the pager has not attached yet.
            override fun onPageSelected(position: Int) {

                (adapter.getItem(position) as CalConFragment).logSelect()
                when (position) {
                    0 -> {
                        val fragment = adapter.getItem(1) as ScientificFragment
                        if (fragment.isAdded)
                            fragment.cancelAnimations()
                    }
                    1 -> {
                        val fragment = adapter.getItem(1) as ScientificFragment
                        if (fragment.isAdded)
                            fragment.setupTutorial()

                        val basicFragment = adapter.getItem(0) as BasicFragment
                        if (basicFragment.isAdded)
                            basicFragment.cancelAnimations()
                    }
                    2 -> {
                        val fragment = adapter.getItem(1) as ScientificFragment
                        if (fragment.isAdded)
                            fragment.cancelAnimations()
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(pos: Int) {
            }
        })

        view_pager.adapter = adapter
        // Passing true for autoRefresh keeps the dots in sync if the adapter's content changes.
        tabDots.setupWithViewPager(view_pager, true)
    }


    override fun onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer_layout.isDrawerOpen(GravityCompat.START))
            drawer_layout.closeDrawer(GravityCompat.START)
        else
            super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return  when (item.itemId) {
            android.R.id.home -> {
                drawer_layout.openDrawer(GravityCompat.START)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so a change made in SettingsActivity takes effect on return.
        // In hidden mode, immersive sticky brings the bars back only briefly after a swipe.
        if (Settings.getStatusBarShown())
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        else
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
