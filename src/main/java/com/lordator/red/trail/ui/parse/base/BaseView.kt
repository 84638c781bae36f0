/*
 * Provides the shared behaviour of one form field widget that subclasses build on. Construction
 * inflates the subclass layout and calls bindViews, initViews and initClickListener in that order.
 * setData then applies the ViewColumn settings: title with a required star, remark icon, automatic
 * read-only values and the unit label. setValue and getValue move a ColumnValue in and out.
 * checkWarnValue and checkValueRange test numbers against the column's limits. calculateValues,
 * sendShowHideRequest and sendRealTimeCheck collect the values of other fields from the map that
 * FindView keeps per context, send them through parseDataListener, and apply the answer to the
 * widgets that share each returned field id.
 */
package com.lordator.red.trail.ui.parse.base

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.core.content.ContextCompat
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.activity.TableActivity
import com.lordator.red.trail.ui.parse.view.UnClickableLinearLayout
import com.lordator.red.trail.ui.parse.weight.ChEditText
import app.callback2.RealTimeCallback
import app.dialog.LoadingDialog
import app.forms.CheckSelectDialog
import app.forms.ViewVisibilityManager as FindView
import app.forms.FormViewHelper
import app.config.JsonHelper
import app.listener.AfterChangedCallback
import app.listener.ParseDataListener
import app.listener.ParseListener
import app.listener.ShowHideListener
import app.listener.ValueSaveListener
import app.common2.BasicColumnValue
import app.common2.ColumnValue
import app.common2.FieldInfo
import app.common2.LinkField
import app.common2.TableCell as RealTimeParam
import app.common2.ValidationMessage
import app.common2.SelectOption
import app.common2.VisibilityRule
import app.common2.UnitOption
import app.common2.ViewColumn
import app.report.ReportDataHelper
import app.common.AppLog
import app.common.TimeUtil
import app.common.ToastUtils
import app.common.AppConstants.ProjectStore
import java.util.Date

abstract class BaseView : UnClickableLinearLayout {

    // data
    var viewColumn: ViewColumn? = null
    /**
     * Only used to show and hide the loading indicator around the three linked requests and for
     * the setListener setter.
     */
    var parseListener: ParseListener? = null
    /**
     * Carries the linked calculation, show/hide, real-time and skip-visit calls; when it is null
     * those requests hide the loading indicator and stop.
     */
    var parseDataListener: ParseDataListener? = null
    var afterChangedListener: AfterChangedCallback? = null

    // view
    var llItem: ViewGroup? = null
    /**
     * The view fields below stay null unless a subclass assigns them in bindViews, and the methods
     * here skip the parts whose view is null.
     */
    var tvTitle: TextView? = null
    var tvContent: TextView? = null
    var ivRemark: ImageView? = null
    /**
     * Decides in setData whether ivRemark is shown: hidden when null or empty.
     */
    var strRemark: String? = null
    var tvUnit: TextView? = null
    var tvWarnValue: TextView? = null
    var tvWarnValueFont: TextView? = null
    /**
     * Holds the title without the required star; ReadOnlyClickListener builds its toast from it.
     */
    var titleStr: String? = null
    /**
     * Copied from the column in setData; any non-zero value makes isNeedFul true.
     */
    private var needFul = 0
    /**
     * Returned by getValue and getContentText; getValue replaces it with an empty string when it
     * equals the select placeholder text.
     */
    var contentStr: String? = null
    var inputKeyStr: String? = null
    var tvRealTimeTips: TextView? = null
    /**
     * Last shown tip type from setRealTimeTips (1 or 2), or 0 after the tip is hidden;
     * realTimePass is false only while it is 2.
     */
    private var realTimeType = 0
    var activityName: String? = null
    /**
     * Plain flag with one getter and two setters that assign it the same way.
     */
    private var commitAfter = false

    // 单元选择
    private var unitDialog: CheckSelectDialog? = null

    // 单元的选择项
    private var unitCheckedList: MutableList<SelectOption>? = null

    // 单元的数据项
    private var unitList: MutableList<SelectOption>? = null

    /**
     * Created on the first negative calculated value and reused; its message keeps the column name
     * from that moment.
     */
    private var confirmDialog: LoadingDialog? = null

    /**
     * Read-only alias of viewColumn.
     */
    val viewColumnData: ViewColumn?
        get() = viewColumn

    /**
     * The only constructor, so these widgets are created in code with no XML attributes or default
     * style.
     */
    constructor(context: Context) : super(context, null, 0)

    /**
     * 绑定布局文件对应的id
     */
    abstract fun bindViews(view: View)

    /**
     * 初始化控件
     */
    abstract fun initViews()

    /**
     * 获取title信息
     */
    fun getTitle(): String? {
        // Returns the title without the red star that setTitle may have added.
        return titleStr
    }

    /**
     * 设置title的值，必填时在末尾加红色星号
     */
    open fun setTitle(title: String?) {
        // Stored before the check below, so titleStr updates even when there is no tvTitle or the
        // title is empty.
        titleStr = title
        if (tvTitle != null && !title.isNullOrEmpty()) {
            // needFul must be set before this call, which is why setData assigns it first;
            // setNeedFul alone does not redraw the title.
            if (isNeedFul) {
                val ss = SpannableStringBuilder("$title*")
                val color = Color.RED
                val foregroundSpan = ForegroundColorSpan(color)
                // The span covers only the appended star, for example title "Age" of length 3
                // gives a span from 3 to 4.
                ss.setSpan(foregroundSpan, title.length,
                        title.length + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvTitle?.setText(ss)
            } else {
                tvTitle?.text = title
            }
        }
    }

    /**
     * Same effect as assigning parseListener directly.
     */
    fun setListener(parseListener: ParseListener?) {
        this.parseListener = parseListener
    }

    /**
     * 获取布局文件的id
     */
    abstract fun getLayoutId(): Int

    /**
     * Runs during construction, before any subclass property initializers, so getLayoutId,
     * bindViews and initViews must not depend on fields the subclass initializes in its
     * declarations.
     */
    init {
        init()
    }

    private fun init() {
        // 1.加载布局
        val rootView = LayoutInflater.from(context).inflate(getLayoutId(), this, false)
        // Inflated without attaching and then added explicitly, so the layout root is always child
        // 0, which addChildView relies on.
        addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 2.绑定控件的id
        bindViews(rootView)
        // 3.初始化控件
        initViews()
        // Called after initViews, so tvUnit must be bound by then for the unit click to be wired.
        initClickListener()
    }

    /**
     * Overrides must call super, otherwise tvUnit loses its handler, which forwards to
     * onItemClicked at most once per 300 ms.
     */
    @CallSuper
    open fun initClickListener() {
        // 单位选择按钮 - 防重复点击
        tvUnit?.setOnClickListener(ClickThrottleListener(tvUnit!!, 300, this))
    }

    /**
     * 设置值
     *
     * @param viewColumn data
     */
    @CallSuper
    open fun setData(viewColumn: ViewColumn) {
        // Stored first because refreshUnitLabel and getMapReadValue read the field rather than the
        // parameter.
        this.viewColumn = viewColumn
        AppLog.logWithTag("tableBugTag", "name:${viewColumn.mapName},Id:${viewColumn.columnId}")
        // Assigned before setTitle so the required star reflects this column.
        needFul = viewColumn.needFul
        strRemark = viewColumn.remark
        setTitle(viewColumn.columnName)
        if (ivRemark != null) {
            if (strRemark.isNullOrEmpty()) {
                ivRemark?.visibility = View.GONE
            } else {
                ivRemark?.visibility = View.VISIBLE
            }
        }
        // May fill an automatic value and switch to read-only before the unit label is set up.
        setMapNameIsReadOnly(viewColumn)

        // 如果有单位信息，初始化单位显示
        refreshUnitLabel()
    }

    private fun refreshUnitLabel() {
        // Widgets without a unit view skip all unit handling, including building unitList.
        val view = tvUnit ?: return
        val units = viewColumn?.unitOptions
        // No units configured hides the unit label.
        if (units.isNullOrEmpty()) {
            view.visibility = GONE
            return
        }
        var displayUnit: String? = null
        AppLog.logWithTag("unitTag", "getUnit:${units.size}")
        // With several units the first one flagged isDefaultUnit == 1 is shown and unitList is
        // built for the dialog; if none is flagged displayUnit stays null. A single unit is shown
        // directly and unitList is left unchanged.
        if (units.size > 1) {
            // 取第一个默认单位
            for (unit in units) {
                if (unit.isDefaultUnit == 1) {
                    displayUnit = unit.unitName
                    break
                }
            }
            AppLog.logWithTag("unitTag", "unitName:$displayUnit")
            // Only ChEditText widgets get setupUnitDrawable, and only when there are several
            // units.
            if (this is ChEditText) {
                setupUnitDrawable()
            }
            unitList = buildUnitOptions(units, displayUnit)
        } else {
            displayUnit = units[0].unitName
        }
        view.visibility = VISIBLE
        // For example units [kg, g] with none flagged as default show the select string, while
        // [kg] alone shows "kg".
        view.text = if (displayUnit.isNullOrEmpty()) {
            context.getString(R.string.select)
        } else {
            displayUnit
        }
    }

    /**
     * 把单位转换成选择项，与默认单位相同的设为选中
     */
    private fun buildUnitOptions(units: List<UnitOption>?, str: String?): MutableList<SelectOption>? {
        // Returns null for empty input, which leaves setUnitSelect with nothing to match.
        if (units.isNullOrEmpty()) {
            return null
        }
        val list: MutableList<SelectOption> = ArrayList()
        for (unit in units) {
            val option = SelectOption()
            // Both text and value hold the unit name, so setUnitSelect matches by name.
            option.selectData = unit.unitName
            option.selectValue = unit.unitName
            // For units [kg, g] with default "g", only the g option starts checked; an empty
            // default checks none.
            if (!str.isNullOrEmpty() && unit.unitName == str) {
                option.isCheck = true
            }
            list.add(option)
        }
        return list
    }

    /**
     * 设置子项背景色
     */
    open fun setChildBackground() {
        // Colors the item row, if bound, with the child background resource.
        llItem?.setBackgroundColor(ContextCompat.getColor(context, R.color.child_background))
    }

    open fun setParentBackground() {
        // Colors the item row, if bound, with the parent background resource.
        llItem?.setBackgroundColor(ContextCompat.getColor(context, R.color.parent_background))
    }

    /**
     * 子类重写设置只读状态
     */
    open fun setReadOnly() {
        // Greys the title with the read_only color resource.
        tvTitle?.setTextColor(ContextCompat.getColor(context, R.color.read_only))
        // Replaces any click handler on the item row with one that shows the read-only toast,
        // throttled to 300 ms.
        llItem?.setOnClickListener(ReadOnlyClickListener(llItem!!, 300, this))
    }

    /**
     * 子类重写处理点击事件
     * 默认打开单位选择窗口
     */
    open fun onItemClicked() {
        val column = viewColumn ?: return
        // View type 7 is the type setIsOnlyType makes read-only, so such fields never open the
        // unit dialog.
        if (column.viewType == 7) {
            return
        }
        val list = column.unitOptions
        // A single unit leaves nothing to choose; a null or empty list still goes on and shows the
        // no-match toast.
        if (!list.isNullOrEmpty() && list.size == 1) {
            return
        }
        showUnitDialog()
    }

    /**
     * 显示单位选择对话框
     */
    private fun showUnitDialog() {
        val column = viewColumn ?: return
        val list = column.unitOptions
        // The toast text means that no matching item was found.
        if (list.isNullOrEmpty()) {
            ToastUtils.show("没有找到匹配项")
            return
        }
        // Created once and kept, so the listener is attached only on the first opening.
        if (unitDialog == null) {
            unitDialog = CheckSelectDialog(context)
            // 设置监听
            unitDialog?.setCheckItemListener(object : CheckSelectDialog.CheckListener {
                override fun onCheckChanged(checkList: MutableList<SelectOption>?) {
                    // Kept so the next opening, through setData2, shows the same selection.
                    unitCheckedList = checkList
                    if (!checkList.isNullOrEmpty()) {
                        // The label takes the first checked option's text; an empty selection
                        // leaves the label as it was.
                        tvUnit?.text = checkList[0].selectData
                    }
                    // 单位更新通知
                    onUnitChanged()
                }
            })
        }
        // A click while the dialog is open closes it instead of reopening it.
        if (unitDialog!!.isShowing) {
            unitDialog?.dismiss()
        } else {
            unitDialog?.show()
            // Title, mode, search and data are set again after each show; unitList is only built
            // by refreshUnitLabel for columns with several units.
            unitDialog?.setTitle(context.getString(R.string.select_unit))
            unitDialog?.setMode(true, false)
            unitDialog?.setSearchVisible(false)
            unitDialog?.setData2(unitList, unitCheckedList)
        }
    }

    /**
     * 子类可重写：单位变更后通知
     */
    open fun onUnitChanged() {
        // 默认空实现，子类可覆盖
    }

    private fun setMapNameIsReadOnly(viewColumn: ViewColumn) {
        val mapName = viewColumn.mapName
        AppLog.logWithTag("mapReadTag", "setMapNameIsReadOnly-mapName:$mapName")
        if (!mapName.isNullOrEmpty()) {
            // Only these two map names receive an automatic value; every column still goes through
            // setIsOnlyType below.
            if (mapName == "fzj_input_person" || mapName == "fzj_input_date") {
                AppLog.logWithTag("mapReadTag", "setMapNameIsReadOnly-mapName1:$mapName")
                // The empty string is returned unchanged for other map names, and an empty result
                // skips setReadValueOtherData.
                val isMapReadValue = getMapReadValue("")
                AppLog.logWithTag("mapReadTag", "setMapNameIsReadOnly-isMapReadValue:$isMapReadValue")
                // A missing login, where realName is null, also skips the automatic value.
                if (!isMapReadValue.isNullOrEmpty()) {
                    setReadValueOtherData(isMapReadValue)
                }
            }
        }
        setIsOnlyType(viewColumn)
    }

    /**
     * Returns str unless the column's map name is one of the two handled names: the person name
     * gives the logged-in user's realName, the date name gives the current date formatted
     * year-month-day.
     */
    open fun getMapReadValue(str: String?): String? {
        var isMapReadValue = str
        viewColumn?.let { vc ->
            val mapName = vc.mapName
            AppLog.logWithTag("mapReadTag", "mapName:$mapName")
            if (!mapName.isNullOrEmpty()) {
                if (mapName == "fzj_input_person") {
                    val user = ProjectStore.getLoginInfo()
                    isMapReadValue = user?.realName
                } else {
                    if (mapName == "fzj_input_date") {
                        isMapReadValue = TimeUtil.formatDate(Date(), "yyyy-MM-dd")
                    }
                }
            }
        }
        return isMapReadValue
    }

    // 子类在这里设置特定的只读的 值的
    open fun setReadValueOtherData(valueStr: String) {
        // Default display of an automatic read-only value; subclasses can override it to store the
        // value elsewhere.
        tvContent?.text = valueStr
    }

    // 设置是onlyOne
    private fun setIsOnlyType(viewColumn: ViewColumn) {
        // View type 7 makes the field read-only through setReadOnly.
        val viewType = viewColumn.viewType
        if (viewType == 7) {
            setReadOnly()
        }
    }

    /**
     * 设置数据（子类一定要重写此方法）
     *
     * @param columnValue ColumnValue 列的包含的值的类
     */
    open fun setValue(columnValue: ColumnValue) {
        // Subclasses are expected to override this; the base version fills the text and the unit
        // from the given value.
        AppLog.logWithTag("BaseView", "setValue: " + columnValue.inputValue)
        // An empty input value leaves the current text in place, because setContent ignores it.
        setContent(columnValue.inputValue)
        // Must come after setData, because matching needs the unitList that refreshUnitLabel
        // built.
        setUnitSelect(columnValue.currentUnit) // 设置单位选择
    }

    /**
     * 根据单位选中对应的单位选择项
     */
    private fun setUnitSelect(unitStr: String?) {
        AppLog.logWithTag("BaseView", "unitLists: $unitList")
        // Without a unit view the saved unit is ignored.
        if (tvUnit == null) {
            return
        }
        // unitList exists only for columns with several units, so single-unit columns keep the
        // label chosen in setData.
        if (unitStr.isNullOrEmpty() || unitList.isNullOrEmpty()) {
            return
        }
        // The label shows the saved unit even when no option matches it.
        tvUnit?.text = unitStr
        if (unitCheckedList == null) {
            unitCheckedList = ArrayList()
        }
        // Cleared and refilled so the dialog opens with exactly the options whose value equals the
        // saved unit, for example "g" checks only the g option.
        unitCheckedList?.clear()
        val options = unitList
        if (options != null) {
            for (option in options) {
                AppLog.logWithTag("BaseView", "unitStr: " + unitStr + ",SelectData:" + option.selectValue)
                AppLog.logWithTag("BaseView", "==:" + (option.selectValue == unitStr))
                if (option.selectValue == unitStr) {
                    unitCheckedList?.add(option)
                }
            }
        }
    }

    /**
     * 设置textView的值
     *
     * @param content value
     */
    open fun setContent(content: String?) {
        // Null or empty content is ignored, so the placeholder and its color stay.
        if (!content.isNullOrEmpty()) {
            tvContent?.text = content
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
        }
    }

    /**
     * 设置连线计算值
     *
     * @param calculateValue value
     */
    open fun setCalculateColIdsValue(calculateValue: String?) {
        // Negative numbers need confirmation first: "-3" opens the dialog, while "3", " " or text
        // that is not a number is written at once.
        if (!calculateValue.isNullOrEmpty() && isNegative(calculateValue)) {
            showNegativeConfirm(calculateValue)
        } else {
            setValue(calculateValue)
        }
    }

    /**
     * String overload, not the ColumnValue one; null writes an empty text.
     */
    open fun setValue(calculateValue: String?) {
        tvContent?.text = calculateValue ?: ""
    }

    private fun showNegativeConfirm(value: String?) {
        if (confirmDialog == null) {
            confirmDialog = LoadingDialog(context)
            // The content is the column name followed by the can-it-be-negative string.
            confirmDialog?.setStyle(1)
            confirmDialog?.setContent(viewColumn?.columnName + context.getString(R.string.can_it_be_negative))
        }
        // Both actions are bound again on each call, so confirming writes the latest value rather
        // than the one from when the dialog was created; the first action only closes the dialog.
        confirmDialog?.setButtonActions({ confirmDialog!!.dismiss() },
                { // 用户确认可以为负时的处理逻辑
                    setValue(value)
                    confirmDialog?.dismiss()
                })
        // A call while the dialog is open closes it and writes nothing.
        if (confirmDialog!!.isShowing) {
            confirmDialog?.dismiss()
        } else {
            confirmDialog?.show()
        }
    }

    // 子类（主要是单选和多选处理）
    open fun setRadioCalculateColIdsValue(calculateValue: String?) {
        // Only changes the text color, never the text, so it is called after
        // setCalculateColIdsValue.
        if (tvContent == null) {
            return
        }
        val options = viewColumn?.optionList
        var option: SelectOption? = null
        if (options != null) {
            for (op in options) {
                var isSelected = false
                // Empty input matches no option; calculateValues passes " " for an empty result,
                // which matches only an option whose value is " ".
                if (!calculateValue.isNullOrEmpty()) {
                    isSelected = calculateValue == op.selectValue
                }
                if (isSelected) {
                    option = op
                    break
                }
            }
        }
        // A matching option gets the black_33 color resource, anything else black_66.
        if (option != null) {
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
        } else {
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_66))
        }
    }

    /**
     * 设置连线计算值的单位
     *
     * @param unit value
     */
    open fun setCalculateColIdsUnit(unit: String?) {
        // Null writes an empty unit; calculateValues calls this only for a non-empty unit.
        if (tvUnit == null) {
            return
        }
        tvUnit?.text = unit ?: ""
    }

    /**
     * 取值
     *
     * @return ColumnValue
     */
    open fun getValue(): ColumnValue {
        val value: String
        // Changes the field itself, so later calls to getContentText also see an empty string.
        if (contentStr == context.getString(R.string.select)) {
            contentStr = ""
        }
        val column = viewColumn
        var currentUnit: String = ""
        // The unit label wins when it exists; otherwise the first configured unit name is used.
        if (tvUnit != null) {
            currentUnit = tvUnit!!.text.toString()
        } else if (column != null) {
            if (column.unitOptions != null
                    && column.unitOptions!!.isNotEmpty()) {
                currentUnit = column.unitOptions!![0].unitName.toString()
            }
        }
        // Despite its name, value holds the unit: the select placeholder or an empty label gives
        // an empty string, while "kg" stays "kg".
        value = if (currentUnit.isNotEmpty() && currentUnit != context.getString(R.string.select)) {
            currentUnit
        } else {
            ""
        }
        // isRequired and fieldInputType fall back to 0 when no column is set, and the child value
        // list is always empty here.
        return ColumnValue(column?.fieldId, column?.fieldName, column?.enName,
                column?.columnName, column?.isRequired ?: 0, column?.fieldInputType ?: 0,

                contentStr, inputKeyStr, value, ArrayList())
    }

    /**
     * 取值（子类可重写此方法）
     *
     * @return String
     */
    open fun getText(): String? {
        // Null means the widget has no content view; otherwise the trimmed text, which may be
        // empty.
        if (tvContent == null) {
            return null
        }
        return tvContent?.text.toString().trim()
    }

    fun setAfterContentChangedListener(afterContentChangedListener: AfterChangedCallback?) {
        this.afterChangedListener = afterContentChangedListener
    }

    fun setDataListener(pareDataListener: ParseDataListener?) {
        parseDataListener = pareDataListener
    }

    /**
     * 根据状态设置预警值的图标
     *
     * @param status 0：普通图标，1：预警图标
     */
    open fun setWarnStatus(status: Int): Int {
        // Status 0 sets the nomal_ls icon, 1 sets warn_ls, and any other value leaves the icon as
        // it is; the status comes back unchanged.
        val warnView = tvWarnValue
        if (warnView != null) {
            if (status == 0) {
                warnView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.nomal_ls)
                        , null, null, null)
            } else if (status == 1) {
                warnView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.warn_ls)
                        , null, null, null)
            }
        }
        return status
    }

    /**
     * 预警值提示信息
     *
     * @param warnValue
     */
    fun showWarnValue(warnValue: String?, isRed: Boolean) {
        // Needs both views; widgets lacking either never show range messages.
        if (tvWarnValue == null || tvWarnValueFont == null) {
            return
        }
        if (!warnValue.isNullOrEmpty()) {
            tvWarnValue?.text = warnValue
            tvWarnValue?.visibility = View.VISIBLE
            tvWarnValueFont?.visibility = View.VISIBLE
            // isRed chooses the nomal_ls icon with the first color, false chooses warn_ls with the
            // second.
            if (isRed) {
                tvWarnValue?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.nomal_ls)
                        , null, null, null)
                tvWarnValueFont?.setTextColor(Color.parseColor("#FE330F"))
                tvWarnValue?.setTextColor(Color.parseColor("#FE330F"))
            } else {
                tvWarnValue?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.warn_ls)
                        , null, null, null)
                tvWarnValueFont?.setTextColor(Color.parseColor("#FEA50F"))
                tvWarnValue?.setTextColor(Color.parseColor("#FEA50F"))
            }
        } else {
            // An empty message hides both views and clears the text.
            tvWarnValue?.visibility = View.GONE
            tvWarnValueFont?.visibility = View.GONE
            tvWarnValue?.text = ""
        }
    }

    /*
     * 预警值判断
     * @param text String
     * @return boolean
     */
    fun checkWarnValue(text: String?): Boolean {
        // Returns false only for a hard limit breach or an exception; warnings still return true.
        // For max "100" and warning max "80", "90" shows the high-value warning and returns true,
        // while "120" shows the maximum message and returns false.
        AppLog.logWithTag("warnValueTag", "text1:$text")
        // 判断输入值的大小
        if (text.isNullOrEmpty() || ReportDataHelper.isPlaceholderText(text)) {
            showWarnValue(null, false)
            return true
        }
        if (text.toFloatOrNull() == null) {
            showWarnValue(null, false)
            return true
        }
        try {
            val column = viewColumn
            val maxVal = column?.maxValue
            AppLog.logWithTag("warnValueTag", "maxValue:$maxVal")
            if (maxVal != null && isGreaterThan(text, maxVal)) {
                showWarnValue(concatText("最大值为", maxVal), true)
                return false
            }
            val minVal = column?.minValue
            AppLog.logWithTag("warnValueTag", "minValue:$minVal,text:$text")
            if (minVal != null && isLessThan(text, minVal)) {
                showWarnValue(concatText("最小值为", minVal), true)
                return false
            }
            val maxWarnVal = column?.maxWarnValue
            AppLog.logWithTag("warnValueTag", "maxWarnValue:$maxWarnVal")
            // A warning limit of "0" is skipped, while a hard limit of "0" still applies.
            if (maxWarnVal != null && maxWarnVal != "0" && isGreaterThan(text, maxWarnVal)) {
                showWarnValue(concatText("输入值偏高，请核实，预警值为", maxWarnVal), false)
                return true
            }
            val minWarnVal = column?.minWarnValue
            AppLog.logWithTag("warnValueTag", "maxValue:$maxVal")
            if (minWarnVal != null && minWarnVal != "0" && isLessThan(text, minWarnVal)) {
                showWarnValue(concatText("输入值偏低，请核实，预警值为", minWarnVal), false)
                return true
            }
        } catch (e: Exception) {
            // An exception returns false and leaves the previous message on screen.
            e.printStackTrace()
            return false
        }
        showWarnValue(null, false)
        return true
    }

    /**
     * 按第一项或第二项的范围检查值，结果放入map：
     * key为false表示超出最大最小值，key为true表示通过或仅有预警
     */
    fun checkValueRange(index: Int, value: String, booleanStringHashMap: HashMap<Boolean, String>) {
        // Writes one entry per call; since the map is keyed by Boolean, a reused map can still
        // hold an entry under the other key from an earlier call. Empty values pass.
        if (value.isEmpty()) {
            booleanStringHashMap[true] = ""
            return
        }
        try {
            // Index 1 uses the first limits and skips warning limits of "0"; index 2 uses the
            // second limits and does not skip "0"; any other index passes.
            if (index == 1) {
                val maxVal = viewColumn?.maxValue
                if (maxVal != null && isGreaterThan(value, maxVal)) {
                    booleanStringHashMap[false] = concatText("第一项最大值为", maxVal)
                    return
                }
                val minVal = viewColumn?.minValue
                if (minVal != null && isLessThan(value, minVal)) {
                    booleanStringHashMap[false] = concatText("第一项最小值为", minVal)
                    return
                }
                val maxWarnVal = viewColumn?.maxWarnValue
                if (maxWarnVal != null && maxWarnVal != "0" && isGreaterThan(value, maxWarnVal)) {
                    booleanStringHashMap[true] = concatText("第一项最大预警值为", maxWarnVal)
                    return
                }
                val minWarnVal = viewColumn?.minWarnValue
                if (minWarnVal != null && minWarnVal != "0" && isLessThan(value, minWarnVal)) {
                    booleanStringHashMap[true] = concatText("第一项最小预警值为", minWarnVal)
                    return
                }
            } else if (index == 2) {
                val maxVal = viewColumn?.secondMaxValue
                if (maxVal != null && isGreaterThan(value, maxVal)) {
                    booleanStringHashMap[false] = concatText("第二项最大值为", maxVal)
                    return
                }
                val minVal = viewColumn?.secondMinValue
                if (minVal != null && isLessThan(value, minVal)) {
                    booleanStringHashMap[false] = concatText("第二项最小值为", minVal)
                    return
                }
                val maxWarnVal = viewColumn?.secondMaxWarnValue
                if (maxWarnVal != null && isGreaterThan(value, maxWarnVal)) {
                    booleanStringHashMap[true] = concatText("第二项最大预警值为", maxWarnVal)
                    return
                }
                val minWarnVal = viewColumn?.secondMinWarnValue
                if (minWarnVal != null && isLessThan(value, minWarnVal)) {
                    booleanStringHashMap[true] = concatText("第二项最小预警值为", minWarnVal)
                    return
                }
            }
            booleanStringHashMap[true] = ""
        } catch (e: Exception) {
            e.printStackTrace()
            // Failures count as passing here, unlike checkWarnValue, which returns false.
            booleanStringHashMap[true] = ""
        }
    }

    /**
     * 默认的校验结果：通过
     */
    open fun validateValue(): HashMap<Boolean, String> {
        // Default for widgets without their own validation: a single true entry with no message.
        val map = HashMap<Boolean, String>()
        map[true] = ""
        return map
    }

    /*
     * 拼接提示信息
     * @param txt String
     * @param num String
     * @return String
     */
    fun concatText(txt: String, num: String): String {
        // Joins without a separator, for example the maximum prefix followed by "100".
        return txt + num
    }

    /**
     * 判断值是否小于所给的值的
     * @param value String
     *
     *
     * @param min String
     *
     *
     * @return boolean
     */
    fun isLessThan(value: String, min: String): Boolean {
        // Each side that cannot be parsed counts as 0, so isLessThan("abc", "5") is true and a
        // limit such as "x" acts as 0.
        return parseFloatOrZero(value) < parseFloatOrZero(min)
    }


    /**
     * 判断值是否大于所给的值
     *
     * @param value    String
     **
     * @param max String
     **
     * @return boolean
     */
    fun isGreaterThan(value: String, max: String): Boolean {
        // Same parsing as isLessThan: "12" against an unparseable maximum reads as 12 > 0, which
        // is true.
        return parseFloatOrZero(value) > parseFloatOrZero(max)
    }


    /**
     * 安全解析float（解析失败返回0）
     *
     * @param str String
     * @return float
     */
    private fun parseFloatOrZero(str: String): Float {
        // Any parsing failure gives 0 instead of an exception, so the callers never throw for a
        // bad number.
        return try {
            str.toFloat()
        } catch (e: Exception) {
            0f
        }
    }

    fun isCommitAfter(): Boolean {
        return commitAfter
    }

    fun setCommitAfter(commitAfter: Boolean) {
        this.commitAfter = commitAfter
    }

    fun setCommitAfterType(isAfter: Boolean) {
        this.commitAfter = isAfter
    }

    fun setTextColor(color: Int) {
        // color is a color resource id, not a color value, because it is resolved through
        // ContextCompat.getColor.
        AppLog.logWithTag("bugTag", "color:$color")
        tvTitle?.setTextColor(ContextCompat.getColor(context, color))
    }

    open fun getTypeName(): String?
        {
            // Default type name shown for the field: the format string resource.
            return context.getString(R.string.format)
        }

    /**
     * true 表示输入的数据必填
     *
     * @return
     */
    open val isNeedFul: Boolean
        get() = needFul != 0

    open fun setNeedFul(flag: Boolean) {
        // Changes only the flag; call setTitle again to add or remove the star.
        needFul = if (flag) 1 else 0
    }

    open fun setUnitMonth(isShowMonth: Boolean) {
        // True shows the fixed month unit text; false rebuilds the label from the column, which
        // can also rebuild unitList.
        if (isShowMonth) {
            tvUnit?.text = "月"
        } else {
            refreshUnitLabel()
        }
    }

    /**
     * OCR值
     *
     * @param columnValue ColumnValue
     */
    open fun setOcrValue(columnValue: ColumnValue) {
        // OCR results go through the normal setValue path unless a subclass overrides this.
        setValue(columnValue)
    }

    open fun setOptionsData(optionLists: MutableList<SelectOption>?) {
        // Writes into the column's own option list, which setRadioCalculateColIdsValue reads;
        // nothing happens before setData.
        viewColumn?.optionList = optionLists
    }

    /**
     * Mirrors the unit logic in getValue but can return null when the first unit's name is null.
     */
    open fun getUnit(): String? {
        var currentUnit: String? = ""
        if (tvUnit != null) {
            currentUnit = tvUnit!!.text.toString()
        } else {
            val column = viewColumn ?: return currentUnit
            if (column.unitOptions != null
                    && column.unitOptions!!.isNotEmpty()) {
                currentUnit = column.unitOptions!![0].unitName
            }
        }
        // The select placeholder text means no unit was chosen, so it gives an empty string.
        return if (currentUnit == context.getString(R.string.select)) {
            ""
        } else {
            currentUnit
        }
    }

    /**
     * 实时检测不是数据错误时为通过
     *
     * @return
     */
    open val realTimePass: Boolean
        get() = realTimeType != 2

    /**
     * Range check messages: false with a message when the value is out of range. Fields without a
     * range check return an empty map, which reads as in range.
     */
    open fun getBooleanMessages(): Map<out Boolean?, String?> = HashMap<Boolean, String>()

    /**
     * 设置实时检测的提示
     *
     * @param tips  提示语
     * @param color 字体的颜色
     * @param type  1：预警图标，2：普通图标，其它值隐藏提示
     */
    fun setRealTimeTips(tips: String?, color: String?, type: Int) {
        // Widgets without a tip view ignore real-time results, and realTimeType stays 0 for them.
        if (tvRealTimeTips == null) {
            return
        }
        // A tip appears only with text, a color and type 1 or 2; anything else hides it and resets
        // the type to 0.
        if (!tips.isNullOrEmpty()
                && !color.isNullOrEmpty() && (type == 1 || type == 2)
        ) {
            // Type 2 uses the nomal_ls icon and type 1 warn_ls; realTimePass fails only for type
            // 2.
            if (type == 2) {
                tvRealTimeTips?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.nomal_ls)
                        , null, null, null)
            } else {
                tvRealTimeTips?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.warn_ls)
                        , null, null, null)
            }
            realTimeType = type
            tvRealTimeTips?.text = tips
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as an empty or named-but-unknown color.
            tvRealTimeTips?.setTextColor(Color.parseColor(color))
            tvRealTimeTips?.visibility = View.VISIBLE
        } else {
            // 提示为空就设置为隐藏
            realTimeType = 0
            tvRealTimeTips?.visibility = View.GONE
        }
    }

    /**
     * 判断值是否是负数
     *
     * @param calculateValue String
     *
     * @return boolean
     */
    fun isNegative(calculateValue: String): Boolean {
        // Only NumberFormatException is caught: "-0.5" is true, "abc" is false, and "-0" parses to
        // -0.0, which is not below 0.
        return try {
            val doubleValue = calculateValue.toDouble()
            doubleValue < 0
        } catch (e: NumberFormatException) {
            // 处理可能的数字格式异常
            false
        }
    }

    /**
     * 子类重写：是否可编辑值
     */
    open fun isValueEditable(): Boolean = true

    /** View lookup cache of the widgets that keep one; the base looks the id up directly. */
    open fun findCachedView(id: Int): View? = findViewById(id)

    /**
     * No cache in the base class, so there is nothing to clear.
     */
    open fun clearViewCache() {}

    /**
     * Returns the stored field, which may differ from what tvContent shows.
     */
    open fun getContentText(): String? {
        return contentStr
    }

    open fun addChildView(view: View?) {
        // Before init adds the inflated layout there is no child, so the view is dropped.
        if (childCount <= 0) {
            return
        }
        // Child 0 is the layout root added in init; a root that is not a ViewGroup ignores the
        // view.
        val llMain = getChildAt(0)
        if (llMain != null && llMain is ViewGroup) {
            llMain.addView(view)
        }
    }

    /**
     * 请求联动计算的值
     */
    open fun calculateValues() {
        // 如果此时，正在更新选项的数据，那么不去发起请求
        val isValueFilling = FormViewHelper.isFlag
        // Skipped while the form is being filled with values, so loading saved data does not
        // trigger requests.
        AppLog.logWithTag("calculateTag", "isValueFilling:$isValueFilling")
        if (isValueFilling) {
            return
        }
        // A comma-separated list of field ids whose current values feed the calculation.
        val calculateColIds = viewColumn?.calculateColIds
        AppLog.logWithTag("calculateTag", "calculateColIds:$calculateColIds")
        if (calculateColIds.isNullOrEmpty()) {
            return
        }
        parseListener?.showLoading()
        var tableName: String? = null
        // The table name only comes from a TableActivity; in other hosts it stays null in every
        // LinkField.
        if (context is TableActivity) {
            tableName = (context as TableActivity).tableName
        }
        val calculateColIdList: MutableList<String> = ArrayList()
        val valueList = ArrayList<LinkField>()
        // "a,b" gives ["a", "b"]; the parts are not trimmed, so "a, b" looks up " b".
        if (calculateColIds.contains(",")) {
            val temp = calculateColIds.split(",")
            calculateColIdList.addAll(temp)
        } else {
            calculateColIdList.add(calculateColIds)
        }
        for (id in calculateColIdList) {
            // Widget roots are kept per context string, so only fields of the same screen are
            // found.
            val rootView = FindView.rootViewMap[context.toString()]
            val columnValue = FindView.findValueById(rootView, id)
            AppLog.logWithTag("calculateTag", "columnValue:$columnValue")
            if (columnValue == null) {
                continue
            }
            // A type-9 group is sent whole as JSON, with its field id in both of the first two
            // slots.
            if (FormViewHelper.isType9Group(columnValue.fieldInputType)) {
                valueList.add(LinkField(columnValue.fieldID, columnValue.fieldID,
                        JsonHelper.getInstance().toJsonSafe(columnValue)))
                continue
            }
            // Type 16 sends the parent value plus one entry per child; a type-16 value that is not
            // a BasicColumnValue adds nothing.
            if (columnValue.fieldInputType == 16) {
                if (columnValue is BasicColumnValue) {
                    val columnValueList = columnValue.columnValueList
                    valueList.add(LinkField(tableName, columnValue.fieldID, columnValue.inputValue))
                    if (columnValueList != null) {
                        for (item in columnValueList) {
                            valueList.add(LinkField(tableName, item.fieldID, item.inputValue))
                        }
                    }
                }
                continue
            }
            valueList.add(LinkField(tableName, columnValue.fieldID, columnValue.inputValue))
        }
        AppLog.logWithTag("calculateTag", "valueList:${valueList.isEmpty()}")
        // None of the listed fields was found, so the request is dropped.
        if (valueList.isEmpty()) {
            parseListener?.hideLoading()
            return
        }
        // 有值的排在前面，空值的排在后面
        val valueListToSave = ArrayList<LinkField>()
        // Values are reordered so filled ones come first: [A="1", B="", C="2"] becomes [A, C, B];
        // null values also go last.
        for (one in valueList) {
            if (!one.value.isNullOrEmpty()) {
                valueListToSave.add(one)
            }
        }
        for (item in valueList) {
            if (item.value.isNullOrEmpty()) {
                valueListToSave.add(item)
            }
        }
        AppLog.logWithTag("calculateTag", "parseDataListener:${parseDataListener == null},valueListToSave:${valueListToSave.size}")
        // Checked after the list is built, so the lookups above run even without a listener.
        if (parseDataListener == null) {
            parseListener?.hideLoading()
            return
        }
        AppLog.logWithTag("calculateTag", "valueListToSave:${JsonHelper.getInstance().gson.toJson(valueListToSave)}")
        parseDataListener?.requestValueSave(tableName, JsonHelper.getInstance().gson.toJson(valueListToSave), object : ValueSaveListener {
            override fun onSuccess(ans: List<FieldInfo>?) {
                AppLog.logWithTag("calculateTag", "optionList:${ans.isNullOrEmpty()}")
                parseListener?.hideLoading()
                if (ans == null) return
                for (item in ans) {
                    // A result can update several widgets that share its field id, including this
                    // one.
                    val filterFieldId = findFieldViews(item.fieldId)
                    AppLog.logWithTag("calculateTag", "filterFieldId:$filterFieldId")
                    if (filterFieldId == null) continue
                    for (viewItem in filterFieldId) {
                        AppLog.logWithTag("calculateTag", "FieldValue:${item.fieldValue}")
                        // An empty result writes " ", which overwrites the previous content rather
                        // than keeping it.
                        if (item.fieldValue.isNullOrEmpty()) {
                            viewItem.setCalculateColIdsValue(" ")
                            viewItem.setRadioCalculateColIdsValue(" ")
                        } else {
                            viewItem.setCalculateColIdsValue(item.fieldValue)
                            viewItem.setRadioCalculateColIdsValue(item.fieldValue)
                        }
                        // The unit is changed only when the result carries one.
                        if (!item.fieldUnit.isNullOrEmpty()) {
                            viewItem.setCalculateColIdsUnit(item.fieldUnit)
                        }
                    }

                }
            }

            // Errors hide the loading indicator and show the message as a toast.
            override fun onError(msg: String) {
                parseListener?.hideLoading()
                ToastUtils.show(msg)
            }
        })
    }

    /**
     * 联动显示与隐藏
     */
    fun sendShowHideRequest() {
        // Same fill-in guard as calculateValues.
        val flag = FormViewHelper.isFlag
        AppLog.logWithTag("calculateTag", "isValueFilling:$flag")
        if (flag) {
            return
        }
        // Comma-separated ids of the fields whose values decide which fields are shown.
        val valueColIds = viewColumn?.valueColIds
        if (valueColIds.isNullOrEmpty()) {
            return
        }
        parseListener?.showLoading()

        val showHideColIdList: MutableList<String> = ArrayList<String>()
        val valueList = ArrayList<LinkField>()
        showHideColIdList.clear()

        if (valueColIds.contains(",")) {
            val temp = valueColIds.split(",")
            showHideColIdList.addAll(temp)
        } else {
            showHideColIdList.add(valueColIds)
        }

        for (id in showHideColIdList) {
            val rootView = FindView.rootViewMap[context.toString()]
            val columnValue = FindView.findValueById(rootView, id)
            if (columnValue == null) {
                continue
            }
            // Group values are sent as JSON like in calculateValues; the other entries use the
            // two-argument LinkField with no table name.
            if (FormViewHelper.isType9Group(columnValue.fieldInputType)) {
                valueList.add(LinkField(columnValue.fieldID, columnValue.fieldID,
                        JsonHelper.getInstance().toJsonSafe(columnValue)))
            } else if (columnValue.fieldInputType == 16) {
                // Type 16 sends the parent and its children through addColumnValues.
                if (columnValue is BasicColumnValue) {
                    valueList.add(LinkField(columnValue.fieldID, columnValue.inputValue))
                    val columnValueList = columnValue.columnValueList
                    if (columnValueList != null) {
                        addColumnValues(columnValueList, valueList)
                    }
                }
            } else {
                valueList.add(LinkField(columnValue.fieldID, columnValue.inputValue))
            }
        }
        if (valueList.size == 0) {
            parseListener?.hideLoading()
            return
        }
        AppLog.logWithTag("showHideTag",
                "valueList:${JsonHelper.getInstance().toJsonSafe(valueList)}")
        if (parseDataListener == null) {
            parseListener?.hideLoading()
            return
        }
        // The request is keyed by this column's id rather than a table name.
        parseDataListener?.parseShowHide(viewColumn?.columnId,
                JsonHelper.getInstance().toJsonSafe(valueList),
                object : ShowHideListener {
                    override fun onSuccess(showHideEntity: VisibilityRule) {

                        parseListener?.hideLoading()
                        // The rule is applied to this widget's parent, so sibling fields change
                        // visibility; the view must still have a ViewGroup parent when the answer
                        // arrives, or the cast throws.
                        FindView.applyShowHide(showHideEntity, parent as ViewGroup)
                    }

                    // Errors only hide the loading indicator, with no toast.
                    override fun onError(str: String) {
                        parseListener?.hideLoading()
                    }
                })
    }

    /**
     * Adds one table-less entry per child value.
     */
    private fun addColumnValues(columnValueList: List<ColumnValue>, valueList: MutableList<LinkField>) {
        for (item in columnValueList) {
            valueList.add(LinkField(item.fieldID, item.inputValue))
        }
    }

    /**
     * 请求实时检测，并把结果提示到对应的控件上
     */
    fun sendRealTimeCheck() {
        // Unlike the other two requests, this one does not check the fill-in flag.
        val column = viewColumn ?: return
        val realTimeColIds = column.realTimeColIds
        if (realTimeColIds.isNullOrEmpty()) {
            return
        }
        parseListener?.showLoading()
        val realTimeColIdList: MutableList<String> = ArrayList()
        val valueList: MutableList<RealTimeParam> = ArrayList()
        if (realTimeColIds.contains(",")) {
            realTimeColIdList.addAll(realTimeColIds.split(","))
        } else {
            realTimeColIdList.add(realTimeColIds)
        }
        for (id in realTimeColIdList) {
            val rootView = FindView.rootViewMap[context.toString()]
            val columnValue = FindView.findValueById(rootView, id) ?: continue
            // Group values go as JSON built with gson directly, with empty strings in the first
            // and third slots, and keep the group's current unit.
            if (FormViewHelper.isType9Group(columnValue.fieldInputType)) {
                valueList.add(RealTimeParam("", columnValue.fieldID, "",
                        JsonHelper.getInstance().gson.toJson(columnValue), columnValue.currentUnit))
                continue
            }
            // Unlike calculateValues, a type-16 value that is not a BasicColumnValue still falls
            // through to the general entry below.
            if (columnValue.fieldInputType == 16 && columnValue is BasicColumnValue) {
                valueList.add(RealTimeParam(columnValue.fieldID, columnValue.inputValue, columnValue.currentUnit))
                val columnValueList = columnValue.columnValueList
                if (columnValueList != null) {
                    for (item in columnValueList) {
                        valueList.add(RealTimeParam(item.fieldID, item.inputValue, item.currentUnit))
                    }
                }
                continue
            }
            valueList.add(RealTimeParam(columnValue.fieldID, columnValue.inputValue, columnValue.currentUnit))
        }
        if (valueList.isEmpty()) {
            parseListener?.hideLoading()
            return
        }
        AppLog.logWithTag("realTag", "parseDataListener:${parseDataListener == null}")
        val dataListener = parseDataListener
        if (dataListener == null) {
            parseListener?.hideLoading()
            return
        }
        // Sent under this column's id; each answer names the field whose widgets should show a
        // tip.
        dataListener.saveColumnValue(column.columnId, valueList, object : RealTimeCallback {
            override fun onError(message: String?) {
                parseListener?.hideLoading()
                ToastUtils.show(message)
            }

            override fun onSuccess(realTimeList: List<ValidationMessage>?) {
                parseListener?.hideLoading()
                if (realTimeList == null) return
                for (result in realTimeList) {
                    // A result id with no matching widgets is skipped.
                    val fieldViews = findFieldViews(result.id) ?: continue
                    for (view in fieldViews) {
                        // Sets the tip and realTimeType of each matching widget, which is what
                        // realTimePass reads later.
                        view.setRealTimeTips(result.errMsg, result.colorAttr, result.promptType)

                    }
                }
            }
        })
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE give false, and ancestors' visibility is not
     * checked.
     */
    val isVisibleForValue: Boolean
        get() {
            val effect = visibility == View.VISIBLE
            AppLog.logWithTag("shouldReturnValue", "${getTitle()}$effect")
            return effect
        }

    /**
     * Returns null for an empty id or when no root is registered for this context.
     */
    private fun findFieldViews(fieldId: String?): List<BaseView>? {
        if (fieldId.isNullOrEmpty()) return null
        val rootViewMap = FindView.rootViewMap[context.toString()] ?: return null
        return FindView.collectViewsByFieldId(fieldId, rootViewMap)
    }

    /**
     * 字段需要跳过访视时，通知跳过
     */
    open fun checkSkipVisit() {
        // Notifies only when skipVisit is exactly 1; any other value does nothing.
        AppLog.logWithTag("columnIdTag", "viewColumn:${viewColumn}")
        val column = viewColumn ?: return
        AppLog.logWithTag("columnIdTag", "IsSkipVisit:${column.skipVisit}")
        if (column.skipVisit != 1) return
        parseDataListener?.onColumnChanged(column.columnId)
    }


    /**
     * 含有“#”的项移到最后
     */
    fun normalizeFieldIds(text: String?): String? {
        // Null or empty gives null, and text without "#" is returned unchanged.
        if (text.isNullOrEmpty()) {
            return null
        }
        if (!text.contains("#")) return text
        val arrays = text.split(",").toTypedArray()
        // Each item with "#" is swapped with the current last item: "a#,b,c" becomes "c,b,a#",
        // which also reverses b and c.
        for (i in arrays.indices) {
            val item = arrays[i]
            if (item.contains("#")) {
                arrays[i] = arrays[arrays.size - 1]
                arrays[arrays.size - 1] = item
            }
        }
        // 重新组装
        var newId = ""
        for (i in arrays.indices) {
            newId += arrays[i] + ","
        }
        // Removes the trailing comma added by the loop above.
        val lastComma = newId.lastIndexOf(",")
        newId = newId.substring(0, lastComma)
        return newId
    }


    /**
     * 删除左右的字符
     *
     * @param str
     * @param pattern
     * @return
     */
    open fun stripPattern(str: String?, pattern: String): String? {
        // Null, empty text or an empty pattern come back unchanged.
        var retStr = str
        if (retStr.isNullOrEmpty() || pattern.isEmpty()) {
            return retStr
        }

        // 剔除开头
        if (retStr.startsWith(pattern)) {
            // Each pass removes one character from each end that matches.
            retStr = retStr.substring(1, retStr.length)
        }

        // 剔除结尾
        if (retStr.endsWith(pattern)) {
            retStr = retStr.substring(0, retStr.length - 1)
        }
        // 在判断一遍，如果再存在开头或者结尾就执行一次
        if (retStr.startsWith(pattern) || retStr.endsWith(pattern)) {
            retStr = stripPattern(retStr, pattern)
        }
        return retStr
    }

}
