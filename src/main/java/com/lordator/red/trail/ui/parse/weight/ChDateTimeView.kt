/*
 * Shows a date-time form field whose value comes from a DateTimePicker. onDateClick builds the
 * picker on the first click and reuses it after that, and every click seeds it with the current
 * trimmed text. The picker's selection listener sends the picked value into setTimeStr. setTimeStr
 * shows either the grey select prompt or the value, and for a real value it calls calculateValues
 * and then sendRealTimeCheck.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseDateView
import app.forms.DateTimePicker
import app.common.AppLog
import app.report.ReportDataHelper
import java.util.HashMap

@SuppressLint("ViewConstructor")
class ChDateTimeView(context: Context, isBottomNA: Boolean) :
    BaseDateView(context, isBottomNA, false) {
    /**
     * Created on the first findCachedView call. A stored null reads back the same as a missing
     * key, so an id that was not found is looked up again on later calls.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private var picker: DateTimePicker? = null

    /**
     * 设置时间并更新UI状态
     * [date] – 要显示的时间文本；为空时显示选择提示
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
        // Reads back the text just set and trims it. A date made only of spaces gives an empty
        // value here, so calculateValues and sendRealTimeCheck are skipped. They are also skipped
        // when ReportDataHelper treats the value as a no-result text.
        val value = if (tvContent == null) "" else tvContent?.text.toString().trim()
        if (value.isNotEmpty() && !ReportDataHelper.isNoResultText(value)) {
            calculateValues()
            sendRealTimeCheck()
        }
    }

    /**
     * 点击事件处理：弹出日期时间选择器
     */
    override fun onDateClick() {
        if (picker == null) {
            // 日期时间选择器类型
            picker = DateTimePicker(context, isBottomNA, 10000003, ucLists)
            picker?.setTimeSelectListener(object : DateTimePicker.TimeSelectListener {
                override fun onTimeSelected(date: String?) {
                    setTimeStr(date)
                }
            })
        }
        picker?.setCurrentTime(
            if (tvContent == null) "" else tvContent?.text.toString().trim())
    }

    /**
     * 返回类型名称
     * @return – 空字符串
     */
    override fun getTypeName(): String {
        return ""
    }

    /**
     * 返回内容文本
     * @return – 空字符串
     */
    override fun getContentText(): String {
        return ""
    }


    override fun setWarnStatus(status: Int): Int {
        return 0
    }

    override fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun findCachedView(viewID: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var result = viewCache!![viewID]
        if (result == null) {
            result = findViewById(viewID)
            viewCache!![viewID] = result
        }
        return result
    }
}
