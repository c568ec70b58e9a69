/*
 * Drives MainActivity under Robolectric. It checks the start state, the navigation drawer, page
 * switching from the drawer menu, the screens the drawer items launch, and when the premium item
 * is visible. Each test launches a fresh activity. Subscription status changed by a test is reset
 * to regular afterwards.
 */
package com.pelmelio.calculator.ui

import android.content.Intent
import android.net.Uri
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.calcon.framework.app.CalConConfig
import com.calcon.framework.subscription.SubscriptionHelper
import com.calcon.framework.ui.activities.WebViewActivity
import com.calcon.framework.ui.activities.subscription.SubscriptionActivity
import com.calcon.framework.ui.activities.themes.ThemesActivity
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.pelmelio.calculator.R
import com.pelmelio.calculator.adapter.SectionPagerAdapter
import com.pelmelio.calculator.idle
import com.pelmelio.calculator.launchMain
import com.pelmelio.calculator.ui.basic.BasicFragment
import com.pelmelio.calculator.ui.equation.EquationFragment
import com.pelmelio.calculator.ui.scientific.ScientificFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Runs after every test, so a premium status set by one test is not what the next test starts
     * with.
     */
    @After
    fun regular() = SubscriptionHelper.setStatusForTest(SubscriptionHelper.Status.REGULAR)

    @Test
    fun startsWithThePagesTheirDotsAndTheDrawer() {
        val activity = launchMain().get()
        assertEquals("Calculator", activity.supportActionBar!!.title)
        val pages = (activity.findViewById<ViewPager>(R.id.view_pager).adapter as SectionPagerAdapter).fragments
        // Page order matters: the drawer items and the other tests address the basic, scientific
        // and equation pages as 0, 1 and 2.
        assertTrue(pages[0] is BasicFragment && pages[1] is ScientificFragment && pages[2] is EquationFragment)
        // The dot indicator has one tab per page.
        assertEquals(3, activity.findViewById<TabLayout>(R.id.tabDots).tabCount)
        assertFalse(activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
    }

    // The drawer slides in steps that drawing drives; Robolectric does not draw.
    private fun settle(drawer: DrawerLayout) = repeat(30) {
        idle(Duration.ofMillis(20))
        drawer.computeScroll()
    }

    @Test
    fun homeOpensTheDrawerAndBackClosesIt() {
        val activity = launchMain().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The action bar's home button opens the drawer rather than leaving the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // Back with the drawer open only closes the drawer, so isFinishing stays false.
        activity.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun drawerPageItemsSwitchThePager() {
        val activity = launchMain().get()
        val menu = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        // Pages are visited from last to first so that each item really changes the current page.
        // Starting on page 0, a click on basic first would prove nothing.
        for ((item, page) in listOf(R.id.equation_fragment to 2, R.id.scientific_fragment to 1, R.id.basic_fragment to 0)) {
            menu.performIdentifierAction(item, 0)
            idle()
            assertEquals(page, pager.currentItem)
        }
    }

    @Test
    fun drawerItemsStartTheirScreens() {
        val activity = launchMain().get()
        val menu = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        fun open(item: Int): Intent {
            menu.performIdentifierAction(item, 0)
            // nextStartedActivity removes and returns the oldest recorded launch, so each call
            // sees the intent that this item just started.
            return shadowOf(activity).nextStartedActivity
        }
        assertEquals(SettingsActivity::class.java.name, open(R.id.action_settings).component!!.className)
        assertEquals(ThemesActivity::class.java.name, open(R.id.themes).component!!.className)
        assertEquals(SubscriptionActivity::class.java.name, open(R.id.get_premium).component!!.className)
        val privacy = open(R.id.privacy)
        assertEquals(WebViewActivity::class.java.name, privacy.component!!.className)
        // Privacy and terms both open the web view screen, and the "link" extra, taken from the
        // framework config, tells it which page to show.
        assertEquals(CalConConfig.privacyPolicyLink, privacy.getStringExtra("link"))
        assertEquals(CalConConfig.termsOfUseLink, open(R.id.terms).getStringExtra("link"))
        val store = open(R.id.more_apps)
        // More apps leaves the app with a VIEW intent pointing at the developer's store page.
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"), store.data)
    }

    @Test
    fun getPremiumShowsOnlyForRegular() {
        val activity = launchMain().get()
        val item = activity.findViewById<NavigationView>(R.id.navigation_view).menu.findItem(R.id.get_premium)
        assertTrue(item.isVisible)
        // The item hides without a relaunch, so the running activity reacts to the status change.
        SubscriptionHelper.setStatusForTest(SubscriptionHelper.Status.PREMIUM)
        assertFalse(item.isVisible)
    }
}
