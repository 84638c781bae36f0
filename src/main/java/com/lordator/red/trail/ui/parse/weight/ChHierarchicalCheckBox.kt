/*
 * Renders a form field as a vertical list of checkable option rows built from a ViewColumn, plus
 * one extra row for each enabled NA, ND, UK or UC flag. bindViews has to run before setData,
 * because setData adds the rows straight into contentLayout. Clicks on rows go through
 * setChildListener, where rows reporting getIsOther() are exclusive: checking one clears all the
 * others, and while one is checked, ordinary rows ignore clicks. getValue walks the rows to build
 * comma-joined key and value strings. setValue splits a stored value back into entries and checks
 * the rows that match.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseView

import app.common.AppLog

import app.common2.BasicColumnValue
import app.common2.ColumnValue
import app.common2.ViewColumn

@SuppressLint("ViewConstructor")
class ChHierarchicalCheckBox(context: Context, private val showAddOption: Boolean) : BaseView(context) {
    /**
     * Holds the option rows and is null until bindViews runs. Most walkers below skip or return
     * when it is null, but checkAllItems asserts it non-null.
     */
    private var contentLayout: LinearLayout? = null

    /**
     * selectValue and inputKey are rebuilt by getKeyAndValue on every getValue call and hold
     * comma-joined entries without a leading comma.
     */
    private var selectValue: String = ""
    private var inputKey: String = ""
    /**
     * Filled in the fixed flag order NA, ND, UK, UC; buildItems only ever appends to it.
     */
    private var otherOptions: MutableList<String> = mutableListOf()

    /**
     * Concatenates each row's own ColumnValue list in row order. Children that are not item rows
     * are skipped, and an unbound layout gives an empty list.
     */
    private fun getItemColumnValue(): MutableList<ColumnValue> {
        val result: MutableList<ColumnValue> = mutableListOf()
        val llEtContent1 = contentLayout
        if (llEtContent1 != null) {
            val childCount = llEtContent1.childCount
            for (i in 0 until childCount) {
                val childAt = llEtContent1.getChildAt(i)
                if (childAt != null && childAt is ChHierarchicalCheckBoxItem) {
                    result.addAll(childAt.getValueColumn())
                }
            }
        }
        return result
    }

    /**
     * Each row with a non-empty key adds ",key" and ",value", and a non-null getIsNullValue()
     * appends "#" plus that marker to both. For keys a and b, where b's marker is m, key reads
     * ",a,b#m", and substring(1) turns it into "a,b#m".
     */
    private fun getKeyAndValue() {
        val key = StringBuilder()
        val value = StringBuilder()
        val llEtContent1 = contentLayout
        AppLog.logWithTag("checkValueTag", "llEtContent1:" + (llEtContent1 == null).toString())
        if (llEtContent1 != null) {
            val childCount = llEtContent1.childCount
            for (i in 0 until childCount) {
                val childAt = llEtContent1.getChildAt(i)
                if (childAt != null && childAt is ChHierarchicalCheckBoxItem) {
                    val itemKey = childAt.getInputKey()
                    val itemValue = childAt.getInputValue()
                    if (!TextUtils.isEmpty(itemKey)) {
                        val isNullValue = childAt.getIsNullValue()
                        key.append(",$itemKey")
                        value.append(",$itemValue")
                        AppLog.logWithTag("checkValueTag", "isNullValue:$isNullValue")
                        isNullValue?.let {
                            key.append("#$isNullValue")
                            value.append("#$isNullValue")
                        }
                    }
                }
            }
        }
        inputKey = if (key.isNotEmpty()) key.substring(1, key.length) else ""
        selectValue = if (value.toString().isNotEmpty()) value.substring(1, value.length) else ""

        AppLog.logWithTag("checkValueTag", "inputKey:$inputKey,selectValue:$selectValue")
    }

    /**
     * Does nothing when there is no viewColumn or no selectOptions. An option value of "9999" sets
     * isOther and "999" sets isNull before the row is bound, so bindOption already sees the flag.
     */
    private fun buildItems() {
        viewColumn?.let {
            val selectOptions = it.selectOptions
            if (selectOptions != null) {
                // Each flag equal to 1 adds a marker row, and these rows are placed after all the
                // option rows.
                if (it.naFlag == 1) {
                    otherOptions.add("NA")
                }
                if (it.ndFlag == 1) {
                    otherOptions.add("ND")
                }
                if (it.ukFlag == 1) {
                    otherOptions.add("UK")
                }
                if (it.ucFlag == 1) {

                    otherOptions.add("UC")
                }

                selectOptions.forEach { option ->
                    val optionValue = option.selectValue
                    if (!optionValue.isNullOrEmpty()) {
                        if (option.selectValue == "9999") {
                            option.isOther = 1
                        } else if (option.selectValue == "999") {
                            option.isNull = 1
                        }
                    }
                    // Each row gets its click listener before it is attached. With contentLayout
                    // still null, rows are created but never added.
                    val item = ChHierarchicalCheckBoxItem(context, parseListener, showAddOption).apply {
                        bindOption(option, it.getValueList())
                    }
                    setChildListener(item)
                    contentLayout?.addView(item)
                }

                for (otherOption in otherOptions) {
                    val item = ChHierarchicalCheckBoxItem(context, parseListener, showAddOption).apply {
                        setOther(otherOption)
                    }
                    setChildListener(item)
                    contentLayout?.addView(item)
                }
            }
        }
    }

    fun getChildLayout(): LinearLayout? {
        return contentLayout
    }


    /**
     * Unchecks every row, passes true to setItemBackColor and hides each row's child views.
     */
    fun checkAllItems() {
        val llEtContent = contentLayout!!
        for (i in 0..<llEtContent.childCount) {
            val item = llEtContent.getChildAt(i)
            if (item is ChHierarchicalCheckBoxItem) {
                item.setItemBackColor(true)
                item.setCheck(false)
                item.hideChildViews()
            }
        }
    }

    /**
     * True when any row reporting getIsOther() is checked. The click handler relies on this to
     * block toggling of ordinary rows.
     */
    fun hasOtherChecked(): Boolean {
        val llEtContent = contentLayout
        if (llEtContent != null) {
            for (i in 0..<llEtContent.childCount) {
                val item = llEtContent.getChildAt(i)
                if (item != null && item is ChHierarchicalCheckBoxItem) {
                    if (item.getIsOther() && item.mCheckCheck) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Passes the whole list to each item row and recurses into nested ChHierarchicalCheckBox
     * children. If an other-type row ends up checked, every row gets background flag false, the
     * same state a click checking such a row leaves behind.
     */
    fun setChildValue(columnValues: List<ColumnValue>) {
        AppLog.logWithTag("errHierarchicalTag", "columnValues:" + columnValues.size.toString())
        val llEtContent = contentLayout
        if (llEtContent != null) {
            val childCount = llEtContent.childCount

            for (i in 0..<childCount) {
                val item = llEtContent.getChildAt(i)
                if (item != null) {
                    if (item is ChHierarchicalCheckBoxItem) {
                        item.setValue(columnValues)
                    } else if (item is ChHierarchicalCheckBox) {
                        item.setChildValue(columnValues)
                    }
                }
            }

            val selectOther = this.hasOtherChecked()
            AppLog.logWithTag("errTag", "selectOther:" + selectOther.toString())

            if (selectOther) {
                setChildNoneColor(false)
            }
        }
    }

    /**
     * Rows are built right after the base class stores the column, so a repeated call adds rows on
     * top of existing ones.
     */
    override fun setData(viewColumn: ViewColumn) {
        super.setData(viewColumn)
        buildItems()
    }

    override fun initViews() {
    }

    override fun bindViews(convertView: View) {
        contentLayout = convertView.findViewById(R.id.ll_et_content)
        this.tvTitle = convertView.findViewById(com.lordator.anesthesia.R.id.tv_title)
        this.llItem = convertView.findViewById(com.lordator.anesthesia.R.id.ll_item)
    }

    override fun initClickListener() {
        super.initClickListener()
        // When the list loses focus, values are recalculated through the base class.
        contentLayout?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                calculateValues()
            }
        }
        // setOnClickListener replaces any click handler that super.initClickListener may have set
        // on llItem.
        llItem?.setOnClickListener(ClickThrottleListener(llItem!!))
    }

    /**
     * Rebuilds the key and value strings first, then packs them together with every row's values
     * into one BasicColumnValue. The first unit option's name becomes the default unit, or an
     * empty string when there are none.
     */
    override fun getValue(): ColumnValue {
        getKeyAndValue()
        val itemValue = getItemColumnValue()

        selectValue = stripPattern(selectValue, ",") ?: ""
        inputKey = stripPattern(inputKey, ",") ?: ""
        val fieldId = this.viewColumn?.fieldId
        val fieldName = this.viewColumn?.fieldName
        val enName = this.viewColumn?.enName
        val columnName = this.viewColumn?.columnName
        val isRequired = this.viewColumn?.isRequired ?: 0
        val fieldInputType = this.viewColumn?.fieldInputType ?: 0
        val unitOption = this.viewColumn?.unitOptions
        val defaultUnit = if (unitOption.isNullOrEmpty()) "" else unitOption[0].getUnitName().toString()
        val columnValue =
            BasicColumnValue(fieldId, fieldName, enName, columnName, isRequired, fieldInputType, selectValue, inputKey, defaultUnit, mutableListOf())
        columnValue.setColumnValueList(itemValue)
        return columnValue
    }

    override fun getContentText(): String {
        return ""
    }

    /**
     * A null or empty input leaves every row as it is.
     */
    override fun setValue(columnValue: ColumnValue) {
        val inputValue = columnValue.inputValue
        AppLog.logWithTag("errHierarchicalTag", "inputValue:$inputValue")
        if (!inputValue.isNullOrEmpty()) {
            var realValue = inputValue
            val list: MutableList<String> = mutableListOf()
            // Each entry's "#marker" suffix is dropped and later entries are kept.
            // "a,b#m,c" gives [a, b, c].
            if (realValue.contains("#")) {
                realValue = realValue.split(",").joinToString(",") { it.substringBefore("#") }
            }
            if (realValue.contains(",")) {
                list.addAll(realValue.split(","))
            } else {
                list.add(realValue)
            }
            AppLog.logWithTag("valueCheckTag", "checkList:" + list.toString())
            applyValues(list, columnValue)
        }
    }

    override fun setWarnStatus(warnStatus: Int): Int {
        return 0
    }

    /**
     * Clicking a checked other-type row unchecks it and sets every row's background flag true.
     * Clicking an unchecked one first resets all rows, then checks it, so it becomes the only
     * checked row. An ordinary row toggles only while no other-type row is checked. In every case
     * values are recalculated and a real-time check is sent afterwards.
     */
    private fun setChildListener(item: ChHierarchicalCheckBoxItem) {
        item.setOnItemClickListener(object : ChHierarchicalCheckBoxItem.OnItemChildClickListener {
            override fun onItemChildClick() {
                val mCheckCheck = item.mCheckCheck

                if (item.getIsOther()) {
                    if (mCheckCheck) {
                        setChildNoneColor(true)
                        item.setCheck(false)
                    } else {
                        resetItems()
                        item.setCheck(true)
                    }
                } else {
                    if (!hasOtherChecked()) {
                        item.setCheck(!mCheckCheck)
                    }
                }

                calculateValues()
                sendRealTimeCheck()
            }
        })
    }

    /**
     * Each row first receives the whole column value through setOtherValue. It is then checked
     * when its non-empty getValueForShow() equals any entry. This loop only checks rows and never
     * unchecks them.
     */
    private fun applyValues(sp: List<String>, columnValue: ColumnValue) {
        val llEtContent = contentLayout
        if (llEtContent != null) {
            val childCount = llEtContent.childCount

            for (i in 0..<childCount) {
                val item = llEtContent.getChildAt(i)
                if (item is ChHierarchicalCheckBoxItem) {
                    item.setOtherValue(columnValue)
                    sp.forEach {
                        val valueForShow = item.getValueForShow()
                        AppLog.logWithTag("valueCheckTag", "valueForShow:$valueForShow,it:$it")
                        if (!valueForShow.isNullOrEmpty() && valueForShow == it) {
                            item.setCheck(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Unchecks every row and sets its background flag false, returning quietly when the layout is
     * unbound.
     */
    fun resetItems() {
        val llEtContent = contentLayout ?: return

        AppLog.logWithTag("errHierarchicalTag", "getChildCount:" + llEtContent.childCount)
        val childCount = llEtContent.childCount
        for (i in 0..<childCount) {
            val item = llEtContent.getChildAt(i)
            if (item is ChHierarchicalCheckBoxItem) {
                item.setItemBackColor(false)
                item.setCheck(false)
            }
        }
    }

    /**
     * Applies one background flag to all rows without touching their check state.
     */
    private fun setChildNoneColor(isCheck: Boolean) {
        val llEtContent = contentLayout ?: return
        val childCount = llEtContent.childCount

        for (i in 0..<childCount) {
            val item = llEtContent.getChildAt(i)
            if (item is ChHierarchicalCheckBoxItem) {
                item.setItemBackColor(isCheck)
            }
        }
    }

    // ViewCache管理
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * getOrPut treats a stored null as absent, so an id that finds no view is searched again on
     * every call.
     */
    override fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        return viewCache!!.getOrPut(viewId) { findViewById<View>(viewId) }
    }

    /**
     * Later lookups search the view hierarchy again.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.view_layout_ch_hierarchical_checkbox
    }

    override fun getTypeName(): String {
        return ""
    }
}
