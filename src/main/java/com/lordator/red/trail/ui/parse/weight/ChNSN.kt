/*
 * A form field that takes one value as two text inputs and converts it to and from a stored
 * ColumnValue. The `type` field selects the mode: a plain pair, years plus months, or hours plus
 * minutes. It also selects how getValue combines the inputs and how setValue splits a stored value
 * back into them. setData reads the column's na/nd/uk/uc flags to build a horizontal list of
 * option chips, which the pull icon shows or hides. Checking a chip locks both inputs and copies
 * the option text into them. The inputs, title, unit and warning views are fields of BaseTextView
 * that bindViews fills in, so they stay null until the layout is bound.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.parse.adapter.CheckOptionAdapter
import com.lordator.red.trail.ui.parse.base.BaseTextView
import app.callback2.throttleClick
import app.forms.FormViewHelper
import app.common.AppLog
import app.common2.ColumnValue
import app.common2.OptionItem
import app.common2.ViewColumn
import app.report.ReportDataHelper

/**
 * Implements the adapter item listener for option chips and View.OnClickListener for the pull
 * icon.
 */
@SuppressLint("ViewConstructor")
open class ChNSN(context: Context) : BaseTextView(context), BaseRecAdapter.OnItemClickListener,
    View.OnClickListener {

    private var recyclerView: RecyclerView? = null
    private var ivPull: ImageView? = null

    private var tvReference: TextView? = null

    private var optionAdapter: CheckOptionAdapter? = null

    /**
     * Created lazily by findCachedView and maps a view id to the view that findViewById returned.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * One of the companion constants. It can be set through setType or, from Java, as a plain
     * field, and separator, isValueEditable, getTypeName, getValue and setValue all branch on it.
     */
    @JvmField var type = TYPE_DEFAULT

    /**
     * True means the next pull-icon click will make the option list visible; onClick flips it on
     * each click.
     */
    private var listVisible = true

    /**
     * Matches how values are split back in setEdData: year-month and hour-minute keys get "-" from
     * removeUnits, and the default mode stores contentStr as "v1,v2".
     */
    private val separator: String
        get() = if (type == TYPE_YEAR_MONTH || type == TYPE_HOUR_MINUTE) {
            "-"
        } else {
            ","
        }

    /**
     * Adds chips only for flags equal to 1, always in the order NA, ND, UK, UC. The pull icon
     * appears only when at least one chip exists, and the list itself starts hidden either way.
     */
    private fun showOptions() {
        viewColumn?.let {
            val list = ArrayList<OptionItem>()
            if (it.na == 1) {
                list.add(OptionItem("NA"))
            }
            if (it.nd == 1) {
                list.add(OptionItem("ND"))
            }
            if (it.uk == 1) {
                list.add(OptionItem("UK"))
            }
            if (it.uc == 1) {
                list.add(OptionItem("UC"))
            }
            if (list.isNotEmpty()) {
                ivPull?.visibility = VISIBLE
                recyclerView?.visibility = View.GONE
                optionAdapter?.setData(list)
            } else {
                ivPull?.visibility = GONE
                recyclerView?.visibility = View.GONE
            }
        }
    }

    /**
     * Places the reference label text between the two values, or "/" when the label is empty. For
     * example, "120" and "80" with an empty label give "120/80".
     */
    private fun joinValues(str1: String, str2: String): String {
        var tvContent = tvReference?.text
        if (tvContent.isNullOrEmpty()) {
            tvContent = "/"
        } else {
            tvContent = tvContent.trim()
        }
        return "$str1$tvContent$str2"
    }

    /**
     * Registers this view as the chip click listener, so taps go to onItemClick.
     */
    private fun initOptionList() {
        //选择列表
        val layoutManager = LinearLayoutManager(context)
        layoutManager?.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView?.layoutManager = layoutManager

        optionAdapter = CheckOptionAdapter()
        optionAdapter?.setOnItemClickListener(this)

        recyclerView?.adapter = optionAdapter
    }

    /**
     * A missing input counts as empty here, so isValueEditable then accepts the field at once.
     */
    private fun isBothEmpty(): Boolean {
        // 检查两个内容输入框是否同时为空
        if (etContent1 == null || etContent2 == null) return true
        val content1 = etContent1?.text.toString().trim()
        val content2 = etContent2?.text.toString().trim()
        return content1.isEmpty() && content2.isEmpty()
    }

    /**
     * Returns true only when ReportDataHelper treats the text as a no-result text and the text
     * also equals one of the current chip strings.
     */
    private fun isValidNumber(text: String): Boolean {
        // 检查输入是否为非空的选项值
        return text.isNotEmpty() && (
                ReportDataHelper.isNoResultText(text) && isOptionValue(text)
                )

    }

    /**
     * Returns false when there is no adapter or it holds no chips, so nothing counts as an option
     * before showOptions runs.
     */
    private fun isOptionValue(otherStr: String): Boolean {
        // 检查是否为选项值
        val optionItems = optionAdapter?.data ?: return false
        if (optionItems.isEmpty()) return false
        return optionItems.any { it.optionStr?.isNotEmpty() == true && it.optionStr == otherStr }
    }

    /**
     * Returns true when an input is missing, which makes the default-mode check pass.
     */
    private fun isBothFilled(): Boolean {
        // 检查两个内容输入框是否都已填写
        if (etContent1 == null || etContent2 == null) return true
        val v1 = etContent1?.text.toString().trim()
        val v2 = etContent2?.text.toString().trim()
        return v1.isNotEmpty() && v2.isNotEmpty()
    }

    /**
     * The first input (years) only has to be a non-negative integer, and the second must lie in
     * 0..12. Empty inputs pass. Text such as "-" that is not an integer throws
     * NumberFormatException and returns false. For example, "2" and "13" give false.
     */
    private fun isMonthValid(): Boolean {
        // 检查月份是否有效（0-12）
        val month = etContent1?.text?.toString()?.trim() ?: ""
        val day = etContent2?.text?.toString()?.trim() ?: ""

        try {
            if (month.isNotEmpty() && month.toInt() < 0) {
                return false
            }
            if (day.isNotEmpty() && day.toInt() !in 0..12) {
                return false
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            return false
        }

        return true
    }

    /**
     * Same shape as isMonthValid, but the second input (minutes) must lie in 0..59. For example,
     * "1" and "75" give false, while "" and "30" pass.
     */
    private fun isMinuteValid(): Boolean {
        // 检查分钟是否有效（0-59）
        val hour = etContent1?.text?.toString()?.trim() ?: ""
        val minute = etContent2?.text?.toString()?.trim() ?: ""

        try {
            if (hour.isNotEmpty() && hour.toInt() < 0) {
                return false
            }
            if (minute.isNotEmpty() && minute.toInt() !in 0..59) {
                return false
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            return false
        }

        return true
    }

    /**
     * Removes the second unit before replacing the first, so "-" ends up between the numbers. With
     * hour text "h" and minute text "m", "1h30m" becomes "1-30".
     */
    private fun removeUnits(keyValue: String, replace1: String, replace2: String): String {
        // 去掉第二个单位，第一个单位替换为 '-'
        return keyValue.replace(replace2, "").replace(replace1, "-")
    }

    /**
     * Splits on the mode's separator. "1-30" fills the inputs with "1" and "30", and "5-" gives
     * "5" and an empty second input. A placeholder value without a separator is copied into both
     * inputs, so both show the same option text.
     */
    private fun setEdData(value: String) {
        // 设置到输入框
        val separator = this.separator
        if (value.contains(separator)) {
            val values = value.split(separator)
            if (values.size == 1) {
                val result = values[0]
                etContent1?.setText(result)
                if (ReportDataHelper.isPlaceholderText(result)) {
                    etContent2?.setText(result)
                }
            } else if (values.size >= 2) {
                val result1 = values[0]
                val result2 = values[1]
                etContent1?.setText(result1)
                etContent2?.setText(result2)
            }
        } else {
            etContent1?.setText(value)
            if (ReportDataHelper.isPlaceholderText(value)) {
                etContent2?.setText(value)
            }
        }
    }

    /**
     * Sets each input's character set from the column type. Types 1 and 4 allow signed integers
     * and type 18 allows digits only. Types 2 and 5 add a decimal point. Type 9 also allows + x /
     * on the first input but not the second, and both allow < >. Any other type leaves the inputs
     * unchanged.
     */
    private fun setupKeyboard() {
        viewColumn?.let {
            //数字类型
            AppLog.logWithTag("ColumnTypeTag", "ColumnType:" + it.columnType)
            if (it.columnType == 1 || it.columnType == 4) {
                etContent1?.inputType = InputType.TYPE_CLASS_NUMBER
                etContent1?.keyListener = DigitsKeyListener.getInstance("-0123456789")
                etContent2?.inputType = InputType.TYPE_CLASS_NUMBER
                etContent2?.keyListener = DigitsKeyListener.getInstance("-0123456789")
            }
            if (it.columnType == 18) {
                etContent1?.inputType = InputType.TYPE_CLASS_NUMBER
                etContent1?.keyListener = DigitsKeyListener.getInstance("0123456789")
                etContent2?.inputType = InputType.TYPE_CLASS_NUMBER
                etContent2?.keyListener = DigitsKeyListener.getInstance("0123456789")
            }
            //允许小数点
            if (it.columnType == 5 || it.columnType == 2) {
                etContent1?.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                etContent1?.keyListener = DigitsKeyListener.getInstance("-0123456789.")
                etContent2?.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                etContent2?.keyListener = DigitsKeyListener.getInstance("-0123456789.")
            }

            //小数点、加、减、乘等均可输入
            if (it.columnType == 9) {
                etContent1?.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_NUMBER_FLAG_DECIMAL
                etContent1?.keyListener = DigitsKeyListener.getInstance("+-x/0123456789.<>")
                etContent2?.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_NUMBER_FLAG_DECIMAL
                etContent2?.keyListener = DigitsKeyListener.getInstance("-0123456789.<>")
            }
        }
    }

    override fun getLayoutId(): Int
        = R.layout.view_layout_nsn

    override fun initViews() {
        initOptionList()
    }

    /**
     * Title, unit and item views come from the com.lordator.anesthesia R class, and the other ids
     * come from this module's R class.
     */
    override fun bindViews(view: View) {
        recyclerView = view.findViewById<View>(R.id.rv_group) as RecyclerView
        ivPull = view.findViewById<View>(R.id.iv_pull) as ImageView
        tvTitle = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_title) as TextView
        tvUnit = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_unit) as TextView
        tvReference = view.findViewById<View>(R.id.tv_xg) as TextView
        etContent1 = view.findViewById(R.id.et_content1)
        etContent2 = view.findViewById(R.id.et_content2)
        llItem = view.findViewById<View>(com.lordator.anesthesia.R.id.ll_item) as LinearLayout
        tvWarnValue = view.findViewById<View>(R.id.tv_warning) as TextView
        tvWarnValueFont = view.findViewById<View>(R.id.tv_warn_tv) as TextView
    }

    /**
     * Checks run in order: both inputs empty passes, then both inputs being chip option strings
     * passes. Anything else falls to the mode check: a month or minute range, or, in the default
     * mode, both inputs filled.
     */
    override fun isValueEditable(): Boolean {
        if (isBothEmpty()) {
            return true
        }
        // 检查第一个输入框是否合法
        val v1 = etContent1?.text.toString().trim()
        val isValid1 = isValidNumber(v1)
        // 检查第二个输入框是否合法
        val v2 = etContent2?.text.toString().trim()
        val isValid2 = isValidNumber(v2)

        if (isValid1 && isValid2) {
            return true
        }
        // 否则按类型校验
        return when (type) {
             TYPE_YEAR_MONTH -> { // 有年月需求，月份是否合法(0-12)
             isMonthValid()
            }
            TYPE_HOUR_MINUTE -> {
                isMinuteValid()
            }
            else -> isBothFilled()
        }
    }

    /**
     * On focus loss from either input, recalculation runs before the real-time check, so the check
     * sees the updated values.
     */
    override fun initClickListener() {
        super.initClickListener()
        ivPull?.throttleClick(this)
        etContent1?.onFocusChangeListener = OnFocusChangeListener { _, b ->
            AppLog.logWithTag("editTag", "b:$b")
            if (!b) {
                //失去焦点
                //判断是否有合计
                calculateValues()
                sendRealTimeCheck()
            }
        }
        etContent2?.onFocusChangeListener = OnFocusChangeListener { _, b ->
            run {
                if (!b) {
                    //失去焦点
                    //判断是否有合计
                    calculateValues()
                    sendRealTimeCheck()
                }
            }
        }
    }

    /**
     * Takes a snapshot of etContent before the chip is toggled. A checked chip locks both inputs
     * and fills them with its text, and an unchecked chip unlocks and clears them. A show/hide
     * request is sent only when etContent1's new text differs from that snapshot.
     */
    override fun onItemClick(position: Int) {
        val content = etContent?.text.toString().trim()
        optionAdapter?.selectOption(position)
        val optionItem = optionAdapter?.getItemAt(position) as? OptionItem
        optionItem?.let {
            AppLog.logWithTag("optionTag", "isChecked:" + it.isChecked)
            if (!it.isChecked) {
                FormViewHelper.setEditTextEnabled(etContent1, true)
                FormViewHelper.setEditTextEnabled(etContent2, true)
                etContent1?.setText("")
                etContent2?.setText("")
            } else {
                FormViewHelper.setEditTextEnabled(etContent1, false)
                FormViewHelper.setEditTextEnabled(etContent2, false)
                val optionStr = it.optionStr
                etContent1?.setText(optionStr)
                etContent2?.setText(optionStr)
            }
            val newContent = etContent1?.text.toString().trim()
            if (content != newContent) {
                sendShowHideRequest()
            }
        }
    }

    /**
     * Only the year-month and hour-minute modes have their own labels; the default mode uses the
     * base label.
     */
    override fun getTypeName(): String? {
        return when (type) {
            TYPE_YEAR_MONTH -> {
                context.getString(R.string.year_month)
            }

            TYPE_HOUR_MINUTE -> {
                context.getString(R.string.hour_min)
            }

            else -> {
                super.getTypeName()
            }
        }
    }

    /**
     * Builds the stored pair. contentStr is the raw or computed value, and inputKeyStr is the text
     * setValue later parses back, so the formats here and in setValue/setEdData must stay in step.
     */
    override fun getValue(): ColumnValue {
        // 获取输入框的值
        var value1 = if (etContent1 == null) "" else etContent1?.text.toString().trim()
        var value2 = if (etContent2 == null) "" else etContent2?.text.toString().trim()
        // 单位，仅默认类型使用列模板中的单位
        var unit = ""

        if (value1.isEmpty() && value2.isEmpty()) {
            // 如果两个输入框都为空，返回空值
            contentStr = ""
            inputKeyStr = contentStr
        } else if (isValidNumber(value1) && isValidNumber(value2)) {
            // 如果两个输入框都是选项值，以第一个输入框中的值为准
            contentStr = value1
            inputKeyStr = value1
        } else {
            // Only the default mode sends the column's unit; the other modes build their units
            // into inputKeyStr.
            if (type == TYPE_DEFAULT) {//默认
                //直接拼接
                inputKeyStr = if (value1.isNotEmpty() && value2.isEmpty()) {
                    value1
                } else if (value1.isEmpty() && value2.isNotEmpty()) {
                    value2
                } else if (value1.isEmpty() && value2.isEmpty()) {
                    ""
                } else {
                    joinValues(value1, value2)
                }
                contentStr = "$value1,$value2"
                //默认类型使用列模板中配置的单位
                unit = getUnit() ?: ""
            } else if (type == TYPE_HOUR_MINUTE) {
                // 未填写的输入框默认填0
                if (value1.isEmpty()) {
                    // Empty parts become "0" before toInt, so "1" and "" gives 60 total minutes.
                    // The key is built from the number strings with the hour and minute strings
                    // after them, for example "1", hour text, "0", minute text.
                    value1 = "0"
                }
                if (value2.isEmpty()) {
                    value2 = "0"
                }
                // 计算总分钟数
                val totalMinutes = value1.toInt() * 60 + value2.toInt()
                contentStr = totalMinutes.toString()
                val hour = context.getString(R.string.hour)
                val minute = context.getString(R.string.minute)
                inputKeyStr = "$value1$hour$value2$minute"
            } else if (type == TYPE_YEAR_MONTH) {
                // 未填写的输入框默认填0
                if (value1.isEmpty()) {
                    // For example, "2" and "3" give contentStr "27" months, and the key becomes
                    // "2", the year text, "3", the month text.
                    value1 = "0"
                }
                if (value2.isEmpty()) {
                    value2 = "0"
                }
                // 计算总月数
                val totalMonths = value1.toInt() * 12 + value2.toInt()
                contentStr = totalMonths.toString()
                val year = context.getString(R.string.year)
                val month = context.getString(R.string.month)
                inputKeyStr = "$value1$year$value2$month"
            }
        }
        // If the computed content equals the "select" string, both content and key are cleared so
        // it is stored as empty.
        if (contentStr == context.getString(R.string.select)) {
            contentStr = ""
            inputKeyStr = contentStr
        }
        AppLog.logWithTag("tableDataTag", "inputKeyStr:$inputKeyStr,contentStr:$contentStr")
        val columnValue = ColumnValue(
            viewColumn?.fieldId,
            viewColumn?.fieldName,
            viewColumn?.enName,
            viewColumn?.columnName,
            viewColumn?.isRequired ?: 0,
            viewColumn?.fieldInputType ?: 0,

            contentStr,
            inputKeyStr,
            unit,
            ArrayList()
        )
        return columnValue
    }

    /**
     * The throttled pull-icon click flips listVisible and the list's visibility together.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_pull) {
            if (listVisible) {
                listVisible = false
                recyclerView?.visibility = View.VISIBLE
            } else {
                listVisible = true
                recyclerView?.visibility = View.GONE
            }
        }
    }

    /**
     * An empty or null content unchecks every chip, so no option stays selected for a cleared
     * field.
     */
    override fun setContent(content: String?) {
        super.setContent(content)
        if (content.isNullOrEmpty()) {
            optionAdapter?.clearChecked()
        }
    }


    /**
     * The super call must come first: it supplies the viewColumn that showOptions and
     * setupKeyboard read.
     */
    override fun setData(viewColumn: ViewColumn) {
        super.setData(viewColumn)
        showOptions()
        setupKeyboard()
    }

    fun setType(type: Int) {
        this.type = type
    }

    /**
     * The year-month and hour-minute modes rebuild the inputs from inputKey. The default mode uses
     * inputValue, which for this view's own getValue output has the "v1,v2" form split by
     * setEdData.
     */
    override fun setValue(columnValue: ColumnValue) {
        val keyValue = columnValue.inputKey
        val resultValue = columnValue.inputValue
        AppLog.logWithTag("valueBugTag", "inputKey:$keyValue,inputValue:$resultValue")
        if (type == TYPE_YEAR_MONTH) {//年月
            if (!keyValue.isNullOrEmpty()) {
                // 将年的单位替换为 '-'，去掉月的单位
                val year = context.getString(R.string.year)
                val month = context.getString(R.string.month)
                setEdData(removeUnits(keyValue, year, month))
            }
        } else if (type == TYPE_HOUR_MINUTE) {//时分
            if (!keyValue.isNullOrEmpty()) {
                // 将时的单位替换为 '-'，去掉分的单位
                val hour = context.getString(R.string.hour)
                val minute = context.getString(R.string.minute)
                setEdData(removeUnits(keyValue, hour, minute))
            }
        } else { //默认处理
            if (!resultValue.isNullOrEmpty()) {
                setEdData(resultValue)
            }
        }
        // Every chip whose text equals the stored key is marked checked. This loop never unchecks
        // chips, and the list is shown only when at least one chip was marked.
        var notifyAdapter = false
        optionAdapter?.data?.let {
            for (item in it) {
                val optionStr = item.optionStr
                if (!optionStr.isNullOrEmpty()) {
                    if (keyValue == optionStr) {
                        notifyAdapter = true
                        item.isChecked = true
                    }
                }
            }
        }
        if (notifyAdapter) {
            optionAdapter?.setData(optionAdapter?.data ?: ArrayList())
            recyclerView?.visibility = VISIBLE
        }
    }

    fun setHints(str1: String, str2: String) {
        etContent1?.hint = str1
        etContent2?.hint = str2
    }

    /**
     * Passing 0 gives decimal number input and any other value gives plain text. This replaces
     * only inputType and leaves any key listener from setupKeyboard in place.
     */
    fun setInputTypes(et1: Int, et2: Int) {
        etContent1?.inputType =
            if (et1 == 0) InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL else InputType.TYPE_CLASS_TEXT
        etContent2?.inputType =
            if (et2 == 0) InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL else InputType.TYPE_CLASS_TEXT
    }

    /**
     * The first text goes to the reference label that joinValues puts between the two default-mode
     * values, and the second goes to the unit label.
     */
    fun setUnits(tvContent1: String, tvContent2: String) {
        tvReference?.text = tvContent1
        tvUnit?.text = tvContent2
        tvReference?.visibility = VISIBLE
        tvUnit?.visibility = VISIBLE
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * A stored null is treated as a miss, so an id that is not found is looked up again on every
     * call.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Values used for `type`. TYPE_DEFAULT is also its initial value.
     */
    companion object {
        // 定义类型常量
        const val TYPE_DEFAULT: Int = 1 // 默认类型
        const val TYPE_YEAR_MONTH: Int = 2 // 年月类型
        const val TYPE_HOUR_MINUTE: Int = 3 // 时分类型
    }
}
