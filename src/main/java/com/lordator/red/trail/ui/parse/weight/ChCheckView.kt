/*
 * Renders a multi-select check item: the chosen options show as comma-joined labels in tvContent,
 * and an option with isOther == 1 opens a free-text row whose text is carried after a "#".
 * setValue and setContent load stored data into selectData, onSelectionChanged rebuilds the
 * display after a pick, and getValue turns selectData back into a BasicColumnValue of comma-joined
 * values and labels. Each load or pick also shows or hides the views in llChildContent whose
 * column fieldKey equals a selected option's selectValue. bindViews fills the view fields, which
 * start null; until then every view write is skipped by the null checks.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lordator.anesthesia.R.id.ll_item
import com.lordator.anesthesia.R.id.tv_content
import com.lordator.anesthesia.R.id.tv_title
import com.lordator.red.trail.R
import com.lordator.red.trail.R.id.et_other_content
import com.lordator.red.trail.R.id.iv_remark
import com.lordator.red.trail.R.id.ll_et_content
import com.lordator.red.trail.R.id.tv_other_title
import com.lordator.red.trail.R.id.tv_warn_tv
import com.lordator.red.trail.R.id.tv_warning
import com.lordator.red.trail.ui.parse.base.BaseCheckView
import com.lordator.red.trail.ui.parse.base.BaseView

import app.common.AppLog

import app.callback2.lastClickTime

import app.common2.BasicColumnValue
import app.common2.ColumnValue
import app.common2.InputTableRow
import app.common2.SelectOption
import app.common2.ViewColumn

import app.forms.DialogHelper
import app.forms.SearchHistory

/**
 * 多选检查项视图
 */
@SuppressLint("ViewConstructor")
class ChCheckView(context: Context, isShowAdd: Boolean) : BaseCheckView(context, isShowAdd) {
    /**
     * Title of the free-text row; setOther writes the other option's label into it.
     */
    private var otherTitleView: TextView? = null
    /**
     * Free-text input for the other option; its trimmed text is what getOther returns and what
     * follows "#" in getValue.
     */
    private var otherEditText: EditText? = null

    /**
     * Matches by display label (selectData), not by selectValue; options with a null or empty
     * label never match, and the first match in option order wins.
     */
    private fun findOptionByLabel(str: String?): SelectOption? {
        val options = viewColumn?.options
        if (options != null) {
            for (option in options) {
                val label = option.selectData
                if (!label.isNullOrEmpty() && option.selectData == str) {
                    return option
                }
            }
        }
        return null
    }

    /**
     * Shows or hides the child views bound to one option: a child qualifies only if its tag's
     * ViewColumn is in childColumns and its fieldKey equals the option's selectValue. Every child
     * of llChildContent must carry a ViewColumn tag, since the cast is unchecked.
     */
    private fun setOptionVisible(option: SelectOption, value: Boolean) {
        val viewColumn = viewColumn
        if (viewColumn != null) {
            val list = viewColumn.childColumns
            // With no child columns there is nothing an option could reveal.
            if (list == null || list.isEmpty()) {
                return
            }
            val optionValue = option.selectValue
            val logText = "selectValue:$optionValue"
            val llChildContent = llChildContent
            if (llChildContent != null) {
                val childCount = llChildContent.childCount
                for (i in 0 until childCount) {
                    val childAt = llChildContent.getChildAt(i)
                    val column = childAt.tag as ViewColumn
                    val childAt1 = llChildContent.getChildAt(i)
                    if (!list.contains(column)) {
                        continue
                    }
                    val fieldKey = column.fieldKey
                    if (fieldKey.isNullOrEmpty() || fieldKey != optionValue) {
                        continue
                    }
                    // Visibility 0 is VISIBLE, so views already in the wanted state are left alone
                    // and setRadioClick is not re-run for them.
                    if (value != (childAt1.visibility == 0)) {
                        if (value) {
                            childAt1.visibility = 0
                        } else {
                            // Before hiding, a BaseView child is cleared so no stale answer stays
                            // on a hidden field; hierarchical check boxes additionally get
                            // checkAllItems.
                            if (childAt1 is BaseView) {
                                childAt1.setContent("")
                                when (childAt1) {
                                    is ChHierarchicalCheckBox -> {
                                        childAt1.checkAllItems()
                                    }
                                }
                            }
                            childAt1.visibility = GONE
                        }
                        setRadioClick(childAt1)
                    }
                }
            }
        }
    }

    /**
     * Syncs every option's child views with the current selectData: selected options show theirs
     * and the rest are hidden. With no options at all, hideChildViews clears the whole group.
     */
    private fun refreshOptionVisibility() {
        val list = viewColumn?.options
        if (list == null || list.isEmpty()) {
            hideChildViews(this)
            return
        }
        for (option in list) {
            setOptionVisible(option, containsOption(option, selectData))
        }
    }

    /**
     * Called from onSelectionChanged per selected option. An option with isOther == 1 sets
     * isOtherStr, puts "select" plus the option label as the input hint, writes the label via
     * setOther and opens the input row; any other option clears the flag and closes the row.
     */
    private fun updateOtherInput(option: SelectOption) {
        if (option.isOther == 1) {
            isOtherStr = true
            otherEditText?.hint = context.getString(R.string.select) + option.selectData
            setOther(option.selectData)
            setSelectable(true)
        } else {
            isOtherStr = false
            setSelectable(false)
        }
    }

    /**
     * Only ChRadioButton children are handled: the group name is recorded in SearchHistory, and
     * each option whose label equals the button's current text is passed to onPositionSelected
     * with its index, re-applying the shown choice.
     */
    private fun setRadioClick(childAt: View?) {
        when (childAt) {
            is ChRadioButton -> {
                val button = childAt
                val viewColumnData = button.viewColumnData
                if (viewColumnData != null) {
                    val groupName = viewColumnData.groupName
                    if (!groupName.isNullOrEmpty()) {
                        SearchHistory.addItem(groupName)
                    }
                    val list = viewColumnData.options
                    if (list != null) {
                        val size = list.size
                        for (i in 0 until size) {
                            if (list[i].selectData == button.getContentText()) {
                                button.onPositionSelected(i)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initViews() {
        // The free-text row starts hidden; setSelectable opens it once an other option is chosen
        // or loaded.
        llEtContent?.visibility = GONE
    }

    /**
     * Each lookup is cast without a check, so the inflated layout must contain every one of these
     * ids.
     */
    override fun bindViews(view: View) {
        tvContent = view.findViewById<View>(tv_content) as TextView
        llEtContent = view.findViewById<View>(ll_et_content) as LinearLayout
        otherTitleView = view.findViewById<View>(tv_other_title) as TextView
        tvTitle = view.findViewById<View>(tv_title) as TextView
        llItem = view.findViewById<View>(ll_item) as LinearLayout
        otherEditText = view.findViewById<View>(et_other_content) as EditText
        tvWarnValue = view.findViewById<View>(tv_warning) as TextView
        tvWarnValueFont = view.findViewById<View>(tv_warn_tv) as TextView
        ivRemark = view.findViewById<View>(iv_remark) as ImageView
        llChildContent = view.findViewById(R.id.ll_child_content)
    }

    /**
     * Adds the remark dialog on top of the base click listeners.
     */
    override fun initClickListener() {
        super.initClickListener()
        val ivRemark = ivRemark
        if (ivRemark != null) {
            ivRemark.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // 防止短时间内重复点击
                    if (currentTimeMillis - ivRemark.lastClickTime > 300L || ivRemark is Checkable) {
                        ivRemark.lastClickTime = currentTimeMillis
                        DialogHelper.getInstance().showAlert(context, titleStr, strRemark)
                    }
                }
            })
        }
    }

    /**
     * Fills titleStr into the R.string.format_allow_multy pattern; toString() returns the plain
     * text, so callers get a String without the span.
     */
    override fun getCheckTitleStr(): String {
        val string = context.getString(R.string.format_allow_multy)
        val formatted = String.format(string, titleStr)
        val builder = SpannableStringBuilder(formatted)
        val spanTextColor = ForegroundColorSpan(Color.parseColor("#AAAAAA"))
        builder.setSpan(spanTextColor, titleStr?.length ?: 1, titleStr?.length ?: 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val result = builder.toString()
        return result
    }

    /**
     * Returns the trimmed shown text, or "" before bindViews.
     */
    override fun getContentText(): String {
        return if (tvContent == null) "" else tvContent?.text.toString().trim()
    }

    override fun getOther(): String {
        return if (otherEditText == null) "" else otherEditText?.text.toString().trim()
    }

    /**
     * Serializes selectData: ordinary options add "value," to selectValue and "label," to
     * inputKey, while NA, ND, UK or UC replace both strings with that code. E.g. options (1, "A")
     * and (2, "B") with other text "x" give "1,2,", the comma passed through stripPattern, then
     * "#x" appended, for "1,2#x" and "A,B#x".
     */
    override fun getValue(): ColumnValue {
        var unit = ""
        var selectValue = ""
        var inputKey = selectValue
        for (option in selectData) {
            val value = option.selectValue
            // Options without a selectValue add nothing to either string.
            if (value == null || value.isEmpty()) {
                continue
            }
            if (value != "NA" && value != "ND" && value != "UK" && value != "UC") {
                selectValue = "$selectValue$value,"
                inputKey = inputKey + option.selectData + ","
            } else {
                // NA/ND/UK/UC 等特殊值单独作为取值
                selectValue = value
                inputKey = selectValue
            }
        }
        // The trailing-comma strip and the "#" suffix apply only to a list of ordinary values,
        // never to an empty result or a lone special code.
        if (selectValue.isNotEmpty() && selectValue != "NA" && selectValue != "ND" && selectValue != "UK" && selectValue != "UC") {
            val trimmedValue = stripPattern(selectValue, ",")
            // An empty or null result from stripPattern leaves the unstripped string in use.
            if (!trimmedValue.isNullOrEmpty()) {
                selectValue = trimmedValue
            }
            val trimmedKey = stripPattern(inputKey, ",")
            if (!trimmedKey.isNullOrEmpty()) {
                inputKey = trimmedKey
            }
            if (isOtherStr) {
                selectValue = "$selectValue#${getOther()}"
                inputKey = "$inputKey#${getOther()}"
            }
        }
        AppLog.logWithTag("tableCheckTag", "inputKey:$inputKey,selectValue:$selectValue")
        val fieldName = viewColumn?.fieldName
        val fieldId = viewColumn?.fieldId
        val enName = viewColumn?.enName
        val columnName = viewColumn?.columnName
        val isRequired = viewColumn?.isRequired ?: 0
        val fieldInputType = viewColumn?.fieldInputType ?: 0
        val unitOptions = viewColumn?.unitOptions
        // Only the first unit option is used; with none the unit stays "".
        if (unitOptions != null && unitOptions.isNotEmpty()) {
            unit = unitOptions[0].unitName.toString()
        }
        val list: List<InputTableRow> = ArrayList()
        val columnValue = BasicColumnValue(fieldId, fieldName, enName, columnName, isRequired, fieldInputType, selectValue
, inputKey, unit, list)
        // Child values are attached separately from getValueColumn; the row list passed in is
        // always empty.
        columnValue.columnValueList = getValueColumn()
        return columnValue
    }

    /**
     * Takes comma-separated display labels. selectData and the other text are reset first, then
     * each label that matches an option is selected and its child views shown; labels with no
     * match are dropped.
     */
    override fun setContent(content: String?) {
        var content = content
        selectData.clear()
        otherEditText?.setText("")
        if (content.isNullOrEmpty()) {
            // An empty content means nothing is selected, so all child views are hidden.
            hideChildViews(this)
        } else {
            if (content.contains(",")) {
                val list = content.split(",")
                for (item in list) {
                    val option = findOptionByLabel(item)
                    if (option != null) {
                        selectData.add(option)
                        setOptionVisible(option, true)
                    }
                }
            } else {
                val option = findOptionByLabel(content)
                if (option != null) {
                    selectData.add(option)
                    setOptionVisible(option, true)
                }
            }
        }
        val tvContent = tvContent
        if (tvContent != null) {
            // With no match the placeholder "select" is shown in black_99; otherwise the raw
            // content string is shown as given in black_33.
            if (selectData.isEmpty() || content.isNullOrEmpty()) {
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.black_99))
                content = context.getString(R.string.select)
            } else {
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.black_33))
            }
            tvContent.text = content
        }
    }

    /**
     * Puts the other option's label in both the content and the free-text title.
     */
    override fun setOther(text: String?) {
        tvContent?.text = text
        otherTitleView?.text = text
    }

    /**
     * Loads a stored value. inputKey holds labels and inputValue holds selectValues, each possibly
     * ending in "#" plus free text, as getValue writes them.
     */
    override fun setValue(columnValue: ColumnValue) {
        var inputKey: String? = normalizeFieldIds(columnValue.inputKey)
        var inputValue: String? = normalizeFieldIds(columnValue.inputValue)
        AppLog.logWithTag("checkTag", "inputKey:$inputKey,inputValue:$inputValue")
        // “#” 之后为其他项的输入内容
        if (!inputKey.isNullOrEmpty() && inputKey.contains("#")) {
            isOtherStr = true
            val split = inputKey.split(",")
            for (item in split) {
                if (item.contains("#")) {
                    val index = item.indexOf("#")
                    val otherText = item.substring(0, index)
                    setOther(otherText)
                    setSelectable(true)
                    otherEditText?.setText(item.substring(item.indexOf("#") + 1, item.length))
                }
            }
            // The comma appended lets the search for the comma after "#" succeed on the last item:
            // "A,B#note," loses "#note" to give "A,B,", then the last comma is cut, leaving "A,B".
            val keyWithComma = inputKey + ","
            val start = keyWithComma.indexOf("#")
            val end = keyWithComma.indexOf(",", keyWithComma.indexOf("#"))
            val otherPart = keyWithComma.substring(start, end)
            val withoutOther = keyWithComma.replace(otherPart, "")
            val lastComma = withoutOther.lastIndexOf(",")
            inputKey = withoutOther.substring(0, lastComma)
            tvContent?.text = inputKey
        } else {
            tvContent?.text = inputKey
        }
        // Only the selectValues before "#" are used to find options, e.g. "1,2#note" becomes
        // "1,2".
        if (!inputValue.isNullOrEmpty() && inputValue.contains("#")) {
            val index = inputValue.indexOf("#")
            inputValue = inputValue.substring(0, index)
        }
        selectData.clear()
        val rawInputKey = columnValue.inputKey
        AppLog.logWithTag("checkValueTag", "inputKeyStr:$rawInputKey,valueStr:$inputValue")
        // Rebuilds selectData from the stored values and collects the matching labels; options are
        // visited in viewColumn order, so labels follow option order rather than the stored order.
        val label: String? = run {
            var result: String? = null
            if (!inputValue.isNullOrEmpty()) {
                if (inputValue.contains(",")) {
                    val values = inputValue.split(",")
                    val options = viewColumn?.options
                    var labels = ""
                    if (options != null) {
                        for (option in options) {
                            for (splitId in values) {
                                AppLog.logWithTag("checkValueTag", "splitId:$splitId")
                                if (option.selectValue == splitId) {
                                    val optionLabel = option.selectData
                                    if (!optionLabel.isNullOrEmpty()) {
                                        labels = "$labels${option.selectData},"
                                    }
                                    selectData.add(option)
                                }
                            }
                        }
                    }
                    result = stripPattern(labels, ",")
                } else {
                    val options = viewColumn?.options
                    if (options != null) {
                        val option = options.firstOrNull { it.selectValue == inputValue }
                        if (option != null) {
                            selectData.add(option)
                            result = option.selectData
                        }
                    }
                }
            }
            return@run result
        }
        // When no labels were stored, the labels recovered from the values are applied through
        // setContent, which rebuilds selectData from them.
        if (rawInputKey.isNullOrEmpty() && !label.isNullOrEmpty()) {
            setContent(label)
        }
        // Set to black_33 here whatever setContent chose.
        tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
        if (inputKey.isNullOrEmpty()) {
            hideChildViews(this)
            return
        }
        // Child views are shown by matching the labels of inputKey, with the "#" part already
        // removed.
        if (inputKey.contains(",")) {
            val split = inputKey.split(",")
            for (item in split) {
                val option = findOptionByLabel(item)
                if (option != null) {
                    setOptionVisible(option, true)
                }
            }
        } else {
            val option = findOptionByLabel(inputKey)
            if (option != null) {
                setOptionVisible(option, true)
            }
        }
    }

    /**
     * Rebuilds the display after the user changes selectData. Other options add a "#" before their
     * comma in both strings, e.g. "A,Other#,", and updateOtherInput runs only until one other
     * option is found, so the flag and row stay set once found.
     */
    override fun onSelectionChanged() {
        isOtherStr = false
        var content = ""
        var labels = ""
        var values = ""
        val iterator = selectData.iterator()
        while (iterator.hasNext()) {
            val option = iterator.next()
            if (option.isOther == 1) {
                values = values + option.selectValue + "#,"
                labels = labels + option.selectData + "#,"
            } else {
                values = values + option.selectValue + ','
                labels = labels + option.selectData + ','
            }
            // Stops a later ordinary option from clearing isOtherStr and closing the row set by an
            // earlier other option.
            if (!isOtherStr) {
                updateOtherInput(option)
            }
        }
        if (!isOtherStr) {
            setSelectable(false)
        }
        var hasOther = 1
        if (labels.isNotEmpty()) {
            // Cuts from the first "#" to the next comma: "A,Other#," becomes "A,Other,", then
            // "A,Other" after the last comma is cut.
            if (labels.contains("#")) {
                val start = labels.indexOf("#")
                val end = labels.indexOf(",", labels.indexOf("#"))
                val otherPart = labels.substring(start, end)
                val withoutOther = labels.replace(otherPart, "")
                val lastComma = withoutOther.lastIndexOf(",")
                content = withoutOther.substring(0, lastComma)
            } else {
                hasOther = 0
            }
            val lastValueComma = values.lastIndexOf(",")
            values.substring(0, lastValueComma)
            // Shows the labels without the last comma; when an other option was present this text,
            // which still has its "#", is replaced by the cleaned content just below, overwriting
            // the label that setOther wrote.
            if (tvContent != null) {
                val lastLabelComma = labels.lastIndexOf(",")
                val text = labels.substring(0, lastLabelComma)
                tvContent!!.text = text
            }
            if (hasOther != 0) {
                tvContent?.text = content
            }
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
        } else {
            tvContent?.setText(context.getString(R.string.select))
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_99))
        }
        // Child visibility must be refreshed before values are recalculated and the show/hide
        // request is sent, so both see the updated children.
        refreshOptionVisibility()
        calculateValues()
        sendShowHideRequest()
    }

    /**
     * Opens or closes the free-text row for the other option.
     */
    override fun setSelectable(flag: Boolean) {
        if (flag) {
            llEtContent?.visibility =  VISIBLE
        } else {
            llEtContent?.visibility =  GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.view_layout_check
    }

    override fun getTypeName(): String {
        return ""
    }

    /**
     * Always false for this view.
     */
    override fun isCancelable(): Boolean {
        return false
    }
}
