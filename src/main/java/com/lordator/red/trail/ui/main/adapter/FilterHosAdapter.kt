/*
 * Lists SelectOption rows as checkable items and keeps the user's selection in its own list, apart
 * from the row data. Each selection method changes selectedItems and then calls refreshChecked.
 * That call rewrites every row's isChecked from the list and redraws, so the holder only has to
 * mirror isChecked.
 */
package com.lordator.red.trail.ui.main.adapter

import android.view.View
import android.view.ViewGroup
import app.common.AppLog
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import kotlinx.android.synthetic.main.item_filter_hos.*
import medical.visit.model.SelectOption

class FilterHosAdapter : BaseRecAdapter<SelectOption>() {

    /**
     * The source of truth for selection; isChecked on the rows is derived from this list.
     */
    private val selectedItems = mutableListOf<SelectOption>()


    /**
     * 根据 selectedItems 刷新 isChecked 状态
     */
    private fun refreshChecked() {
        data?.let {
            it.forEach { item ->
                item.isChecked = isSelected(item)
            }
            notifyDataSetChanged()
        }
    }
    private fun isSelected(data: SelectOption): Boolean {
        // Matches by value, not by identity, so an option from another list still counts as
        // selected. An option with a null or empty value is never selected.
        return selectedItems.any { !data.value.isNullOrEmpty() && data.value == it.value }
    }

    fun clearSelection() {
        selectedItems.clear()
        refreshChecked()
    }
    fun setSelectedLists(lists: MutableList<SelectOption>?) {
        AppLog.logWithTag("windowTag", "lists:$lists")

        // Copying first means later edits to the caller's list do not change the selection.
        val copied = lists?.toList()
        selectedItems.clear()
        if (null != copied) {
            AppLog.logWithTag("windowTag", "lists:$lists")
            selectedItems.addAll(copied)
        }else{
            AppLog.logWithTag("windowTag", "lists-null:$lists")
        }
        AppLog.logWithTag("windowTag", "selectLists:$selectedItems")
        refreshChecked()
    }
    /**
     * Multi-select: adds the option, or removes it if its value is already selected. A null option
     * only triggers a redraw.
     */
    fun toggleSelection(data: SelectOption?) {
        data?.let {
            if (isSelected(it)) {
            selectedItems.remove(it)
        } else {
            selectedItems.add(it)
        }
        }

        refreshChecked()
    }

    /**
     * Leaves exactly one selection, or none when data is null.
     */
    fun selectSingle(data: SelectOption?) {
        selectedItems.clear()
        data?.let {
            selectedItems += it
        }
        refreshChecked()
    }
    /**
     * Single-select that can be undone: tapping the selected option clears it, and tapping another
     * replaces it.
     */
    fun selectLine(data: SelectOption?) {
        data?.let {
            if (isSelected(it)) {
                selectedItems.remove(it)
            } else {
                selectedItems.clear()
                selectedItems.add(it)
            }
        }
        val lineCheckItem = selectedItems
        AppLog.logWithTag("windowTag", "lineCheckItem:$lineCheckItem")

        refreshChecked()
    }

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<SelectOption> {
        return FilterHosHolder(inflateView(R.layout.item_filter_hos, viewGroup))
    }

    /**
     * Reapplies the current selection to newly set rows.
     */
    override fun setData(lists: List<SelectOption>?) {
        super.setData(lists)
        refreshChecked()
    }

    class FilterHosHolder(override val containerView: View) : BaseRecHolder<SelectOption>(containerView) {

        override fun bindData(data: SelectOption, position: Int) {
            ctv.text = data.text
            ctv.isChecked = data.isChecked
        }

    }

    /**
     * Returns the live list, so changes to it alter the selection without a redraw.
     */
    fun getSelectedLists(): MutableList<SelectOption>{
        AppLog.logWithTag("windowTag", "selectLists:$selectedItems")
        return selectedItems

    }
}
