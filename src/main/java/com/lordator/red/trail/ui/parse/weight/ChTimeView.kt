/*
 * Lets the user pick a time in a DateTimePicker and shows the chosen value in tvContent.
 * onDateClick creates one picker on first use and reuses it; the picker's listener sends the
 * picked string to setTimeStr. setTimeStr restyles the text and, for a real value, runs
 * calculateValues, sendShowHideRequest and sendRealTimeCheck in that order. setValue fills the
 * same text view from stored data without those follow-up calls.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import androidx.core.content.ContextCompat
import app.common.AppLog
import app.common2.ColumnValue
import app.forms.DateTimePicker
import app.report.ReportDataHelper
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseDateView

@SuppressLint("ViewConstructor")
class ChTimeView(
    context: Context, isBottomNA: Boolean
) : BaseDateView(context, isBottomNA, false) {

    /**
     * choose time dialog
     */
    private var timePicker: DateTimePicker? = null

    /**
     * A null or empty date shows the grey select placeholder and returns, so no follow-up calls
     * run. Otherwise the date is written first and then read back trimmed, so the checks see
     * exactly what is displayed. Text that ReportDataHelper.isNoResultText reports as a no-result
     * text also skips them.
     */
    private fun setTimeStr(date: String?) {
        AppLog.logWithTag("pickerTag", "date:$date")
        if (date.isNullOrEmpty()) {
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_99))
            tvContent?.text = context.getString(R.string.select)
            return
        }
        tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
        tvContent?.text = date
        val content = if (tvContent == null) "" else tvContent?.text.toString().trim()
        if (content.isNotEmpty() && !ReportDataHelper.isNoResultText(content)) {
            calculateValues()
            sendShowHideRequest()
            sendRealTimeCheck()
        }
    }

    /**
     * init select dialog
     */
    override fun onDateClick() {
        // The listener is attached only when the picker is created, so later clicks reuse both the
        // picker and its listener.
        if (timePicker == null){
            timePicker = DateTimePicker(
                context, isBottomNA, 10000002, ucLists
            )
            timePicker?.timeSelectListener =
                object : DateTimePicker.TimeSelectListener {
                    override fun onTimeSelected(date: String?) {
                        setTimeStr(date)
                    }
                }
        }
        // Hands the picker the displayed text, trimmed, or "" when tvContent is missing. Before
        // anything is chosen, this is the placeholder text.
        timePicker?.setCurrentTime(
            if (tvContent == null) "" else tvContent?.text.toString().trim()
        )
    }

    /**
     * Only restores the stored text and colour. Unlike setTimeStr, it does not recalculate or send
     * show/hide or real-time checks.
     */
    override fun setValue(columnValue: ColumnValue) {
        if (columnValue.inputValue.isNullOrEmpty()) {
            tvContent?.text = context.getString(R.string.select)
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_99))
        } else {
            tvContent?.text = columnValue.inputValue
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
        }
    }

    override fun setWarnStatus(status: Int): Int {
        return 0
    }

    override fun getContentText(): String {
        return ""
    }

    override fun getTypeName(): String = ""
}
