/*
 * Adapter for a single-choice list of SelectableOption rows. Each holder shows a selected or
 * normal icon plus the option text. selectItem toggles the tapped row and clears all the others.
 * The two properties read back the chosen option and whether the option marked isOther is
 * selected. The selection lives only in the items' own isSelect flags, so callers read the state
 * through these properties.
 */
package com.lordator.red.trail.ui.visit.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.model4.SelectableOption
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder

class LossUpAdapter : BaseRecAdapter<SelectableOption>() {

    override fun createHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseRecHolder<SelectableOption> {
        return LossUpHolder(
            inflateView(
                R.layout.item_loss_up_view,
                viewGroup
            )
        )
    }

    class LossUpHolder(containerView: View) : BaseRecHolder<SelectableOption>(containerView) {
        override fun bindData(data: SelectableOption, position: Int) {
            data.run {
                if (isSelect) {
                    containerView.findViewById<ImageView>(R.id.ig_select)
                        .setImageResource(R.drawable.follow_select)
                } else {
                    containerView.findViewById<ImageView>(R.id.ig_select)
                        .setImageResource(R.drawable.follow_normal)
                }
                // Null or empty content skips the assignment, so the text view keeps whatever text
                // it already holds.
                if (!content.isNullOrEmpty()) {
                    containerView.findViewById<TextView>(R.id.tv_content).text = content
                }
            }
        }
    }

    /**
     * Tapping the selected row again deselects it, so zero or one item ends up selected; for
     * example, tapping 2 twice leaves none. A position outside the list just clears every item.
     */
    fun selectItem(position: Int) {
        val arrayList = data
        arrayList?.run {
            for (i in this.indices) {
                this[i]?.run {
                    if (i == position) {
                        isSelect = !isSelect
                    } else {
                        isSelect = false
                    }
                }
            }
            // Redraws every row, since any item's flag may have changed.
            notifyDataSetChanged()
        }
    }

    /**
     * The first item whose isSelect is true, or null when nothing is selected or there is no data.
     */
    val selectedItem: SelectableOption?
        get() {
            val arrayList = data
            arrayList?.run {
                for (selectableOption in this) {
                    if (selectableOption.isSelect) {
                        return selectableOption
                    }
                }
            }
            return null
        }

    /**
     * Looks only at the first item flagged isOther and returns its isSelect; false when no such
     * item exists or the data is null.
     */
    val isSelectedChecked: Boolean
        get() {
            val arrayList = data
            arrayList?.run {
                for (selectableOption in this) {
                    if (selectableOption.isOther) {
                        return selectableOption.isSelect
                    }
                }
            }
            return false
        }
}
