/*
 * Builds item_screen_sort rows for SearchSortItem entries. bindData sets nothing, so each row
 * shows its layout exactly as inflated, whatever the item holds.
 */
package com.lordator.red.trail.ui.main.adapter

import android.view.View
import android.view.ViewGroup
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import medical.visit.model.SearchSortItem

class ScreenSortAdapter : BaseRecAdapter<SearchSortItem>() {

    override fun createHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseRecHolder<SearchSortItem> {
        return ScreenSortHolder(inflateView(R.layout.item_screen_sort, viewGroup))
    }

    class ScreenSortHolder(containerView: View) :
        BaseRecHolder<SearchSortItem>(containerView) {
        override fun bindData(data: SearchSortItem, position: Int) {

        }
    }
}
