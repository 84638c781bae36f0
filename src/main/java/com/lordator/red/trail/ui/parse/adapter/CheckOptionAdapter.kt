/*
 * Shows option items as a single-choice picker: a tapped option toggles on or off and every other
 * option is cleared. Check state lives in each OptionItem's isChecked flag. CheckHolder reads that
 * flag to pick the text color and background, and getCheckedOption scans for it.
 */
package com.lordator.red.trail.ui.parse.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import app.common.AppLog
import app.common2.OptionItem

class CheckOptionAdapter : BaseRecAdapter<OptionItem>() {

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<OptionItem> {
        val view = inflateView(R.layout.uk_picker_item, viewGroup)
        return CheckHolder(view)
    }

    fun clearChecked() {
        data?.forEach { it.isChecked = false }
        notifyDataSetChanged()
    }

    fun getCheckedOption(): OptionItem? {
        // Returns the first checked item, or null when none is checked or there is no list.
        data?.forEach { if (it.isChecked) return it }
        return null
    }

    /**
     * 更新选中状态并刷新列表
     */
    fun selectOption(position: Int) {
        AppLog.logWithTag("checkTag", "position:$position")
        data?.let { list ->
            for (i in list.indices) {
                val optionState = list[i]
                AppLog.logWithTag("checkTag", "i:${i},optionState.isChecked:${optionState.isChecked}")
                // Each item's old flag is read before it is overwritten. With item 2 unchecked,
                // tapping it turns item 2 on and all others off, and tapping 2 again turns every
                // item off, so at most one item stays checked. A position outside the list clears
                // them all.
                optionState.isChecked = i == position && !optionState.isChecked
            }
            notifyDataSetChanged()
        }
    }

    class CheckHolder(containerView: View) : BaseRecHolder<OptionItem>(containerView) {
        override fun bindData(data: OptionItem, position: Int) {
            containerView.findViewById<TextView>(R.id.rb_radio)?.text = data.optionStr
            if (data.isChecked) {
                containerView.findViewById<TextView>(R.id.rb_radio)?.setTextColor(ContextCompat.getColor(context, R.color.picker_click_true))
                containerView.findViewById<TextView>(R.id.rb_radio)?.setBackgroundResource(R.drawable.shape_option_select)
            } else {
                containerView.findViewById<TextView>(R.id.rb_radio)?.setBackgroundResource(R.drawable.shape_option_normal)
                containerView.findViewById<TextView>(R.id.rb_radio)?.setTextColor(ContextCompat.getColor(context, R.color.picker_click_false))
            }
        }
    }
}
