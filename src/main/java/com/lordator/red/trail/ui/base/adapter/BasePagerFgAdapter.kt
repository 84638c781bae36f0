/*
 * Supplies BaseFragment pages and optional titles to a ViewPager, resuming only the page on
 * screen. Each setter swaps in the new list and calls notifyDataSetChanged so the pager reads the
 * count, ids and positions again.
 */
package com.lordator.red.trail.ui.base.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lordator.red.trail.ui.base.fragment.BaseFragment

class BasePagerFgAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    @JvmField var fragments: List<BaseFragment>? = null
    private var pagerTitles: List<String>? = null


    override fun getItem(position: Int): BaseFragment = fragments!![position]

    override fun getCount(): Int = fragments?.size ?: 0

    /**
     * Keyed by the fragment instance, not by its slot, so a new fragment at an old position
     * becomes a new page instead of reusing the old page's tag.
     */
    override fun getItemId(position: Int): Long = System.identityHashCode(fragments!![position]).toLong()

    /**
     * A fragment no longer listed gets POSITION_NONE and is removed; one still listed moves to its
     * new index, e.g. A in [B, A] reports 1.
     */
    override fun getItemPosition(`object`: Any): Int {
        val index = fragments?.indexOf(`object`) ?: -1
        return if (index >= 0) index else POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence {
        return if (pagerTitles.isNullOrEmpty()) "" else pagerTitles!![position]
    }

    fun setFragments(fgList: List<BaseFragment>?) {
        this.fragments = fgList
        notifyDataSetChanged()
    }

    fun setFragmentsAndTitles(fgList: List<BaseFragment>?, pagerTitles: List<String>?) {
        this.fragments = fgList
        this.pagerTitles = pagerTitles
        notifyDataSetChanged()
    }


    fun setTitles(pagerTitles: List<String>?) {
        this.pagerTitles = pagerTitles
        notifyDataSetChanged()
    }

    fun getFragments() = fragments

}
