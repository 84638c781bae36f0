/*
 * Binds one PatientVisitDetail into a task detail row whose labels, fallbacks and colors depend on
 * the status fixed at construction; childStatus only changes the date label when status is 9.
 * bindData first sets the arrow through updateArrow, then picks a branch by status that builds
 * label strings, substitutes "- -" for missing values and chooses text colors, and hands
 * everything to bindInfo, which writes it into the row's TextViews. Because status never changes
 * for a holder, every bind of that holder takes the same branch. setClickListener attaches a
 * throttled listener to the name row.
 */
package com.lordator.red.trail.ui.task.holder

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import app.common.AppLog
import app.common.RoleChecker
import app.task.PatientVisitDetail
import app.callback2.throttleClick

/**
 * 详情
 */
class TaskDetailsHolder(containerView: View, val status: Int, private val childStatus: Int) :
    BaseRecHolder<PatientVisitDetail>(containerView) {
    /**
     * 更新箭头
     */
    private fun updateArrow(status: Int) {
        // The role is read on every call, so a role change shows up at the next bind.
        val isCra = RoleChecker.isCra
        when (status) {
            // For 1 and 2 the arrow is shown for every role, and for 4 to 8 only when isCra is
            // false. Any other status, such as 9, 51 or 52, matches no branch and leaves the arrow
            // as the layout or an earlier bind left it.
            1, 2 -> {
                containerView.findViewById<ImageView>(R.id.ig_arrow).visibility = View.VISIBLE
            }
            4, 5, 6, 7, 8 -> {
                if (!isCra) {
                    containerView.findViewById<ImageView>(R.id.ig_arrow).visibility = View.VISIBLE
                } else {
                    containerView.findViewById<ImageView>(R.id.ig_arrow).visibility = View.GONE
                }
            }

        }
    }

    /**
     * Name, number, interView1 and day are cleared to "" when empty. Empty interView2 keeps the
     * text already in the view. Empty interView3 hides its view. A color of 0 means "keep the
     * current text color".
     */
    @SuppressLint("SetTextI18n")
    private fun bindInfo(
        name: String?, number: String?,
        interView1: String?, interView2: String?, interView3: String?,
        day: String?, interViewColor: Int, dayColor: Int
    ) {
        // Writing "" instead of skipping the update keeps a recycled view from showing the name of
        // the row it held before.
        if (!name.isNullOrEmpty()) {
            containerView.findViewById<TextView>(R.id.tv_name).text = name
        } else {
            containerView.findViewById<TextView>(R.id.tv_name).text = ""
        }
        if (!number.isNullOrEmpty()) {
            containerView.findViewById<TextView>(R.id.tv_number).text = number
        } else {
            containerView.findViewById<TextView>(R.id.tv_number).text = ""
        }
        if (!interView1.isNullOrEmpty()) {
            containerView.findViewById<TextView>(R.id.tv_interview_name).text = interView1
        } else {
            containerView.findViewById<TextView>(R.id.tv_interview_name).text = ""
        }

        if (!interView2.isNullOrEmpty()) {
            containerView.findViewById<TextView>(R.id.tv_interview_name2).text = interView2
        }

        if (!interView3.isNullOrEmpty()) {
            containerView.findViewById<TextView>(R.id.tv_interview_name3).text = interView3
            containerView.findViewById<TextView>(R.id.tv_interview_name3).visibility = View.VISIBLE
        } else {
            containerView.findViewById<TextView>(R.id.tv_interview_name3).visibility = View.GONE
        }
        val isEmpty = day.isNullOrEmpty()
        containerView.findViewById<TextView>(R.id.tv_day).apply {
            if (!isEmpty) {
                text = day
            } else {
                text = ""
            }
        }

        if (interViewColor != 0) {
            containerView.findViewById<TextView>(R.id.tv_interview_name2).setTextColor(interViewColor)
        }

        // Every caller passes a parsed, non-zero interViewColor, so in practice only dayColor
        // takes the keep-current path, from the 1/5/51/52 branch.
        if (dayColor != 0) {
            containerView.findViewById<TextView>(R.id.tv_day).setTextColor(dayColor)
        }
    }

    /**
     * Logging comes first, then updateArrow, then the status branch.
     */
    override fun bindData(data: PatientVisitDetail, position: Int) {
        AppLog.logWithTag("taskTag", "position:$position,status:$status")
        updateArrow(status)
        when (status) {
            // Each label falls back to "- -" inside its prefix, so the three interView strings are
            // never empty and the third line is always shown. day is "", so tv_day is cleared, and
            // dayColor 0 keeps its current color.
            1, 5, 51, 52 -> {
                bindInfo(
                    data.patientName,
                    if (!data.patientNumber.isNullOrEmpty()) data.patientNumber else "- -",
                    "访视名称：${if (!data.visitName.isNullOrEmpty()) data.visitName else "- -"}",
                    "质疑字段：${if (!data.columnName.isNullOrEmpty()) data.columnName else "- -"}",
                    "质疑类型：${if (!data.questionTypeStr.isNullOrEmpty()) data.questionTypeStr else "- -"}",
                    "",
                    Color.parseColor("#6E6E6E"),
                    0
                )

            }


            // patientNumber is passed without a fallback, so an empty one clears tv_number. A
            // missing vistName passes null and clears the first line, null for interView3 hides
            // the third line, and day shows identifierValue.
            4 -> {
                bindInfo(
                    data.patientName,
                    data.patientNumber,
                    if (!data.vistName.isNullOrEmpty()) "访视名称：" + data.vistName else null,
                    "访视期：" + if (!data.visitDate.isNullOrEmpty()) data.visitDate else "- -",
                    null,
                    data.identifierValue,
                    Color.parseColor("#6E6E6E"),
                    Color.parseColor("#F96969")
                )

            }
            // All three labels always carry text here, so the third line is visible. day is "" and
            // clears tv_day, while its color is still set.
            2 -> {
                bindInfo(
                    data.patientName,
                    data.patientNumber,
                    "中心：${if (!data.hosName.isNullOrEmpty()) data.hosName else "- -"}",
                    "访视名称：${if (!data.vistName.isNullOrEmpty()) data.vistName else "- -"}",
                    "访视日期：" + if (!data.visitDate.isNullOrEmpty()) data.visitDate else "- -",
                    "",
                    Color.parseColor("#6E6E6E"),
                    Color.parseColor("#F96969")
                )

            }

            // The text of days picks the range and the color. For example, days containing "逾期"
            // gives daysValue "prevDate~nextDate" with color #F96969. If days is empty or contains
            // none of the three markers, daysValue stays "", the second line shows only its
            // prefix, and the color stays #4DD1CB.
            6, 7, 8 -> {
                var daysTextColor = Color.parseColor("#4DD1CB")
                var daysValue = ""
                if (!data.days.isNullOrEmpty()) {
                    // The checks run in order, so a days string containing more than one marker
                    // takes the first match.
                    if (data.days!!.contains("倒计时")) {
                        daysValue = "${data.prevDate}~${data.nextDate}"
                        daysTextColor = Color.parseColor("#187EEB")// 蓝色
                    } else if (data.days!!.contains("距超窗")) {
                        daysValue = "${data.prevDate}~${data.nextDate}"
                        daysTextColor = Color.parseColor("#4DD1CB")
                    } else if (data.days!!.contains("逾期")) {
                        daysValue = "${data.prevDate}~${data.nextDate}"
                        daysTextColor = Color.parseColor("#F96969")
                    }
                }
                // This branch reads patientNameShort and patientNumberAlt, not the name and number
                // fields used by the other branches.
                bindInfo(
                    data.patientNameShort,
                    data.patientNumberAlt,
                    if (!data.vistName.isNullOrEmpty()) "访视名称：" + data.vistName else null,
                    "访视期：$daysValue",
                    null,
                    data.days,
                    Color.parseColor("#969E9D"),
                    daysTextColor
                )
            }
            9 -> {
                // identifierColor goes through Color.parseColor, which takes strings such as
                // "#RRGGBB". When it is empty, #4DD1CB is used.
                val daysTextColor = if (!data.identifierColor.isNullOrEmpty()) {
                    val parseColor = Color.parseColor(data.identifierColor)
                    parseColor
                } else {
                    Color.parseColor("#4DD1CB")
                }
                // A childStatus of 5 selects the first date prefix, and any other value selects
                // the second.
                bindInfo(
                    data.patientName,
                    data.patientNumber,
                    if (!data.vistName.isNullOrEmpty()) "访视名称：" + data.vistName else null,
                    "${if (childStatus == 5) "提交日期：" else "录入日期："}${if (!data.visitDate.isNullOrEmpty()) data.visitDate else "- -"}",
                    null,
                    data.identifierValue,
                    Color.parseColor("#6E6E6E"),
                    daysTextColor
                )
            }

        }

    }

    fun setClickListener(clickListener: View.OnClickListener) {
        // findViewById returns null when the layout has no such view, and the safe call then
        // attaches no listener.
        val ll = containerView.findViewById<LinearLayout>(R.id.ll_name_no_warp)
        ll?.throttleClick(clickListener)
    }
}
