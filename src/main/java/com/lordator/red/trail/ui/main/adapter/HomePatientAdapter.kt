/*
 * Binds each VisitRecord to a patient row built from item_home_patient. bindData fills the name,
 * number, visit and date fields, using "- -" when a value is blank. It hides the sex, age and
 * group tags when they are empty, colours the visit date from the beyond-range flag, and then
 * rebuilds two status strips. Holders are recycled, so every branch sets both states of a view
 * (text or placeholder, shown or gone, red or default). This keeps a reused row from carrying
 * anything over from the record it showed before.
 */
package com.lordator.red.trail.ui.main.adapter

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.lordator.red.trail.ui.main.weight.ModuleStatusNameView
import kotlinx.android.synthetic.main.item_home_patient.*
import medical.visit.model.VisitRecord

class HomePatientAdapter : BaseRecAdapter<VisitRecord>() {
    override fun createHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseRecHolder<VisitRecord> {
        return HomePatientHolder(inflateView(R.layout.item_home_patient, viewGroup))
    }

    class HomePatientHolder(containerView: View) :
        BaseRecHolder<VisitRecord>(containerView) {

        override fun bindData(data: VisitRecord, position: Int) {

            if (data.patientName.isNullOrEmpty()) {
                tv_patient_name?.text = "- -"
            } else {
                tv_patient_name?.text = data.patientName
            }

            if (data.patientNumber.isNullOrEmpty()) {
                tv_patient_number?.text = "- -"
            } else {
                tv_patient_number?.text =
                    data.patientNumber
            }

            if (data.vistName.isNullOrEmpty()) {
                tv_recent_visit_name?.text = "- -"
            } else {
                // The visit name is passed through the home_item_visit string resource with
                // String.format, so that resource must hold exactly one format specifier for the
                // name to land in.
                tv_recent_visit_name?.text =
                    String.format(context.getString(R.string.home_item_visit), data.vistName)
            }

            if (data.visitDate.isNullOrEmpty()) {
                tv_recent_visit?.text = "- -"
            } else {
                tv_recent_visit?.text = data.visitDate
            }

            // Only the exact string "1" turns the date red; null, "0" or any other value takes the
            // default colour. The else branch matters because a recycled view may still be red
            // from an earlier row.
            if (data.isBeyondRange != null && data.isBeyondRange == "1") {
                tv_recent_visit.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.red
                    )
                )
            } else {
                tv_recent_visit.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.black_33
                    )
                )
            }

            if (data.sex.isNullOrEmpty()) {
                // GONE rather than INVISIBLE, so an empty tag takes no space in the row; the same
                // holds for the age and group tags below.
                tv_sex.visibility = View.GONE
            } else {
                tv_sex.visibility = View.VISIBLE
                tv_sex.text = data.sex
            }

            if (data.ageDes.isNullOrEmpty()) {
                tv_patient_age.visibility = View.GONE
            } else {
                tv_patient_age.visibility = View.VISIBLE
                tv_patient_age.text = data.ageDes
            }

            if (data.groupName.isNullOrEmpty()) {
                tv_bq.visibility = View.GONE
            } else {
                tv_bq.visibility = View.VISIBLE
                tv_bq.text = data.groupName
            }

            renderCureStatus(data.cureStatusList)
            renderStatus(data.statusList)
        }


        /**
         * Rebuilds ll_cure with one ModuleStatusNameView per item, each given a bottom margin
         * argument of 4. removeAllViews runs first so views from an earlier bind are not stacked
         * under the new ones. A null or empty list only hides the container and returns, so its
         * old children stay inside it while hidden.
         */
        private fun renderCureStatus(cureStatusList: List<VisitRecord.StatusItem>?) {
            if (cureStatusList.isNullOrEmpty()) {
                ll_cure.visibility = View.GONE
                return
            }
            ll_cure.removeAllViews()
            cureStatusList.forEach {
                ModuleStatusNameView(context).apply {
                    setStatus(it.statusDes, it.statusColor)
                    setMargin(0, 0, 0, 4)
                }.also {
                    ll_cure.addView(it)
                }
            }
            ll_cure.visibility = View.VISIBLE
        }

        /**
         * Fills ll_status from statusList the same way renderCureStatus fills ll_cure, with the
         * same clear-then-add order and the same early return on a null or empty list.
         */
        private fun renderStatus(cureStatusList: List<VisitRecord.StatusItem>?) {
            if (cureStatusList.isNullOrEmpty()) {
                ll_status.visibility = View.GONE
                return
            }
            ll_status.removeAllViews()
            cureStatusList.forEach {
                ModuleStatusNameView(context).apply {
                    setStatus(it.statusDes, it.statusColor)
                    setMargin(0, 0, 0, 4)
                }.also {
                    ll_status.addView(it)
                }
            }
            ll_status.visibility = View.VISIBLE
        }
    }
}
