/*
 * Shows a date form field and links the picked date to a sibling age field and to its own age
 * line. setData runs the base setup and then sets pickerFlag when the field's mapName is in
 * timeFieldNames. onDateClick builds the DateTimePicker once and passes it that flag, so setData
 * must run before the first click for the flag to reach the picker. A picked date goes to
 * setTimeStr, which updates the text, fills the age for birthday fields, and then requests
 * recalculation, show/hide updates and the real-time check. isValueEditable checks the shown text
 * and lets a no-result text that carries a UC keyword pass.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseDateView
import com.lordator.red.trail.ui.parse.base.BaseView
import app.forms.AgeCalculator
import app.forms.DateTimePicker
import app.forms.FieldTypeUtil
import app.forms.ViewVisibilityManager
import app.common.AppLog
import app.common2.ViewColumn
import app.report.ReportDataHelper
import app.form.FormValidator
import java.util.HashMap

/**
 * 日期视图，处理日期选择、计划时间字段与年龄联动
 * 入口参数：
 * [context] - 上下文
 * [isBottomNA] - 是否在底部显示 NA 选项
 * [isShowAge] - 是否展示年龄
 */
@SuppressLint("ViewConstructor")
class ChDateView(context: Context, isBottomNA: Boolean, isShowAge: Boolean) :
    BaseDateView(context, isBottomNA, isShowAge) {
    /**
     * 缓存视图，避免重复 findViewById
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * 成员变量：日期选择器与计划时间标记
     */
    private var picker: DateTimePicker? = null
    /**
     * Set in setData and read only when the picker is built, so a later change does not reach a
     * picker that already exists.
     */
    private var pickerFlag = false

    /**
     * 成员函数：判断是否为计划时间字段
     * 入口参数：[mapName] 字段映射名
     */
    private fun isTimeField(mapName: String?): Boolean {
        // A null or empty name never matches, so such a field keeps pickerFlag false.
        if (mapName.isNullOrEmpty()) {
            return false
        }
        val timeFields = timeFieldNames
        // Exact, case-sensitive match. For example, "next visit time" matches but "Next visit
        // time" does not.
        for (field in timeFields) {
            if (field == mapName) {
                return true
            }
        }
        return false
    }

    /**
     * 成员函数：根据 mapName 查找视图
     * 入口参数：[mapName] - 字段名称
     */
    private fun findViewByMapName(mapName: String?): BaseView? {
        // Searches under the parent, so this view must be attached to a ViewGroup parent when this
        // is called.
        return ViewVisibilityManager.findViewByMapName(
            parent as ViewGroup, mapName
        )
    }

    /**
     * 成员函数：判断内容是否包含 UC 关键词
     * 入口参数：[otherStr] - 待检测内容
     */
    private fun containsUcKeyword(otherStr: String): Boolean {
        val ucTexts = ucLists
        if (ucTexts.isNullOrEmpty()) {
            return false
        }
        for (token in ucTexts) {
            // Substring match: the first non-empty keyword found anywhere in the text returns
            // true. Empty keywords are skipped so that they do not match every text.
            if (token!!.isNotEmpty() && otherStr.contains(token)) {
                return true
            }
        }
        return false
    }

    /**
     * 成员函数：判断文本是否为无结果且包含 UC 关键词
     * 入口参数：[text] - 待检测日期字段值
     */
    private fun isUcMatch(text: String): Boolean {
        if (text.isEmpty()) {
            return false
        }
        // Both conditions must hold. A text that carries a UC keyword but is not a no-result text
        // returns false.
        if (ReportDataHelper.isNoResultText(text)) {
            return containsUcKeyword(text)
        } else {
            return false
        }
    }


    /**
     * 设置日期并联动年龄与计划时间
     * 入口参数：[date] - 待设置的日期字符串
     */
    private fun setTimeStr(date: String?) {
        // A null or empty value resets to the grey select prompt and hides the age line, with no
        // recalculation or checks.
        if (date.isNullOrEmpty()) {
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_99))
            tvContent?.text = context.getString(R.string.select)
            tvAgeValue?.visibility = GONE
            return
        }
        tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
        tvContent?.text = date
        // A blank placeholder is shown as entered, but it skips age filling and all follow-up
        // requests.
        if (FormValidator.isBlankPlaceholder(date)) {
            tvAgeValue?.visibility = GONE
            return
        }
        if (viewColumn != null && !viewColumn!!.mapName.isNullOrEmpty()) {
            // Age linkage applies only to fields mapped as birthday, 生日 or 出生年月. The target field
            // is looked up as age first, then as 年龄.
            if ((viewColumn!!.mapName == "birthday") || (viewColumn!!.mapName == "生日") || (viewColumn!!.mapName == "出生年月")) {
                AppLog.logTaggedError("UUU", "viewByMapName开始: ")
                var ageView = findViewByMapName("age")
                if (ageView == null) {
                    AppLog.logTaggedError("UUU", "viewByMapName==null: ")
                    ageView = findViewByMapName("年龄")
                }
                if (ageView != null) {
                    AppLog.logTaggedError("UUU", "viewByMapName!=null: ")
                    val ageCalculator = AgeCalculator
                    val years = ageCalculator.getAgeInYears(date)
                    AppLog.logTaggedError("UUU", "viewByMapName!=null:" + years + " ")
                    // Under three years the age is given in months. If getAgeInYears gives 2 and
                    // getAgeInMonths gives 30, the field shows 30 with the month unit. If it gives
                    // 5 years, the field shows 5 with the year unit. Results of zero or less show
                    // 0.
                    if (years < 3) {
                        val months = ageCalculator.getAgeInMonths(date)
                        ageView.setUnitMonth(true)
                        ageView.setContent(if (months > 0) months.toString() else "0")
                    } else {
                        ageView.setContent(if (years > 0) years.toString() else "0")
                        ageView.setUnitMonth(false)
                    }
                } else {
                    AppLog.logTaggedError("UUU", "viewByMapName==null2: ")
                }
            } else {
                AppLog.logTaggedError("UUU", "VIEWCONTENT ")
            }
        }

        // Fills this view's own age line, and only when it was built with isShowAge. This is
        // separate from the sibling age field above.
        if (isShowAge) {
            setDataAge(date)
        }

        // Runs in this order: recompute dependent values, then request visibility updates, then
        // the real-time check.
        calculateValues()
        sendShowHideRequest()
        sendRealTimeCheck()
    }

    companion object {
        /**
         * 计划时间字段名集合
         */
        val timeFieldNames = arrayOf<String>(
            "OBV/PTV/r_DSV结束时间",
            "LDV/SOF结束时间",
            "计划结束时间_VEL/SOF",
            "计划结束时间_SOF_RBV",
            "DCV_ASV结束时间",
            "计划结束时间_SOF_DCV",
            "计划结束时间_SMV_PegIFN/RBV",
            "计划结束时间_Elbasvir_Grazoprevir",
            "计划结束时间_Danoprevir _PegIFN/RBV利托那韦",
            "计划结束时间_Ravidasvir_Danoprevir _RBV利托那韦",
            "计划结束时间_其他方案",
            "预约下次访视时间",
            "next visit time"
        )
    }

    /**
     * 校验当前日期值是否有效
     */
    override fun isValueEditable(): Boolean
        {
            val aimForValue = tvContent?.text.toString()
            // Empty text or the select prompt counts as valid, so a field that has not been filled
            // in passes.
            if (aimForValue.isNotEmpty() && aimForValue != context.getString(R.string.select)) {
                /** 包含UC 持续的值*/
                if (isUcMatch(aimForValue)) {
                    return true
                }
                var type = if (viewColumn?.columnType == null) 3 else viewColumn!!.columnType
                if (type != 3) {
                    type = 3
                }
                return FieldTypeUtil.validateByType(type, aimForValue)
            }
            return true
        }

    /**
     * 点击触发日期/时间选择
     */
    override fun onDateClick() {
        // Built on the first click and reused after that. The UC keyword list and pickerFlag are
        // passed in only at that point.
        if (picker == null) {
            picker = DateTimePicker(
                context,
                isBottomNA,
                // 日期选择器类型
                10000001,
                this.ucLists,
                pickerFlag
            )
            picker?.setTimeSelectListener(object : DateTimePicker.TimeSelectListener {
                override fun onTimeSelected(date: String?) {
                    setTimeStr(date)
                }
            })
        }
        // Every click seeds the picker with the current trimmed text. An empty string is passed
        // when tvContent is null.
        picker?.setCurrentTime(
            if (tvContent == null) "" else tvContent?.text.toString().trim())
    }

    /**
     * 填充字段数据并判断是否为计划时间
     */
    override fun setData(viewColumn: ViewColumn) {
        // The base setup runs first, and the flag is then taken from the given column's mapName.
        super.setData(viewColumn)
        pickerFlag = isTimeField(viewColumn.mapName)
    }

    override fun getContentText(): String {
        return ""
    }


    override fun getTypeName(): String {
        return ""
    }

    /**
     * 清理视图缓存
     */
    override fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }


    /**
     * 带缓存的 findViewById 实现
     * 入口参数：[viewID] - 子视图 id
     */
    override fun findCachedView(viewID: Int): View? {
        // Creates the cache on first use. A cached null counts as a miss, so an id that was not
        // found is searched for again on each call.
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
