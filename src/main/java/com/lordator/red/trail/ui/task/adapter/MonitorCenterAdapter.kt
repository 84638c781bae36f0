/*
 * Binds visit records into monitor-center list rows: createHolder inflates one row layout per
 * item, and MonitorHolder fills five text fields from a VisitRecord. Null or empty text fields
 * show "--", and both timestamps are cut down to their date part by formatDate.
 */
package com.lordator.red.trail.ui.task.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.task.VisitRecord

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder

/**
 * 监查中心
 */
class MonitorCenterAdapter : BaseRecAdapter<VisitRecord>() {


    override fun createHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseRecHolder<VisitRecord> {
        return MonitorHolder(inflateView(R.layout.item_monitor_center, viewGroup))
    }


    class MonitorHolder(containerView: View) : BaseRecHolder<VisitRecord>(containerView) {

        /**
         * Each findViewById runs on every bind; the three plain text fields fall back to "--" when
         * null or empty.
         */
        override fun bindData(data: VisitRecord, position: Int) {
            containerView.findViewById<TextView>(R.id.tv_center_name).text =
                data.hosName.takeIf { !it.isNullOrEmpty() } ?: "--"
            containerView.findViewById<TextView>(R.id.tv_respondents_no).text =
                data.patientNumber.takeIf { !it.isNullOrEmpty() } ?: "--"
            containerView.findViewById<TextView>(R.id.tv_visit_time).text =
                formatDate(data.visitDate)
            containerView.findViewById<TextView>(R.id.tv_visit).text =
                data.visitName.takeIf { !it.isNullOrEmpty() } ?: "--"
            containerView.findViewById<TextView>(R.id.tv_last_monitor_time).text =
                formatDate(data.lastTaskTime)

        }


        /**
         * 仅显示日期（去掉时间）
         * @param dateTime 源数据（格式如 "2025-12-15 14:30:00"）
         * @return 仅日期（格式："2025-12-15"），不含时间部分时返回 "--"
         */
        private fun formatDate(dateTime: String?): String {
            return if (dateTime.isNullOrEmpty()) {
                "--"
            } else {
                // Splits on a single space. For example, "2025-12-15 14:30:00" gives two parts, so
                // "2025-12-15" is shown. "2025-12-15" with no time gives one part, so "--" is
                // shown, not the date.
                val parts = dateTime.split(" ")
                if (parts.size > 1) parts[0] else "--"
            }

        }
    }
}
