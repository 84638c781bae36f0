/*
 * Lists TitleValue options and highlights the checked ones. bindData only reads each item's
 * isChecked flag, while updateSelection rewrites that flag across the whole list and rebinds.
 * Selection state lives on the items themselves.
 */
package com.lordator.red.trail.ui.main.adapter

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import kotlinx.android.synthetic.main.item_top_status.*
import medical.visit.model.TitleValue

class RecycleTopStatusAdapter : BaseRecAdapter<TitleValue>() {
    override fun createHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseRecHolder<TitleValue> {
        return RecycleTopStatusHolder(inflateView(R.layout.item_top_status, viewGroup))
    }

    class RecycleTopStatusHolder(containerView: View) :
        BaseRecHolder<TitleValue>(containerView) {
        override fun bindData(data: TitleValue, position: Int) {
            rb_select.text = data.title
            // Checked rows show iv_left and use head_bg_color; unchecked rows use black_66.
            // INVISIBLE keeps the indicator's layout space, so the title does not shift when the
            // state changes.
            if (data.isChecked) {
                iv_left.visibility = View.VISIBLE
                rb_select.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.head_bg_color
                    )
                )
            } else {
                rb_select.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.black_66
                    )
                )
                iv_left.visibility = View.INVISIBLE

            }
        }

    }

    /**
     * An item is checked only when its value is non-empty and equals selected.value. For values
     * "a" and "b" with "b" selected, only the second is checked. A null selected unchecks
     * everything, and items sharing a value are all checked. Nothing happens while data is null.
     */
    fun updateSelection(selected: TitleValue?) {
        data?.let { items ->
            items.forEach { item ->
                item.isChecked =
                    selected != null && !item.value.isNullOrEmpty() && !item.value.isNullOrEmpty() && item.value == selected.value
            }
            notifyDataSetChanged()
        }
    }
}
