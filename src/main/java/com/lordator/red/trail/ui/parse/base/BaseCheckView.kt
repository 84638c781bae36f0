/*
 * Shows a form field whose answer is chosen from the column's select options in a dialog and which
 * can hold child form views beneath it. setData enriches the option list and builds the child
 * views into childContentLayout, so that layout must be assigned through llChildContent before
 * setData runs. The selectData list is shared state: the dialog listener and
 * setRadioCalculateColIdsValue replace its contents and then trigger onSelectionChanged for the
 * subclass to redraw. Child values flow in through setChildValue and out through getValueColumn.
 */
package com.lordator.red.trail.ui.parse.base

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import app.common.AppLog
import app.common.ToastUtils
import app.common2.BasicColumnValue
import app.common2.ColumnValue
import app.common2.SelectOption
import app.common2.ViewColumn
import app.forms.CheckSelectDialog
import app.forms.FormViewHelper
import app.ui.ParseViewBuilder
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.weight.ChHierarchicalCheckBox

/**
 * Base class for check-style fields; subclasses supply the other-text handling, selection
 * rendering and selectability.
 */
abstract class BaseCheckView(
    context: Context,
    private val showAddEnabled: Boolean // 是否显示新增按钮
) : BaseView(context) {

    // 已选列表
    val selectData: MutableList<SelectOption> = mutableListOf()

    /**
     * Not assigned in this class; hasOtherStr only reads it.
     */
    var isOtherStr: Boolean = false

    //其他 和 单位的 容器
    private var etContentLayout: LinearLayout? = null

    //动态多选框
    private var checkSelecDialog: CheckSelectDialog? = null

    //子数据的View
    private var childContentLayout: LinearLayout? = null

    /**
     * Returns the first selected option, or null when nothing is selected.
     */
    open fun getSelectDataValue(): SelectOption? {
        return if (selectData.isEmpty()) null else selectData[0]
    }

    /**
     * Builds the single-choice value. An option with isOther 1 gets "#" and the other text
     * appended, so "9999" with other text "abc" gives "9999#abc"; setRadioCalculateColIdsValue
     * strips that suffix again.
     */
    fun getRadioValue(): String? {
        selectData.run {
            if(selectData.isEmpty()) return null
            val selectOption=selectData[0]
            return if (selectOption.isOther==1) "${selectOption.selectValue}#${getOther()}" else selectOption.selectValue
        }
    }

    /**
     * Always reports 0 and changes no warning state.
     */
    override fun setWarnStatus(status: Int): Int {
        return 0
    }

    abstract fun getOther(): String?
    abstract fun setOther(text: String?)

    /**
     * Open hook so a subclass can act around the redraw triggered by programmatic value changes.
     */
    open fun notifySelectionChanged() {
        onSelectionChanged()
    }

    /**
     * 根据当前的值加载数据展示
     */
    abstract fun onSelectionChanged()


    abstract fun setSelectable(isSelectable: Boolean)

    fun hasOtherStr(): Boolean {
        return isOtherStr
    }

    /**显示对话框*/
    open fun showSelectDialog() {
        // 检查数据有效性
        val column = viewColumn ?: return
        val options = column.selectOptions
        // 如果选项为空，提示用户并返回
        if (options.isNullOrEmpty()) {
            ToastUtils.show("没有找到匹配项")
            return
        }
        // 如果对话框尚未初始化，则进行初始化
        if (checkSelecDialog == null) {
            checkSelecDialog = CheckSelectDialog(context)
            checkSelecDialog?.setCheckItemListener(object : CheckSelectDialog.CheckListener {
                override fun onCheckChanged(checkList: MutableList<SelectOption>?) {
                    selectData.clear()
                    if (!checkList.isNullOrEmpty()) {
                        selectData.addAll(checkList)
                    }
                    onSelectionChanged()

                }

            })

        }

        // 如果对话框已经在显示，则关闭它
        if (checkSelecDialog?.isShowing == true) {
            checkSelecDialog?.dismiss()
            return
        }
        // 显示对话框
        checkSelecDialog?.show()
        if(!titleStr.isNullOrEmpty()){
            val string: String =context.getString(R.string.format_allow_multy)
            val formatString = String.format(string, titleStr)
            val  builder = SpannableStringBuilder(formatString)
            val color=Color.parseColor("#AAAAAA")
            val foregroundColorSpan = ForegroundColorSpan(color);
            // The span runs from one character past the title to six past it; for a title "Age" of
            // length 3 that is characters 4 to 9 of the formatted text.
            builder.setSpan(foregroundColorSpan, titleStr!!.length+1, titleStr!!.length+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            checkSelecDialog?.setTitle(builder.toString())
        }
        // By default the title comes from the column title.
        checkSelecDialog?.setTitle(getCheckTitleStr())
        AppLog.logWithTag("checkTag","selectData:${selectData.size}")
        // Both flags come from the overridable hooks, true by default.
        checkSelecDialog?.setMode(isCancelable(),isSearchable())

        // Search visibility follows isSelectAllEnabled, false by default.
        checkSelecDialog?.setSearchVisible(isSelectAllEnabled())
        // Passing the current selection lets the dialog show the existing choices as checked.
        checkSelecDialog?.setData2(column.selectOptions,selectData)

    }
    /**是否可以点击其他标准的按钮添加功能*/
    open fun isCancelable():Boolean{
        return true
    }

    /**可搜索模式*/
    open fun isSearchable():Boolean{
        return true
    }
    /**是否显示 全部选中*/
    open fun isSelectAllEnabled():Boolean{
        return false
    }

    open fun getCheckTitleStr():String?{
        viewColumn?.let {
            return it.title
        }
        return null
    }

    /**
     * Collects the values of child BaseViews in childContentLayout, skipping any child whose
     * isVisibleForValue is false. A BasicColumnValue is flattened: it and each entry of its
     * columnValueList are copied into new ColumnValue objects. Input fields are copied only when
     * the child view is VISIBLE, so hidden children still contribute their field metadata with the
     * input fields left at ColumnValue's defaults. Other value types are added unchanged. The
     * result is empty when no child layout is set.
     */
    open fun getValueColumn(): List<ColumnValue>{
        val columnValueList = mutableListOf<ColumnValue>()

        //获取子项的value
        childContentLayout?.let {
            //获取组件数目
            val childCount = it.childCount
            for (i in 0 until childCount) {
                //获取子控件
                val childView = it.getChildAt(i)
                //判断是否是继承BaseView
                if (childView is BaseView) {
                    val childViewColumn=childView
                    if(!childViewColumn.isVisibleForValue) continue

                    val visibility=if(childViewColumn.visibility == View.VISIBLE)true else false
                    val value=childViewColumn.getValue()
                    if(value is BasicColumnValue){
                        val newItem = ColumnValue().apply {
                            currentUnit = value.currentUnit
                            enName = value.enName
                            fieldID = value.fieldID
                            fieldName = value.fieldName
                            fieldInputType = value.fieldInputType
                            if(visibility) {
                                inputTableValue = value.inputTableValue
                                inputKey = value.inputKey
                                inputValue = value.inputValue
                                inputAudio = value.inputAudio
                            }

                        }
                        columnValueList.add(newItem)
                        value.columnValueList?.forEach { columnValue ->
                            val newItem1 = ColumnValue().apply {
                                currentUnit = columnValue.currentUnit
                                enName = columnValue.enName
                                fieldID = columnValue.fieldID
                                fieldName = columnValue.fieldName
                                fieldInputType = columnValue.fieldInputType
                                if(visibility) {
                                    inputTableValue = columnValue.inputTableValue
                                    inputKey = columnValue.inputKey
                                    inputValue = columnValue.inputValue
                                    inputAudio = columnValue.inputAudio
                                }
                            }
                            columnValueList.add(newItem1)
                        }
                    }else{
                        columnValueList.add(value)
                    }

                }
            }
        }
        return columnValueList as MutableList<ColumnValue>
    }



    /**
     * Appends NA, ND, UK and UC options, in that order and each with isNull 1, according to the
     * column's flags. It then marks options whose value is "9999" as other and those with "999" as
     * null. It reads viewColumn, so it only has an effect once data has been set.
     */
    open fun initOptionList() {
        viewColumn?.let { column ->
            //加入数据项 NA ND UK UC
            val options = column.selectOptions ?: mutableListOf()
            if (column.naFlag == 1) {
                val selectOption = SelectOption().apply {
                    selectData = "NA"
                    selectValue = "NA"
                    isNull=1
                }
                options.add(selectOption)
            }
            if (column.ndFlag == 1) {
                val selectOption = SelectOption().apply {
                    selectData = "ND"
                    selectValue = "ND"
                    isNull=1
                }
                options.add(selectOption)
            }
            if (column.ukFlag == 1) {
                val selectOption = SelectOption().apply {
                    selectData = "UK"
                    selectValue = "UK"
                    isNull=1
                }
                options.add(selectOption)
            }
            if (column.ucFlag == 1) {
                val selectOption = SelectOption().apply {
                    selectData = "UC"
                    selectValue = "UC"
                    isNull=1
                }
                options.add(selectOption)
            }
            //值为9999的标记为其他，值为999的标记为空值
            options.forEach { option ->
                val optionValue = option.selectValue
                // Options with a null or empty value are left unmarked.
                if (optionValue.isNullOrEmpty()) return@forEach
                if (option.selectValue == "9999") {
                    option.isOther = 1
                } else if (option.selectValue == "999") {
                    option.isNull=1
                }
            }
            AppLog.logWithTag("optionTag","optionList:${options.size}")
        }
    }

    /**
     * initOptionList and showParseDialog read viewColumn, so they must run after super.setData.
     */
    override fun setData(viewColumn: ViewColumn) {
        super.setData(viewColumn)
        //将初始数据加载
        initOptionList()
        showParseDialog()
    }

    /**
     * Builds the child views only when a child layout is assigned and the column has child
     * columns. Otherwise it does nothing.
     */
    private fun showParseDialog() {
        childContentLayout?.let {root->
            if (viewColumn?.childColumns.isNullOrEmpty()) return

            val builder = ParseViewBuilder(context)
            builder.parseListener = parseListener
            builder.parseDataListener = parseDataListener

            builder.populate(root, viewColumn?.childColumns, false, activityName, showAddEnabled, null, null)

        }
    }
    /**
     * For each child BaseView, finds the entry in columnValues whose id matches the child's
     * columnId and applies it. Nested check views receive the same full list, so their own
     * children are resolved from it recursively. Children with no match keep their current value.
     */
    open fun setChildValue(columnValues: List<ColumnValue>) {
        childContentLayout?.let {
            val childCount = it.childCount
            for (i in 0 until childCount) {
                //获取子控件
                val childView = it.getChildAt(i)
                //判断是否是继承BaseView
                if (childView is BaseView) {
                    val viewColumn =  childView.viewColumnData
                    val bacsView = FormViewHelper.findColumnValueById(columnValues, viewColumn?.columnId)
                    bacsView?.let { data ->
                        //值加载
                        childView.setValue(data)
                        if (childView is ChHierarchicalCheckBox) {
                            childView.setChildValue(columnValues)
                        } else if (childView is BaseCheckView) {
                            childView.setChildValue(columnValues)
                        }
                    }
                }
            }
        }
    }

    /**
     * Tapping the item row opens the selection dialog; the listener ignores repeated taps within
     * 300 ms.
     */
    open override fun initClickListener() {
        super.initClickListener()
        llItem?.run {
            setOnClickListener(DebouncedClickListener(this,300,this@BaseCheckView))
        }
    }

    /**
     * Clears the selection and rebuilds it from a stored value. Anything from the first "#" on is
     * dropped, so "9999#abc" becomes "9999". A null or empty value leaves nothing selected. Values
     * that match no option are ignored, and the redraw is notified in every case.
     */
    override fun setRadioCalculateColIdsValue(calculateValue: String?) {
        //单选的时候value后面有加#XXX 这段特殊处理
        var valuetext = calculateValue
        if(!calculateValue.isNullOrEmpty() && calculateValue.contains("#")){
            val i2 = calculateValue.indexOf("#")
            valuetext=calculateValue.substring(0,i2)
        }
        //清空数组
        selectData.clear()

        if (valuetext.isNullOrEmpty()) {
            notifySelectionChanged()
            return
        }
        // A value such as "1,3" selects every option whose value is "1" or "3", in the order of
        // selectOptions rather than the input order. Empty pieces from inputs like "1," never
        // match because options with empty values are filtered out.
        if(valuetext?.contains(",") == true){
            val selectOption = valuetext.split(",")
            //去查找数据选中的值
            val items = viewColumn?.selectOptions?.filter { !it.selectValue.isNullOrEmpty() && selectOption.contains(it.selectValue) }
            items?.let {
                if (it.isNotEmpty()) {
                    selectData.addAll(it)
                }
            }

        }else{
            // A single value selects only the first option with that exact value.
            val selectItem = viewColumn?.selectOptions?.firstOrNull { it.selectValue == valuetext }
            selectItem?.let {
                selectData.add(it)
            }
        }
        notifySelectionChanged()
    }

    /**
     * True only when the whole string is one or more ASCII digits, so an empty string gives false.
     */
    fun isNumeric(str: String): Boolean {
        val pattern = "[0-9]+"

        // 使用Regex类进行匹配
        return Regex(pattern).matches(str)
    }

    /**
     * Must be assigned before setData for child views to be built into it.
     */
    var llChildContent: LinearLayout?
        get() = childContentLayout
        set(llChildContent) {
            this.childContentLayout = llChildContent
        }

    var llEtContent: LinearLayout?
        get() = etContentLayout
        set(llEtContent) {
            this.etContentLayout = llEtContent
        }

    val childLinearLayout: LinearLayout?
        get() = childContentLayout

    /**
     * 判断选项是否在已选列表中
     */
    fun containsOption(option: SelectOption, selectList: List<SelectOption>?): Boolean {
        if (selectList.isNullOrEmpty()) return false
        for (item in selectList) {
            if (option.selectValue.isNullOrEmpty()) continue
            if (item.selectValue == option.selectValue){
                return true
            }
        }
        return false
    }
    fun getOtherLayout():LinearLayout?{
        return etContentLayout
    }

    /**
     * Hides the child views that belong to the option shown by the given view. The view's tag must
     * be a ViewColumn, and each child whose tag ViewColumn is in that column's childColumns is set
     * to GONE. Views without tags are skipped, and any exception, such as a tag of another type,
     * is caught and printed. Hidden children then drop their inputs in getValueColumn.
     */
    fun hideChildViews(view: View) {
        childContentLayout?.run {
            try {
                view.tag ?: return
                val childColumns =  (view.tag as ViewColumn).childColumns ?: return
                val count = childCount
                for (i in 0 until count) {
                    val childView = this.getChildAt(i)
                    //子项的列属于该选项的子列时设置为GONE
                    val tag = childView.tag ?: continue
                    val childViewColumn=tag as ViewColumn
                    if(childColumns.contains(childViewColumn))childView.visibility=View.GONE
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

}
