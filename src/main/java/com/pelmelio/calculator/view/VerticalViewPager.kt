/*
 * Reuses ViewPager's horizontal paging for vertical pages by mirroring both drawing and touch. A
 * page transformer moves each page, and every incoming event has its axes swapped and rescaled
 * before ViewPager sees it.
 */
package com.pelmelio.calculator.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose pages lie above each other: pages move vertically and vertical swipes turn them.
 */
class VerticalViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    init {
        // Undoes the horizontal slide and moves the page vertically instead.
        setPageTransformer(true) { page, position ->
            page.translationX = page.width * -position
            // Position 0 is the current page and 1 the next. translationX cancels the horizontal
            // offset and translationY stacks the page by its height instead.
            page.translationY = page.height * position
        }
        overScrollMode = OVER_SCROLL_NEVER
    }

    // The pager reads horizontal motion, so the axes of every event are swapped on the way in.
    private fun swapXY(event: MotionEvent): MotionEvent {
        // Each axis is scaled to the other's size, so a swipe over the full height counts as one
        // over the full width: on a 1000x500 view, y=250 becomes x=500.
        event.setLocation(event.y / height * width, event.x / width * height)
        return event
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(swapXY(event))
        // The event still goes on to children, so its coordinates are swapped back. Applying the
        // swap twice restores the original point.
        swapXY(event)
        return intercepted
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = super.onTouchEvent(swapXY(event))
}
