/*
 * Shared Robolectric helpers for the UI tests. They launch MainActivity and run its main looper,
 * turn MainActivity's pager to a page and hand back that page's fragment, and click views by id.
 * idle() is what lets posted work and animations advance between steps.
 */
package com.pelmelio.calculator

import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.pelmelio.calculator.adapter.SectionPagerAdapter
import com.pelmelio.calculator.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The digit key ids, indexed by their value, so DIGITS[7] is the 7 key.
 */
val DIGITS = intArrayOf(
    R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
    R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9
)

// Runs the main looper for the given time, 2 s unless told otherwise.
fun idle(time: Duration = Duration.ofSeconds(2)) = shadowOf(Looper.getMainLooper()).idleFor(time)

fun launchMain(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

// Shows the given page of MainActivity's pager and returns its fragment.
inline fun <reified T> MainActivity.page(position: Int): T {
    val pager = findViewById<ViewPager>(R.id.view_pager)
    pager.currentItem = position
    idle()
    // The adapter's list holds the very instances the pager shows, so the cast returns the live
    // fragment, given time by idle() to build its view.
    return (pager.adapter as SectionPagerAdapter).fragments[position] as T
}

// Clicks the views with the given ids inside the root, in order.
fun View.click(vararg ids: Int) = ids.forEach { findViewById<View>(it).performClick() }
