/*
 * Shows each VisitRecord as one row of a visit list. PatientDetailAdapter builds
 * PatientDetailHolder rows from item_patient_detail_view, and the holder's bindData fills in the
 * time, name, signature mark, status chips and leading icon. The time falls back from the exact
 * date to a date range and then to a dash placeholder. It turns red when isBeyondRange equals "1".
 * Rows without a dataId are dimmed and their statuses hidden. Other rows rebuild their status
 * chips on every bind, because RecyclerView reuses holders.
 */
package com.lordator.red.trail.ui.patient.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.visit.VisitRecord
import app.visit.VisitStatus
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.lordator.red.trail.ui.main.weight.ModuleStatusNameView

class PatientDetailAdapter : BaseRecAdapter<VisitRecord>() {

    override fun createHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseRecHolder<VisitRecord> {
        return PatientDetailHolder(inflateView(R.layout.item_patient_detail_view, viewGroup))
    }

    class PatientDetailHolder(containerView: View) :
        BaseRecHolder<VisitRecord>(containerView) {

        override fun bindData(data: VisitRecord, position: Int) {

            itemView.findViewById<TextView?>(R.id.tv_visit_time)?.apply {
                // Exact date wins over the range: visitDate "" with visitDateRange set shows the
                // range, and both null or empty shows "- -".
                text = when {
                    data.visitDate.isNullOrEmpty().not() -> data.visitDate
                    data.visitDateRange.isNullOrEmpty().not() -> data.visitDateRange
                    else -> "- -"
                }
            }

            itemView.findViewById<TextView?>(R.id.tv_visit_name)?.apply {
                text = when {
                    data.vistName.isNullOrEmpty().not() -> data.vistName
                    else -> "- -"
                }
            }
            // Both branches set a color because a recycled holder keeps the previous row's color;
            // without the else branch, red from an out-of-range row would carry over to a later
            // in-range row.
            if (
                data.isBeyondRange
                    .isNullOrEmpty()
                    .not()
                && data.isBeyondRange == "1"
            ) {
                itemView.findViewById<TextView?>(R.id.tv_visit_time)?.apply {
                    setTextColor(ContextCompat.getColor(MyApp.getApplication(), R.color.red))
                }
            } else {
                itemView.findViewById<TextView?>(R.id.tv_visit_time)?.apply {
                    setTextColor(ContextCompat.getColor(MyApp.getApplication(), R.color.black_33))
                }
            }
            // The signature marker is visible only when signatureId is non-null and non-empty.
            itemView.findViewById<TextView?>(R.id.tv_sign)?.apply {
                visibility = if (data.signatureId.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            itemView.findViewById<LinearLayout?>(R.id.ll_root)?.apply {
                // A row with null or empty dataId gets alpha 0.5 and a hidden status container.
                // Otherwise alpha goes back to 1 and renderStatusViews makes the container visible
                // again, undoing any earlier dimmed bind of this holder.
                if (data.dataId.isNullOrEmpty()) {
                    alpha = 0.5f
                    itemView.findViewById<LinearLayout?>(R.id.ll_status)?.apply {
                        visibility = View.GONE
                    }
                } else {
                    alpha = 1f
                    val statusViews = itemView.findViewById<LinearLayout?>(R.id.ll_status)
                    renderStatusViews(statusViews, data.statusList)
                }
            }
            itemView.findViewById<ImageView?>(R.id.iv_left)?.apply {
                // Only position 0 uses the top icon; every later row uses the list icon.
                setImageResource(if (position == 0) R.drawable.vistait_top else R.drawable.vistait_list)
            }

        }

        /**
         * Does nothing when the container is missing. Otherwise it shows the container, drops any
         * chips from an earlier bind and adds one ModuleStatusNameView per status, with its
         * description, color and a top margin of 4. A null or empty statusList leaves the
         * container visible but empty.
         */
        private fun renderStatusViews(
            statusViews: ViewGroup?,
            statusList: List<VisitStatus>?
        ) {
            if (statusViews == null) return
            statusViews.visibility = View.VISIBLE

            statusViews.removeAllViews()
            statusList?.forEach {
                val iv: ModuleStatusNameView = ModuleStatusNameView(context).apply {
                    setStatus(it.statusDes, it.statusColor)
                    setMargin(0, 4, 0, 0)
                }
                statusViews.addView(iv)
            }
        }
    }
}
