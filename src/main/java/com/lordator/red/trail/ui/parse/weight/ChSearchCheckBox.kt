package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.common2.BasicColumnValue
import app.common2.ColumnValue
import app.common2.SelectOption
import app.common2.ViewColumn
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseCheckView
import com.lordator.red.trail.ui.parse.base.BaseView
import app.forms.DialogHelper
import app.callback2.throttleClick
import app.listener.ParseDataCallback
import app.common.AppLog

/**
 * Child views under llChildContent must carry their ViewColumn as tag, because setChildHideShow
 * casts each tag without checking.
 */
@SuppressLint("ViewConstructor")
class ChSearchCheckBox(context: Context, isShowAdd: Boolean) :
    BaseCheckView(context, isShowAdd), View.OnClickListener {

    // Extra options appended after the loaded drop-down options
    private val extraOptions = mutableListOf<SelectOption>()

    private var editOther: EditText? = null
    private var tvOtherTitle: TextView? = null
    /**
     * Rebuilds the selection from the options whose label appears in the displayed text.
     */
    private fun filterOptions() {
        // This runs after options load, possibly after setContent, so text shown earlier is
        // re-selected. The text is split on commas, so "A,B" selects the options labelled "A" and
        // "B".
        val searchText = tvContent?.text?.toString()?.trim()
        val optionList = viewColumn?.optionList

        selectData.clear()
        optionList?.forEach { option ->
            if (!searchText.isNullOrEmpty() && searchText.split(",").any { it == option.selectData }) {
                selectData.add(option)
            }
        }
    }

    /**
     * Manages the visibility of child fields based on the selected option.
     * Certain options may trigger the display of additional questions.
     */
    private fun setChildHideShow(selectOption: SelectOption) {
        // Retrieve the list of child columns (dependent questions)
        val relationColumns = viewColumn?.childColumns
        // Without child columns there is nothing to show or hide.
        if (relationColumns.isNullOrEmpty()) return

        // The value of the selected option determines which children to show
        val selectValue = selectOption.selectValue
        AppLog.logWithTag("checkBoxBugTag", "selectValue:$selectValue")

        // Iterate through all child views and show/hide them
        llChildContent?.let { container ->
            for (i in 0 until container.childCount) {
                // A child without a ViewColumn tag throws here.
                val columnTag = container.getChildAt(i).tag as ViewColumn
                val view = container.getChildAt(i)

                // Check if this child view is in the relation list
                if (relationColumns.contains(columnTag)) {
                    // Only children whose parentValue equals a selected option's value are made
                    // visible. Children with other parentValues are reset and hidden.
                    val parentValue = columnTag.parentValue
                    // If the child explicitly depends on the current selection
                    if (!parentValue.isNullOrEmpty() && !selectValue.isNullOrEmpty()) {
                        if (selectData.any { it.selectValue == parentValue }) {
                            view.visibility = VISIBLE
                        } else {
                            // Reset content of hidden fields to avoid carrying over old data
                            if (view is BaseView) {
                                view.setContent("")
                                if (view is ChHierarchicalCheckBox) {
                                    view.checkAllItems()
                                }
                            }
                            view.visibility = GONE
                        }
                    }
                }
            }
        }
    }



    /**
     * Replaces the column's options with the loaded ones plus the extra options.
     */
    private fun applyOptions(options: List<SelectOption>) {
        // When the column has no list yet, a new one is built and assigned back below.
        val optionList = viewColumn?.optionList ?: mutableListOf()
        optionList.clear()

        if (options.isNotEmpty()) {
            optionList.addAll(options)
        }

        // Keep the extra options
        if (extraOptions.isNotEmpty()) {
            optionList.addAll(extraOptions)
        }

        viewColumn?.optionList = optionList
        // Re-selects options from the displayed text now that options exist.
        filterOptions()
    }

    /**
     * Helper to look up a SelectOption object by its display text (Label).
     */
    private fun findOptionByLabel(label: String?): SelectOption? {
        // The first option whose label matches wins, and an empty or null label never matches.
        return viewColumn?.optionList?.find { !it.selectData.isNullOrEmpty() && it.selectData == label }
    }


    /**
     * Requests the drop-down options for this column.
     */
    private fun loadDropDownData() {
        AppLog.logWithTag("optionTag", "loadDropData")
        parseDataListener?.loadColumns(viewColumn?.columnName, object : ParseDataCallback {
            override fun onError(str: String) {
                AppLog.logWithTag("optionTag", "str:$str")
            }

            override fun onSuccess(optionList: List<SelectOption>) {

                AppLog.logWithTag("optionTag", "getDropDownData:${optionList.isEmpty()}")
                applyOptions(optionList)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_remark -> {
                DialogHelper.getInstance().showAlert(context, titleStr, contentStr)
            }
        }
    }

    override fun getTypeName(): String
        = ""
    override fun initViews() {
        llEtContent?.visibility = GONE
    }

    override fun bindViews(view: View) {
        // The content, title and item views come from the anesthesia module's ids, and the rest
        // from this app's ids.
        tvContent = view.findViewById(com.lordator.anesthesia.R.id.tv_content)
        llEtContent = view.findViewById(R.id.ll_et_content)
        tvOtherTitle = view.findViewById(R.id.tv_other_title)
        tvTitle = view.findViewById(com.lordator.anesthesia.R.id.tv_title)
        llItem = view.findViewById(com.lordator.anesthesia.R.id.ll_item)
        editOther = view.findViewById(R.id.et_other_content)
        tvWarnValue = view.findViewById(R.id.tv_warning)
        tvWarnValueFont = view.findViewById(R.id.tv_warn_tv)
        ivRemark = view.findViewById(R.id.iv_remark)
        llChildContent = view.findViewById(R.id.ll_child_content)
    }

    override fun isSelectAllEnabled(): Boolean {
        return true
    }
    /**
     * Fetches the raw text content displayed in the view.
     */
    override fun getContentText(): String {
        return tvContent?.text?.toString()?.trim() ?: ""
    }

    /**
     * Fetches the custom text entered in the "Other" field.
     */
    override fun getOther(): String {
        return editOther?.text?.toString()?.trim() ?: ""
    }

    /**
     * Constructs the ColumnValue object for the Search Checkbox.
     * A special value (NA, ND, UK, UC) replaces what was collected before it.
     */
    override fun getValue(): ColumnValue
        {
            // result holds option values and inputKey holds option labels, in the same order.
            var result = ""
            var inputKey = ""

            // Iterate over selected options
            for (item in selectData) {
                val optionSS = item.selectValue
                if (optionSS.isNullOrEmpty()) {
                    continue
                }
                AppLog.logWithTag("checkTag", "SelectData:" + item.selectData)
                // Special values (NA, ND, UK, UC) replace the collected values
                if (optionSS.equals("NA") || optionSS.equals("ND") || optionSS.equals("UK") || optionSS.equals("UC")) {
                    result = optionSS
                    inputKey = optionSS
                    break
                }
                // Each normal value is added with a trailing comma. For example, "1" and "2" with
                // labels "A" and "B" give "1,2," and "A,B,".
                if (!optionSS.isNullOrEmpty()) {
                    result += (optionSS + ",")
                    inputKey += (item.selectData + ",")
                }
            }
            AppLog.logWithTag("checkTag", "selectValue:"+result+",inputKey:"+inputKey)

            // Append 'Other' text if applicable
            if (result.isNotEmpty()) {
                // A bare special value gets no comma handling and no "Other" suffix.
                if (!result.equals("NA") && !result.equals("ND")&& !result.equals("UK")&& !result.equals("UC")) {
                    // The stripped string is kept only when it is non-empty, so result stays
                    // non-null.
                    val tempResult = stripPattern(result, ",")
                    if (!tempResult.isNullOrEmpty()) {
                        result = tempResult // avoid assigning null to non-null
                    }
                    val tempInputKey = stripPattern(inputKey, ",")
                    if(!tempInputKey.isNullOrEmpty()){
                        inputKey= tempInputKey
                    }
                    // The "Other" text follows a "#". For example, "1,2" with other text "x"
                    // becomes "1,2#x", and the label key gets the same suffix.
                    if (isOtherStr) {
                        result+= ("#" + getOther())
                        inputKey+= ("#" + getOther())
                    }
                }
            }
            AppLog.logWithTag("checkTag", "selectValue:"+result+",inputKey:"+inputKey)
            return BasicColumnValue(
                viewColumn?.fieldId,
                viewColumn?.fieldName,
                viewColumn?.enName,viewColumn?.columnName,
                viewColumn?.isRequired ?: 0,
                viewColumn?.fieldInputType ?: 0,

                result,
                inputKey,
                viewColumn?.unitOptions?.let {
                    // Only the first unit option is sent, or "" when there is none.
                    if (it.isNotEmpty()) {
                        it[0].unitName.toString()
                    } else {
                        ""
                    }
                } ?: "",
                ArrayList()
            ).apply {
                // Attached after construction, because the constructor receives an empty list.
                setColumnValueList(getValueColumn())
            }
        }

    override fun getLayoutId(): Int
        = R.layout.view_layout_radio_button

    override fun initClickListener() {
        super.initClickListener()
        ivRemark?.throttleClick(listener = this)
    }

    /**
     * Updates the content text and triggers child visibility logic.
     */
    override fun setContent(content: String?) {
        AppLog.logTaggedError("LXL2", "setContent: $content")
        // The selection is always rebuilt from the given text, so earlier selections never survive
        // a call.
        selectData.clear()

        if (content.isNullOrEmpty()) {
            // Empty content shows the grey placeholder and hides the children.
            tvContent?.text = context.getString(R.string.select)
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_99))
            hideChildViews(this)
        } else {
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
            tvContent?.text = content

            // Labels are split on commas, so a label that itself contains a comma cannot be
            // matched.
            if (content.contains(",")) {
                val options = content.split(",")
                options.forEach { optionLabel ->
                    val option = findOptionByLabel(optionLabel)
                    if (option != null) {
                        selectData.add(option)
                        setChildHideShow(option)
                    }
                }
            } else {
                // Single Selection
                val option = findOptionByLabel(content)
                if (option != null) {
                    selectData.add(option)
                    setChildHideShow(option)
                }
            }
        }
    }

    override fun setData(viewColumn: ViewColumn) {
        super.setData(viewColumn)
        // Options are requested after super.setData so that viewColumn and columnName are already
        // set.
        loadDropDownData()
    }

    override fun setOther(text: String?) {
        AppLog.logWithTag("optionTag", "text:$text")
        // Shows the "Other" input and puts the text in the content view without changing
        // selectData.
        setSelectable(true)
        tvContent?.text = text
        tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
    }

    /**
     * Loads saved data back into the view.
     */
    override fun setValue(columnValue: ColumnValue) {
        // Pre-process the stored key and value
        var inputKey = normalizeFieldIds(columnValue.inputKey)
        val inputValue = normalizeFieldIds(columnValue.inputValue)

        AppLog.logWithTag(
            "checkTag",
            "inputKey:$inputKey,inputValue:$inputValue,option:" + (viewColumn?.optionList.isNullOrEmpty())
        )

        // Handle "Other" String parsing (formatting "Option#Custom Text")
        if (!inputKey.isNullOrEmpty() && inputKey.contains("#")) {
            // The key "A,B#text" splits into "A" and "B#text". This gives option "B" and custom
            // text "text".
            isOtherStr = true
            val keyArray = inputKey.split(",")

            // Extract custom text
            keyArray.forEach {
                if (it.contains("#")) {
                    val option = it.substring(0, it.indexOf("#"))
                    setOther(option)
                    val customText = it.substring(it.indexOf("#") + 1, it.length)
                    setSelectable(true)
                    editOther?.setText(customText)
                }
            }

            // Remove the custom text part from the key array string to set standard content
            var arrStr = "$inputKey,"
            val index = arrStr.indexOf("#")
            val index2 = arrStr.indexOf(",", arrStr.indexOf("#"))
            val substring = arrStr.substring(index, index2)
            arrStr = arrStr.replace(substring, "")
            val lastIndex = arrStr.lastIndexOf(",")
            inputKey = arrStr.substring(0, lastIndex)
            setContent(inputKey)
        } else {
            setContent(inputKey)
        }

        // Reconstruct selectData list
        selectData.clear()

        val inputKeyStr = columnValue.inputKey
        val inputValueStr = columnValue.inputValue?.substringBefore("#")
        AppLog.logWithTag("checkTag", "inputKeyStr:$inputKeyStr,inputValueStr:$inputValueStr")

        var valueData: String? = null
        if (!inputValueStr.isNullOrEmpty()) {
            if (inputValueStr.contains(",")) {
                val keyArray = inputValueStr.split(",")

                var data = ""
                viewColumn?.optionList?.let {
                    // The outer loop runs over options, so matches follow the option list order,
                    // not the stored order.
                    it.forEach { option ->
                        keyArray.forEach { keyStr ->
                            if (option.selectValue == keyStr) {
                                data += option.selectData + ","
                                selectData.add(option)
                            }
                        }
                    }
                }
                valueData = stripPattern(data, ",")
            } else {
                val option = viewColumn?.optionList?.firstOrNull { it.selectValue == inputValueStr }
                if (option != null) {
                    valueData = option.selectData

                    selectData.add(option)
                }
            }
        }

        AppLog.logWithTag("checkTag", "valueData:$valueData")
        if (!valueData.isNullOrEmpty()) {
            // setContent clears selectData again and re-selects by the labels in valueData.
            setContent(valueData)
        }
        // Child visibility uses the label key, with any "Other" text already removed.
        if (!inputKey.isNullOrEmpty()) {
            if (inputKey.contains(",")) {
                val arrStr = inputKey.split(",")
                arrStr.forEach { str ->
                    val option = findOptionByLabel(str)
                    if (option != null) {
                        setChildHideShow(option)
                    }
                }
            } else {
                val option = findOptionByLabel(inputKey)
                if (option != null) {
                    setChildHideShow(option)
                }
            }
        } else {
            hideChildViews(this)
        }
    }

    override fun onSelectionChanged() {
        viewColumn?.optionList?.let { optionList ->
            optionList.forEach {
                setChildHideShow(it)
            }

            val option = getSelectDataValue();
            // The "Other" text is cleared on every selection change.
            editOther?.setText("")
            if (option != null) {
                // The "Other" input is shown only for options with isOther == 1.
                if (option.isOther == 1) {
                    isOtherStr = true
                    //设置输入框hint
                    editOther?.hint=context.getString(R.string.select) + option.selectData
                    setOther(option.selectData)
                } else {
                    isOtherStr = false
                    setSelectable(false)
                }
                setContent(option.selectData)
            } else {
                setContent("")
            }
            // calculateValues and sendShowHideRequest run only when options are loaded.
            calculateValues()
            sendShowHideRequest()
        }
    }
    override fun setSelectable(isAbleSetOther: Boolean) {
        llEtContent?.visibility = if (isAbleSetOther) VISIBLE else GONE
    }
}
