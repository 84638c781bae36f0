/*
 * Shows drug numbers as toggleable entries. toggleSelect flips one item's isSelect flag and
 * refreshes only that row, DrugIssueHolder styles the number from that flag, and getSelectedDrugs
 * collects the flagged items.
 */
package com.lordator.red.trail.ui.parse.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import app.common2.DrugSelection

class DrugIssueAdapter : BaseRecAdapter<DrugSelection>() {

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<DrugSelection> {
        val view = inflateView(R.layout.item_drug_view, viewGroup)
        return DrugIssueHolder(view)
    }

    fun getSelectedDrugs(): List<DrugSelection>? {
        val currentData = data?: return null
        // Null covers both a missing list and an empty list; a non-empty list with nothing
        // selected returns an empty list.
        if(currentData.isEmpty()) return null

        val arrayList = ArrayList<DrugSelection>()
        for (item in currentData) {
            if (item.isSelect) {
                arrayList.add(item)
            }
        }
        return arrayList
    }

    fun toggleSelect(position: Int) {
        // A position with no item is ignored; otherwise only that row is rebound, not the whole
        // list.
        getItemAt(position)?.apply {
            isSelect = !isSelect
            notifyItemChanged(position)
        }
    }

    class DrugIssueHolder(containerView: View) : BaseRecHolder<DrugSelection>(containerView) {
        override fun bindData(data: DrugSelection, position: Int) {
            // A null or empty drugNumber shows as blank text, so a recycled row does not keep its
            // old number.
            if(data.drugNumber.isNullOrEmpty()){
                containerView.findViewById<TextView>(R.id.tv_number)?.text = ""
            }else{
                containerView.findViewById<TextView>(R.id.tv_number)?.text = data.drugNumber
            }
            // Selected entries use the primary color and the select background, and others use
            // black_33 and the normal background. Both branches set both properties, so a recycled
            // row never keeps its old styling.
            if (data.isSelect) {
                containerView.findViewById<TextView>(R.id.tv_number)?.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                containerView.findViewById<TextView>(R.id.tv_number)?.background = ContextCompat.getDrawable(context, R.drawable.shape_drug_select)
            } else {
                containerView.findViewById<TextView>(R.id.tv_number)?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
                containerView.findViewById<TextView>(R.id.tv_number)?.background = ContextCompat.getDrawable(context, R.drawable.shape_drug_normal)
            }
        }
    }
}
