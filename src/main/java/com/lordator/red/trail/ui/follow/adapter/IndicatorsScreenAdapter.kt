/*
 * Shows filter options as text rows, with the checked option drawn in a highlight colour.
 * Selection is stored on the CheckOption items themselves, so updateSelection changes their
 * isChecked flags and then rebinds the list for the colours to follow.
 */
package com.lordator.red.trail.ui.follow.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.model2.CheckOption
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder

class IndicatorsScreenAdapter : BaseRecAdapter<CheckOption>() {


    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<CheckOption> {
        return IndicatorsHolder(inflateView(R.layout.item_screen_indicators_view, viewGroup))
    }

    /**
     * Checks exactly those items whose non-empty value equals the given one, so duplicates are
     * all checked. A null argument or empty value clears every item.
     */
    fun updateSelection(indexScreenBean: CheckOption?) {
        val list = data
        // An empty or null list returns early and skips the notify call.
        if (list.isNullOrEmpty()) return
        for (bean in list) {
            bean.isChecked =
                indexScreenBean?.value?.isNotEmpty() ?: false
                        && bean.value?.isNotEmpty() ?: false
                        && bean.value == indexScreenBean?.value
        }
        // Rebinds every row, because any number of items may have changed state, for example the
        // previous choice turning off.
        notifyDataSetChanged()
    }


    class IndicatorsHolder internal constructor(itemView: View) :
        BaseRecHolder<CheckOption>(itemView) {

        override fun bindData(data: CheckOption, position: Int) {
            val tvScreenTime = itemView.findViewById<TextView>(R.id.tv_screen_time)
            val screenTime = data.text.takeIf { !it.isNullOrEmpty() } ?: "- -"
            tvScreenTime.text = screenTime
            // Colour depends only on isChecked, so it always matches the last call to
            // updateSelection.
            tvScreenTime.setTextColor(Color.parseColor(if (data.isChecked) "#06C1AE" else "#353535"))

        }

    }
}
