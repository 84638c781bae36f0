/*
 * Adapter for a RecyclerView list of TimeHolder items: createHolder inflates
 * item_indicators_tab_time into an IndicatorsTabTimeHolder, and bindData copies each item's time
 * string into tv_time.
 */
package com.lordator.red.trail.ui.follow.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.model2.TimeHolder
import com.lordator.red.trail.R
import com.lordator.red.trail.R.id as ViewIds
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder

/**
 * 时间监测指标-Tab对应的时间
 */
class IndicatorsTabTimeAdapter : BaseRecAdapter<TimeHolder>() {

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<TimeHolder> {
        return IndicatorsTabTimeHolder(inflateView(R.layout.item_indicators_tab_time, viewGroup))
    }

    class IndicatorsTabTimeHolder(containerView: View) : BaseRecHolder<TimeHolder>(containerView) {
        override fun bindData(data: TimeHolder, position: Int) {
            // A null or empty time leaves tv_time as it is, so the view keeps whatever text it
            // already showed.
            if (!data.time.isNullOrEmpty()) {
                findViewById<TextView>(ViewIds.tv_time).text = data.time
            }
        }
    }
}
