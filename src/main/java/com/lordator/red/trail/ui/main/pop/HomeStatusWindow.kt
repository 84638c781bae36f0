/*
 * Shows a list of TitleValue entries in a popup with the search row hidden, and reports a tapped
 * entry to a registered listener. A tap marks the entry as selected in the adapter, passes it to
 * the listener, then dismisses the popup. setSelectedItem lets the caller mark the current entry
 * before showing.
 */
package com.lordator.red.trail.ui.main.pop

import androidx.fragment.app.Fragment

import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.main.adapter.RecycleTopStatusAdapter
import com.lordator.red.trail.ui.main.weight.BaseListWindow

import medical.visit.model.TitleValue

class HomeStatusWindow(fragment: Fragment) : BaseListWindow<TitleValue>(fragment, false) {
    private var topStatusAdapter: RecycleTopStatusAdapter? = null
    private var selectListener: OnItemSelectListener? = null

    /**
     * Runs from the base class constructor. The tap handler forwards whatever getItemAt returns
     * for the position, including null, to both updateSelection and the listener.
     */
    override fun initAdapter() {
        topStatusAdapter = RecycleTopStatusAdapter()
        topStatusAdapter?.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val item = topStatusAdapter?.getItemAt(position)
                topStatusAdapter?.updateSelection(item)
                selectListener?.onItemSelect(item)
                dismiss()
            }
        })
        bindAdapter(topStatusAdapter)
    }

    fun setSelectedItem(data: TitleValue?) {
        topStatusAdapter?.updateSelection(data)
    }

    // This window has no search field, so nothing ever matches.
    override fun matchesSearch(str: String, t: TitleValue): Boolean {
        return false
    }

    interface OnItemSelectListener {
        fun onItemSelect(data: TitleValue?)
    }

    fun setOnItemSelectListener(selectItemListener: OnItemSelectListener) {
        selectListener = selectItemListener
    }
}
