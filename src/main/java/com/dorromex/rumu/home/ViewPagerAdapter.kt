/*
 * Feeds a fixed list of ready-made fragments to a ViewPager2; the page count is the list size.
 */
package com.dorromex.rumu.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle, fragments: List<Fragment>): FragmentStateAdapter(fm, lifecycle) {
    private val fragments: List<Fragment> = fragments
    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        // Returns the same stored instance for a position rather than building a new one.
        return fragments[position]
    }
}
