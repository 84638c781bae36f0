/*
 * Shows SelectOption rows as checkable hospital entries. markCheckedByHospital keeps at most the
 * matching rows checked by rewriting every row's isChecked and redrawing.
 */
package com.lordator.red.trail.ui.main.adapter

import android.view.View
import android.view.ViewGroup
import app.common.AppLog
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import kotlinx.android.synthetic.main.item_search_hos.*
import medical.visit.model.SelectOption

class HomeHospitalAdapter : BaseRecAdapter<SelectOption>() {
    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<SelectOption> {
        return HomeHospitalHolder(inflateView(R.layout.item_search_hos, viewGroup))
    }

    class HomeHospitalHolder(containerView: View) : BaseRecHolder<SelectOption>(containerView) {

        override fun bindData(data: SelectOption, position: Int) {
            ctv.text = data.text
            ctv.isChecked = data.isChecked
        }
    }


    /**
     * Checks only rows whose non-empty value equals data.value and unchecks the rest. A null data
     * clears every row.
     */
    fun markCheckedByHospital(data: SelectOption?) {
        this.data?.let {
            it.forEach { item ->
                item.isChecked = data != null && item.value?.isNotEmpty() == true && item.value?.isNotEmpty() == true && item.value == data.value
                AppLog.logWithTag("windowTag", "isChecked:${item.isChecked}")

            }
            notifyDataSetChanged()
        }
    }
}
