/*
 * Draws each ItemGroup as a small table by inflating one child row per entry in its itemList into
 * the holder's TableLayout. Rows marked as titles get a shaded background and no divider line,
 * while other rows get a white background and a visible divider. The table is cleared at the start
 * of each bind, so a recycled holder never shows rows from the group it held before.
 */
package com.lordator.red.trail.ui.follow.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TextView
import app.model2.ItemGroup
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder

class IndicatorsTabChartAdapter : BaseRecAdapter<ItemGroup>() {


    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<ItemGroup> {
        return IndicatorsTabChartHolder(inflateView(R.layout.item_indicators_tab_group, viewGroup))
    }

    internal class IndicatorsTabChartHolder constructor(itemView: View) :
        BaseRecHolder<ItemGroup>(itemView) {
        override fun bindData(data: ItemGroup, position: Int) {
            val tableLayout = itemView.findViewById<TableLayout>(R.id.tab_child)
            // Without this, rows from the previously bound group would stay in the table, because
            // rows are added and never replaced.
            tableLayout.removeAllViews()
            val dataList = data.itemList
            // An empty itemList therefore leaves an empty table rather than stale rows.
            if (dataList.isNullOrEmpty()) return
            for (indicatorsGroup in dataList) {
                val from = LayoutInflater.from(context)
                val parent = itemView.findViewById<TableLayout>(R.id.tab_child)
                // The table is passed as parent only so its layout parameters can be read; false
                // keeps the row detached until the addView call below.
                val childView: View =
                    from.inflate(R.layout.item_indicators_tab_child, parent, false)
                val rlChild = childView.findViewById<RelativeLayout>(R.id.rl_child_bg)
                val tvData = childView.findViewById<TextView>(R.id.tv_data)
                val viewLine =
                    childView.findViewById<View>(com.lordator.anesthesia.R.id.view_line)
                val isTitle = if (indicatorsGroup.isTitle) {
                    rlChild.setBackgroundColor(Color.parseColor("#F4F6FB"))
                    View.GONE
                } else {
                    rlChild.setBackgroundColor(Color.parseColor("#ffffff"))
                    View.VISIBLE
                }
                // The divider is hidden for title rows and shown for every other row, following
                // the branch above.
                viewLine.visibility = isTitle

                // Empty data leaves the text the inflated layout already has.
                if (!indicatorsGroup.data.isNullOrEmpty()) {
                    tvData.text = indicatorsGroup.data
                }
                itemView.findViewById<TableLayout>(R.id.tab_child).addView(
                    childView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

        }

    }
}
