/*
 * Binds operation log rows and sets each row's divider lines from its position in the list.
 * onItemBound lets the base class bind the row first, then tells OperateHolder whether the row is
 * the first or the last, so updateDividers can set the top and bottom lines. bindData fills in the
 * name, the type, an optional remark, and a date and time split out of dateTime. Every visibility
 * is set both ways because holders are reused for other rows.
 */
package com.lordator.red.trail.ui.operate.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import app.operation.OperateItem

class OperateAdapter : BaseRecAdapter<OperateItem>() {

    override fun onItemBound(viewHolder: BaseRecHolder<OperateItem>, position: Int) {
        super.onItemBound(viewHolder, position)
        // When the adapter has no data list, the dividers are left as they are.
        data?.apply {
            if (viewHolder is OperateHolder) {
                // With three items, position 0 gets (false, true) and position 2 gets (true,
                // false); a single item gets (true, true).
                viewHolder.updateDividers(
                    position == size - 1, position == 0
                )
            }
        }
    }

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<OperateItem> =
        OperateHolder(inflateView(R.layout.item_operate_group, viewGroup))

    class OperateHolder constructor(containerView: View) :
        BaseRecHolder<OperateItem>(containerView) {

        override fun bindData(data: OperateItem, position: Int) {
            data.apply {
                // A null or empty name shows blank text.
                itemView.findViewById<TextView>(R.id.tv_name).text = (if (name.isNullOrEmpty()) "" else name)
                // A missing type shows "- -" inside the formatted type string.
                itemView.findViewById<TextView>(R.id.tv_type).text =
                        String.format(
                            context.getString(R.string.operate_his_type),
                            (if (type.isNullOrEmpty()) "- -" else type)
                        )
                // GONE removes the remark line from the layout, so rows without a remark take no
                // space for it.
                if (remark.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tv_operationRemark).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_operationRemark).apply {
                        visibility = View.VISIBLE
                        text = String.format(
                            context.getString(R.string.operate_his_remark),
                            remark
                        )
                    }
                }
                try {
                    if (!dateTime.isNullOrEmpty()) {
                        // Only values containing a space are split; a value without one leaves
                        // both date and time views as they were.
                        if (dateTime.contains(" ")) {
                            // Splitting on each space always yields at least two parts here, so
                            // indexes 0 and 1 exist. Any parts after the second are ignored, and a
                            // leading space makes the date part empty.
                            val date = dateTime.split(" ")
                            itemView.findViewById<TextView>(R.id.tv_date)?.text = date[0]
                            itemView.findViewById<TextView>(R.id.tv_time)?.text = date[1]
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // 首项保留顶部线的占位，末项隐藏底部线
        fun updateDividers(isNoShow: Boolean, isFirst: Boolean) {
            itemView.findViewById<View>(R.id.v_line_top).apply { visibility = (if (isFirst) View.INVISIBLE else View.GONE) }
            // The isNoShow flag is true only for the last row.
            itemView.findViewById<View>(R.id.v_line).apply { visibility = (if (isNoShow) View.GONE else View.VISIBLE) }
        }
    }
}
