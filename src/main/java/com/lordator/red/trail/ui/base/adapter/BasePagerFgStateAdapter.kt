/*
 * Same page and title handling as BasePagerFgAdapter, but on FragmentStatePagerAdapter, which
 * keeps only saved state for off-screen pages. With no getItemId or getItemPosition override,
 * pages are matched by position, so pages already created keep their places after a new list is
 * set.
 */
package com.lordator.red.trail.ui.base.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.lordator.red.trail.ui.base.fragment.BaseFragment

class BasePagerFgStateAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    @JvmField var fragments: List<BaseFragment>? = null
    private var pagerTitles: List<String>? = null


    override fun getItem(position: Int): BaseFragment = fragments!![position]

    override fun getCount(): Int = fragments?.size ?: 0

    /**
     * Empty string when no titles are set; otherwise titles are read by position, so the list must
     * be at least as long as the pages.
     */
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
