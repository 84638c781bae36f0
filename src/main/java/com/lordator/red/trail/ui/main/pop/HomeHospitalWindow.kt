/*
 * Searchable popup list of hospitals built on BaseListWindow, where initAdapter supplies the
 * adapter and matchesSearch decides which items pass a search. Tapping an item marks it checked,
 * reports it to the SelectItemListener and closes the window.
 */
package com.lordator.red.trail.ui.main.pop

import androidx.fragment.app.Fragment
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.main.adapter.HomeHospitalAdapter
import com.lordator.red.trail.ui.main.weight.BaseListWindow
import app.common.AppLog
import medical.visit.model.SelectOption

class HomeHospitalWindow(fragment: Fragment) : BaseListWindow<SelectOption>(fragment, true) {
    private var hospitalAdapter: HomeHospitalAdapter? = null
    private var selectListener: SelectItemListener? = null

    fun setSelectItemListener(selectItemListener: SelectItemListener) {
        selectListener = selectItemListener
    }

    override fun initAdapter() {
        hospitalAdapter = HomeHospitalAdapter()
        hospitalAdapter?.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val selectOption: SelectOption? =  hospitalAdapter?.getItemAt(position)
                // Marks the item, notifies the listener, then dismisses. A null item from
                // getItemAt is passed on to both calls.
                hospitalAdapter?.markCheckedByHospital(selectOption)

                if (selectListener != null) {
                    selectListener?.onSelect(selectOption)
                }
                dismiss()


            }
        })
        this.bindAdapter(hospitalAdapter)
    }

    override fun matchesSearch(str: String, t: SelectOption): Boolean {
        AppLog.logWithTag("searchTag", "str:$str,text:${t.text}")
        // Case-sensitive substring test. For the text "City Hospital", "City" matches and "city"
        // does not. Null or empty text never matches.
        return !t.text.isNullOrEmpty() && t.text.toString().contains(str)
    }

    /**
     * Marks the item without calling the listener or dismissing the window.
     */
    fun setSelectedHospital(data: SelectOption?) {
        hospitalAdapter?.markCheckedByHospital(data)
    }

    interface SelectItemListener {
        fun onSelect(t: SelectOption?)
    }
}
