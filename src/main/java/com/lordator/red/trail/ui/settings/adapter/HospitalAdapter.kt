/*
 * Shows PatientEditInfo rows in item_hospital_view: createHolder inflates one HospitalHolder per
 * row, and bindData fills that row's hospital name and an edit-permission label.
 */
package com.lordator.red.trail.ui.settings.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.project.model.PatientEditInfo
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder

class HospitalAdapter : BaseRecAdapter<PatientEditInfo>() {

    override fun createHolder(parent: ViewGroup, viewType: Int): BaseRecHolder<PatientEditInfo> {
        return HospitalHolder(inflateView(R.layout.item_hospital_view, parent))
    }

    class HospitalHolder(containerView: View) : BaseRecHolder<PatientEditInfo>(containerView) {

        override fun bindData(data: PatientEditInfo, position: Int) {
            // A null or empty name shows as blank text; is_EditHos equal to 1 selects the editable
            // label, and any other value selects the view-only one.
            containerView.findViewById<TextView>(R.id.tv_hospital_name).text =
                data.name?.takeIf { it.isNotEmpty() } ?: ""
            containerView.findViewById<TextView>(R.id.tv_hospital_edit).text =
                if (data.is_EditHos == 1) "可编辑" else "仅查看"
        }
    }

}
