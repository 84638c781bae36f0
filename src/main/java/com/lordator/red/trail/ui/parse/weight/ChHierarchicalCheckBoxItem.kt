/*
 * A checkbox row for one option in a multi-level selection form. `bindOption` stores the option,
 * keeps the hidden columns whose `matchValue` equals the option's `selectValue`, builds their
 * views into `childLayout` through `ParseViewBuilder`, and starts them hidden. Checking the box
 * reveals those child views, plus a free-text box for the "other" type; unchecking hides and
 * clears them. Callers then read the key and value through the getters, collect child values with
 * `getValueColumn` and restore saved ones with `setValue`, while row taps reach
 * `OnItemChildClickListener` through a debounce.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseCheckView
import com.lordator.red.trail.ui.parse.base.BaseView

import app.ui.ParseViewBuilder
import app.listener.ParseListener
import app.common.AppLog
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.forms.FormViewHelper
import app.common2.BasicColumnValue
import app.common2.ColumnValue
import app.common2.SelectOption
import app.common2.ViewColumn

@SuppressLint("ViewConstructor")
class ChHierarchicalCheckBoxItem(context: Context, val parseListener: ParseListener?, private val isShowAdd: Boolean , attrs: AttributeSet?) : LinearLayout(context, attrs),
    CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the views built from the matched columns; outside code can read it, but only `init`
     * assigns it.
     */
    var childLayout: LinearLayout?=null
        private set
    private var checkBox: CheckBox?=null
    private var itemLayout: LinearLayout?=null
    private var option: SelectOption?= null
    private var otherEditText:EditText? = null
    private var matchedColumns: List<ViewColumn>? = null
    private var helper: ParseViewBuilder? = null
    /**
     * Set from `option.isOther == 1` in `bindOption`; it decides whether checking shows the
     * free-text box and whether `getIsNullValue` returns text.
     */
    private var isNullOtherType = false
    /**
     * Set only by `setOther`; while true, the key, value and display text all come from the
     * checkbox label.
     */
    private var isOther = false
    private var isExclusive = false //是否互斥选项
    private var itemClickListener: OnItemChildClickListener? = null

    // 防抖动点击监听器
    class DebounceClickListener(
        private val target: View,
        private val debounceMillis: Long,
        private val owner: ChHierarchicalCheckBoxItem
    ) : View.OnClickListener {
        /**
         * A click passes when more than `debounceMillis` has gone by since the last accepted
         * click, or when the target is Checkable; with 300 ms, clicks at 1000 and 1200 let only
         * the first through, since 200 is not above 300.
         */
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            val lastClickTime = target.getLastClickTime()

            // 检查是否超过防抖时间或目标是Checkable（如CheckBox可以连续点击）
            if (currentTime - lastClickTime > debounceMillis || target is Checkable) {
                // The time is stored only for accepted clicks, so clicks that are dropped do not
                // push the window forward.
                target.setLastClickTime(currentTime)
                owner.itemClickListener?.onItemChildClick()
            }
        }
    }

    constructor(context: Context, parseListener: ParseListener?, isShowAdd: Boolean) : this(context, parseListener,isShowAdd,  null)

    init {
        // Inflating with this view as root attaches the layout here, so the `findViewById` lookups
        // below search this row's own views.
        val view = LayoutInflater.from(context).inflate(R.layout.view_layout_ch_hierarchical_checkbox_item, this)
        childLayout= view.findViewById<View>(R.id.ll_et_content) as LinearLayout
        checkBox = view.findViewById<View>(R.id.cb_title) as CheckBox
        itemLayout = view.findViewById<View>(com.lordator.anesthesia.R.id.ll_item) as LinearLayout
        otherEditText = view.findViewById(R.id.et_other_content)

        // Listeners are bound before any option exists; they only toggle visibility until
        // `bindOption` fills the child area.
        bindListeners()
    }

    private fun setupHelper() {
        helper = ParseViewBuilder(context).apply {
            this.parseListener = this@ChHierarchicalCheckBoxItem.parseListener

        }
        // Builds one view per matched column inside `childLayout`; when no hidden columns were
        // given, `matchedColumns` stays at its earlier value, null at first.
        helper?.populate(childLayout, matchedColumns, true, "", isShowAdd, null, null)
    }

    // 筛选与当前选项匹配的隐藏列
    private fun filterMatchedColumns(hideViewColumns: List<ViewColumn>?) {
        // An empty or null list returns early, leaving `matchedColumns` unchanged rather than
        // cleared.
        if (hideViewColumns.isNullOrEmpty()) return

        // A column is kept only if both its `matchValue` and the option's `selectValue` are
        // non-empty and equal; with `selectValue` "2" and match values "1", "2" and "", only the
        // "2" column stays.
        val filtered = hideViewColumns.filter {
            !it.matchValue.isNullOrEmpty() && option?.selectValue?.isNotEmpty() == true &&
                    it.matchValue == option?.selectValue
        }
        matchedColumns = filtered
    }

    private fun bindListeners() {
        checkBox?.setOnCheckedChangeListener(this)

        // Row taps are debounced at 300 ms; the `!!` relies on `init` having found `ll_item`
        // before this runs.
        itemLayout?.setOnClickListener(DebounceClickListener(itemLayout!!, 300, this))
    }

    /**
     * Each child is hidden and, if it is a `BaseView`, its content is reset to ""; nested
     * hierarchical checkboxes also get `checkAllItems` called.
     */
    fun hideChildViews() {
        childLayout?.let { layout ->
            for (i in 0 until layout.childCount) {
                layout.getChildAt(i).apply {
                    visibility = GONE
                    if (this is BaseView) {
                        setContent("")
                        if (this is ChHierarchicalCheckBox) {
                            checkAllItems()
                        }
                    }
                }
            }
        }
    }

    // 业务方法
    fun getInputKey(): String? {
        // A missing checkbox gives "", a checked "other" row gives its trimmed label, any other
        // checked row gives the option's `selectData`, and an unchecked row gives "".
        return when {
            checkBox == null -> ""
            isOther && mCheckCheck -> checkBox?.text.toString().trim()
            mCheckCheck -> option?.selectData
            else -> ""
        }
    }

    /**
     * Same choice of cases as `getInputKey`, but a checked normal row returns `selectValue`
     * instead of `selectData`.
     */
    fun getInputValue(): String? {
        return when {
            checkBox == null -> ""
            isOther && mCheckCheck -> checkBox?.text.toString().trim()
            mCheckCheck -> option?.selectValue
            else -> ""
        }
    }

    fun getIsNullOtherType(): Boolean {
        return isNullOtherType
    }

    /**
     * Non-null only for the free-text type, where it returns the trimmed box text, or "" if the
     * box was not found.
     */
    fun getIsNullValue(): String? {
        return if (isNullOtherType) {
            if (otherEditText == null) "" else otherEditText?.text.toString().trim()
        } else null
    }

    fun getIsOther(): Boolean {
        // Exclusive options are reported to callers the same way as "other" ones.
        return isOther || isExclusive
    }

    val mCheckCheck: Boolean
        get() = checkBox?.isChecked ?: false

    /**
     * Only visible `BaseView` children whose `isVisibleForValue` is true contribute. A
     * `BasicColumnValue` is flattened: its own fields go into a new `ColumnValue`, and each entry
     * of its `columnValueList` is added as a sibling, so one value with two nested entries yields
     * three items.
     */
    fun getValueColumn(): List<ColumnValue> {
        val columnValues = mutableListOf<ColumnValue>()

        childLayout?.let { layout ->
            for (i in 0 until layout.childCount) {
                AppLog.logWithTag("getChildAtTag", "getChildAt:$i")
                val child = layout.getChildAt(i)
                if (child is BaseView) {
                    AppLog.logWithTag("linearLayoutTag", "linearLayoutTag:${child.getTitle()}")

                    if (child.isVisibleForValue) {
                        val value = child.getValue()
                        if (value is BasicColumnValue) {
                            val copy = ColumnValue()
                            copy.fieldID = value.fieldID
                            copy.columnName = value.columnName
                            copy.enName = value.enName
                            copy.fieldName = value.fieldName
                            copy.fieldInputType = value.fieldInputType
                            copy.inputKey = value.inputKey
                            copy.inputValue = value.inputValue
                            copy.currentUnit = value.currentUnit
                            columnValues.add(copy)
                            value.columnValueList?.forEach { column ->
                                val childCopy = ColumnValue()
                                childCopy.fieldID = column.fieldID
                                childCopy.columnName = column.columnName
                                childCopy.enName = column.enName
                                childCopy.fieldName = column.fieldName
                                childCopy.fieldInputType = column.fieldInputType
                                childCopy.inputKey = column.inputKey
                                childCopy.inputValue = column.inputValue
                                childCopy.currentUnit = column.currentUnit
                                columnValues.add(childCopy)
                            }
                        } else {
                            columnValues.add(value)
                        }
                    }
                }
            }
        }
        return columnValues
    }

    /**
     * Display text is the label for "other" rows and the option's `selectValue` otherwise; it does
     * not check whether the box is ticked.
     */
    fun getValueForShow(): String? {
        return if (isOther) {
            checkBox?.text.toString()
        } else {
            option?.selectValue
        }
    }

    // 业务逻辑
    fun bindOption(option: SelectOption, hideViewColumns: List<ViewColumn>?) {
        // The option must be stored before filtering, because `filterMatchedColumns` compares
        // against `option.selectValue`, and filtering must come before `setupHelper`, which builds
        // from the result.
        this.option = option
        isNullOtherType = option.isOther == 1
        filterMatchedColumns(hideViewColumns)
        setupHelper()
        checkBox?.text = option.selectData
        isExclusive = option.isNull == 1
        otherEditText?.visibility = GONE
        // Children start hidden; `onCheckedChanged` reveals them once the box is ticked.
        childLayout?.apply {
            visibility = GONE
            for (i in 0 until childCount) {
                getChildAt(i).visibility = GONE
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // On uncheck the free-text box is also emptied, so `getIsNullValue` does not return text
        // left over from an earlier selection.
        if (isNullOtherType) {
            if (isChecked) {
                otherEditText?.visibility = VISIBLE
            } else {
                otherEditText?.visibility = GONE
                otherEditText?.setText("")
            }
        }

        childLayout?.let { layout ->
            if (isChecked) {
                layout.visibility = VISIBLE
                for (i in 0 until layout.childCount) {
                    layout.getChildAt(i).visibility = VISIBLE
                }
            } else {
                layout.visibility = GONE
                // Beyond hiding, this clears child contents, so a later re-check shows empty
                // fields.
                hideChildViews()
            }
        }
    }

    // UI设置
    fun setCheck(isCheck: Boolean) {
        // `CompoundButton` calls `onCheckedChanged` only when the state actually changes, so
        // setting the same value again shows or hides nothing.
        checkBox?.isChecked = isCheck
    }

    fun setItemBackColor(isOpen: Boolean) {
        AppLog.logWithTag("errTag", "isOther:${isOther}--isOpen:${isOpen}")
        // Plain options switch between `black_ee` when closed and `child_background` when open;
        // "other" and exclusive rows always use `child_background`.
        if (!isOther && !isExclusive){
            if (!isOpen){
                itemLayout?.setBackgroundColor(ContextCompat.getColor(context, R.color.black_ee))
            }else{
                itemLayout?.setBackgroundColor(ContextCompat.getColor(context, R.color.child_background))
            }
        }else{
            itemLayout?.setBackgroundColor(ContextCompat.getColor(context, R.color.child_background))
        }
    }

    fun setOnItemClickListener(listener: OnItemChildClickListener?) {
        itemClickListener = listener
    }

    /**
     * Turns the row into an "other" entry labelled with the given text, with the child area and
     * the free-text box hidden.
     */
    fun setOther(otherList: String?) {
        checkBox?.text = otherList
        childLayout?.visibility = GONE
        otherEditText?.visibility = GONE
        isOther = true
    }

    fun setOtherValue(columnValue: ColumnValue) {
        val inputValue = columnValue.inputValue
        // Only the text after the first `#` is restored, so "A#note" puts "note" in the box and
        // "A#b#c" puts "b"; values without `#` leave the box untouched.
        if (isNullOtherType && !inputValue.isNullOrEmpty() && inputValue.contains("#")) {
            val values = inputValue.split("#")
            if (values.size >= 2) {
                otherEditText?.setText(values[1])
            }
        }
    }

    /**
     * Each child is matched to a saved value by its column's `fieldId`; nested hierarchical and
     * check views also receive the full list so they can fill their own children.
     */
    fun setValue(columnValues: List<ColumnValue>) {
        AppLog.logTaggedError("jsc", "编辑-多层中子的控件数: ${columnValues.size}")
        childLayout?.let { layout ->
            for (i in 0 until layout.childCount) {
                val child = layout.getChildAt(i)
                if (child is BaseView) {
                    val columnData = child.viewColumnData
                    if (columnData != null) {
                        val value = FormViewHelper.findColumnValueById(
                            columnValues,
                            columnData.fieldId
                        )
                        value?.let { columnValue ->
                            child.setValue(columnValue)
                        }
                        if (child is ChHierarchicalCheckBox) {
                            child.setChildValue(columnValues)
                        } else if (child is BaseCheckView) {
                            child.setChildValue(columnValues)
                        }
                    }
                }
            }
        }
    }

    interface OnItemChildClickListener {
        fun onItemChildClick()
    }
}
