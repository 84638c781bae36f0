/*
 * Binds PatientInfo rows into patient cards. Empty or null text fields show the "- -" placeholder,
 * and the optional sex icon and patient number are hidden when they have no data.
 */
package com.lordator.red.trail.ui.main.adapter

import android.view.View
import android.view.ViewGroup
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import kotlinx.android.synthetic.main.item_patient_follow_view.*
import medical.visit.model.PatientInfo

class FollowPatientAdapter : BaseRecAdapter<PatientInfo>() {
    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<PatientInfo> {
        return FollowPatientHolder(inflateView(R.layout.item_patient_follow_view, viewGroup))
    }

    class FollowPatientHolder(containerView: View) : BaseRecHolder<PatientInfo>(containerView) {
        override fun bindData(data: PatientInfo, position: Int) {
            tv_name.text = if (data.patientName.isNullOrEmpty()) "- -" else data.patientName
            // gender 0 hides the icon, 1 shows sex_man, and any other value shows sex_woman.
            ig_sex.visibility = if (data.gender == 0) View.GONE else {
                ig_sex.setImageResource(if (data.gender == 1) R.drawable.sex_man else R.drawable.sex_woman)
                View.VISIBLE
            }
            tv_age.text = if (data.ageDes.isNullOrEmpty()) "- -" else data.ageDes

            tv_patient_number?.apply {
                // The patient number row is hidden entirely when empty, rather than showing the
                // placeholder.
                visibility = if (data.patientNumber.isNullOrEmpty()) View.GONE else {
                    tv_patient_number?.text = data.patientNumber
                    View.VISIBLE
                }
            }
            tv_number.text = if (data.patientIdCard.isNullOrEmpty()) "- -" else data.patientIdCard

            tv_type.text = if (data.diseaseType.isNullOrEmpty()) "- -" else data.diseaseType

            // The visit-time string resource holds a format placeholder, filled with the date or
            // "- -".
            first_time.text = String.format(context.getString(com.lordator.red.trail.R.string.first_visit_time),if (data.firstVisitDate.isNullOrEmpty()) "- -" else data.firstVisitDate)

            last_time.text = String.format(context.getString(com.lordator.red.trail.R.string.last_visit_time),if (data.lastVisitDate.isNullOrEmpty()) "- -" else data.lastVisitDate)

        }

    }
}
