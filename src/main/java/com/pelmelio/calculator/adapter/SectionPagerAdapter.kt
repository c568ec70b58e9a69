/*
 * Feeds a FragmentPagerAdapter from a fixed list: position i shows fragments[i] and the page count
 * is the list size. Tests read the list back to reach the pages.
 */
package com.pelmelio.calculator.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages over the given fragments, in the order given. getItem returns the given instance itself.
 */
class SectionPagerAdapter(fragmentManager: FragmentManager, val fragments: List<Fragment>) :
    FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
