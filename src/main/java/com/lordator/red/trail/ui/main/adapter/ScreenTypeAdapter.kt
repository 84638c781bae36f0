/*
 * Keeps a single selection over SearchSortItem rows that use the item_screen_sort layout. The
 * chosen item is held in the adapter's selectedBean field, not on the items. The onItemBound hook
 * passes each row's item and selectedBean to bindSelectState, which draws the whole row; bindData
 * is left empty. setSelectedBean replaces the choice and rebinds every row, so only matching rows
 * stay highlighted.
 */
package com.lordator.red.trail.ui.main.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import kotlinx.android.synthetic.main.item_screen_sort.*
import medical.visit.model.SearchSortItem

/**
 * 单选的
 */
class ScreenTypeAdapter : BaseRecAdapter<SearchSortItem>() {
    private var selectedBean: SearchSortItem? = null
    /**
     * Row content is drawn here rather than in bindData. A position for which getItemAt returns
     * null is skipped and left as it was.
     */
    override fun onItemBound(viewHolder: BaseRecHolder<SearchSortItem>, bindPosition: Int) {
        if (viewHolder is ScreenTypeHolder) {
            getItemAt(bindPosition)?.let {
                viewHolder.bindSelectState(it, selectedBean)
            }
        }
    }

    override fun createHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseRecHolder<SearchSortItem> {
        return ScreenTypeHolder(inflateView(R.layout.item_screen_sort, viewGroup))
    }

    fun setSelectedBean(screenSortBean: SearchSortItem?) {
        selectedBean = screenSortBean
        notifyDataSetChanged()
    }

    class ScreenTypeHolder(containerView: View) :
        BaseRecHolder<SearchSortItem>(containerView) {

        override fun bindData(data: SearchSortItem, position: Int) {

        }

        /**
         * Resets the colour and hides the indicator before testing selection, so a recycled row
         * never keeps an earlier highlight.
         */
        fun bindSelectState(data: SearchSortItem, selectData: SearchSortItem?) {
            rb_select.text = data.text
            rb_select.setTextColor(Color.parseColor("#666666"))
            iv_left.visibility = View.INVISIBLE
            if (isSelected(data, selectData)) {
                iv_left.visibility = View.VISIBLE
                rb_select.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.main_select
                    )
                )
            }
        }

        /**
         * Matches by value string only. A null selection, or one with a null or empty value,
         * selects nothing. With a selected value of "2", every item whose value is "2" matches,
         * and an item with a null value never does.
         */
        private fun isSelected(data: SearchSortItem?, isSelectData: SearchSortItem?) =
            if (data != null && !isSelectData?.value.isNullOrEmpty()) {
                isSelectData?.value.equals(data.value)
            } else {
                false
            }


    }


}
