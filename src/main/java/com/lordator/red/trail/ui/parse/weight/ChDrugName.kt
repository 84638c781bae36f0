/*
 * A form control that enters a drug as a main category name plus a child item, using two
 * autocomplete boxes linked through a category list fetched from parseDataListener. setData builds
 * the option chips, starts the fetch and sets hints. The fetch callback stores the list, fills the
 * main dropdown and restores the selection fields from text already in the boxes. Touching the
 * child box rebuilds its dropdown from the current main selection, and picking a child writes its
 * category into the main box. getValue joins the boxes as "main,child", setValue splits that
 * format back, and a checked option chip locks both boxes to the option text.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordator.anesthesia.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.parse.adapter.CheckOptionAdapter
import com.lordator.red.trail.ui.parse.base.BaseTextView

import app.common.AppLog
import app.common.ToastUtils

import app.listener.DrugDataListener

import app.form.FormValidator
import app.forms.FormViewHelper
import app.report.ReportDataHelper

import app.common2.ColumnValue
import app.common2.DrugCategory
import app.common2.OptionItem
import app.common2.ViewColumn

/**
 * 药品名称自定义控件
 * 适用场景：药品名称选择，支持父子关系展示
 *          - 主框展示药品名称（对应 DrugCategory.categoryName）
 *          - 副框展示药品子项（对应 DrugCategory.drugNameList）
 *          - 副框内容依据主框选中的名称动态联动更新
 *          - 内容拼接格式为：主框值,副框值
 */
@SuppressLint("ViewConstructor")
class ChDrugName(context: Context) : BaseTextView(context), BaseRecAdapter.OnItemClickListener {
    //主框药品名称输入框
    private var mainNameView: AutoCompleteTextView? = null

    //副框药品子项输入框
    private var vicNameView: AutoCompleteTextView? = null

    //主框当前选中的药品名称（用于联动副框列表）
    private var mainSelectName: String? = null

    //副框当前选中的药品子项
    private var vicSelectName: String? = null

    //副框下拉适配器
    private var vicAdapter: ArrayAdapter<String>? = null

    //主框下拉适配器
    private var mainAdapter: ArrayAdapter<String>? = null
    /**
     * Categories from the last successful fetch; null until then, and every lookup helper below
     * treats null as no match or returns early.
     */
    private var drugCategoryList: List<DrugCategory>? = null

    private var groupRecyclerView: RecyclerView? = null
    private var alphaIv: ImageView? = null
    private var optionsAdapter: CheckOptionAdapter? = null

    /**
     * Returning false leaves the touch unconsumed, so normal focus and cursor handling still runs
     * after the dropdown opens.
     */
    object ShowDropDownTouchListener : OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val editText = v as AutoCompleteTextView
            editText.showDropDown()
            return false
        }
    }

    /**
     * Does nothing when parseDataListener is null, leaving drugCategoryList null. The callback
     * re-derives mainSelectName and vicSelectName from text already in the boxes, since setValue
     * may have filled them before the data arrived and each setText clears the selection through
     * the text watchers.
     */
    private fun getDrugData() {
        AppLog.logWithTag("drugBugTag", "getDrugData")
        parseDataListener?.fetchAllItems(
            object : DrugDataListener {
                override fun onSuccess(data: List<DrugCategory>) {

                    AppLog.logWithTag(
                        "drugBugTag",
                        "data:$data"
                    )
                    drugCategoryList = data
                    //当加载回数据时，更新下拉列表
                    updateNameAdapter()
                    //设置值时，判断是否为主栏目，设置当前选中主栏目
                    val name1 = etContent1?.text.toString()
                    // Text that is not an exact category name leaves mainSelectName as it was.
                    if (containsDrugName(name1)) {
                        mainSelectName = etContent1?.text.toString()
                    }
                    //设置值时，判断是否为副栏目，设置当前选中副栏目
                    val name2 = etContent2?.text.toString()
                    if (containsChildDrug(name2)) {
                        vicSelectName = etContent2?.text.toString()
                    }
                }

                // On failure only a toast is shown; the previous category list and adapters stay
                // in place.
                override fun onError(message: String?) {
                    ToastUtils.show(message)
                }
            })
    }

    override fun initViews() {
        // These calls do nothing unless bindViews has already assigned the two boxes.
        mainNameView?.dropDownVerticalOffset = 10//向下偏移10像素
        vicNameView?.dropDownVerticalOffset = 10
        initRecyclerView()
    }

    override fun bindViews(view: View) {
        tvTitle = view.findViewById(R.id.tv_title)
        tvUnit = view.findViewById(R.id.tv_unit)
        etContent1 = view.findViewById(com.lordator.red.trail.R.id.et_content1)
        etContent2 = view.findViewById(com.lordator.red.trail.R.id.et_content2)
        llItem = view.findViewById(R.id.ll_item)
        // The casts require et_content1 and et_content2 in the layout to be AutoCompleteTextView,
        // or binding throws ClassCastException.
        mainNameView = etContent1 as AutoCompleteTextView
        vicNameView = etContent2 as AutoCompleteTextView
        alphaIv = view.findViewById(com.lordator.red.trail.R.id.iv_pull)
        groupRecyclerView = view.findViewById(com.lordator.red.trail.R.id.rv_group)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initClickListener() {
        super.initClickListener()

        //点击主框时显示药品名称下拉列表
        mainNameView?.setOnTouchListener(ShowDropDownTouchListener)
        // 副框 touch 动态显示联动列表
        vicNameView?.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // With no selected and no typed main name, the child dropdown is not opened; false
                // still lets the touch reach the view.
                if (mainSelectName == null && mainNameView?.text.isNullOrEmpty()) return false
                // Rebuilt on every touch so the list follows the latest mainSelectName.
                updateChildAdapter()
                (v as AutoCompleteTextView).showDropDown()
                return false
            }
        })

        //处理主框选中项
        mainNameView?.onItemClickListener =
            AdapterView.OnItemClickListener { _, view, _, _ ->
                mainSelectName = (view as TextView).text.toString()
                // Clearing the child box fires its watcher and resets vicSelectName, so a child
                // from another category does not remain.
                etContent2?.setText(null)
            }

        //处理副框选中项，联动回填主框
        vicNameView?.onItemClickListener =
            AdapterView.OnItemClickListener { _, view, _, _ ->
                vicSelectName = (view as TextView).text.toString()
                etContent1?.let {
                    // Null when the child is in no category, which empties the main box.
                    val drugName = findDrugNameByChild(vicSelectName)
                    mainSelectName = drugName
                    it.setText(drugName)
                }
            }

        //监听主框内容变化
        mainNameView?.addTextChangedListener(object : TextWatcher {
            // Any change to the main text, typed or set in code, drops the selection; only a
            // dropdown click or a data load sets it again.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                mainSelectName = null
            }

            override fun afterTextChanged(s: Editable) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })

        vicNameView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Same rule for the child box: any text change clears vicSelectName.
                vicSelectName = null
            }

            override fun afterTextChanged(s: Editable) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * 主框下拉适配器：取所有 DrugCategory 的药品名称（categoryName）
     */
    private fun updateNameAdapter() {
        val groups = drugCategoryList
        // An empty or missing list returns without replacing the current adapter.
        if (groups.isNullOrEmpty()) return
        val nameList = mutableListOf<String>()
        for (group in groups) {
            val name = group.categoryName
            // Categories with a null or empty name are skipped; duplicate names are kept in list
            // order.
            if (!name.isNullOrEmpty()) {
                nameList.add(name)
            }
        }
        mainAdapter = ArrayAdapter(
            context, android.R.layout.simple_dropdown_item_1line, nameList
        )
        mainNameView?.setAdapter(mainAdapter)
    }

    /**
     * 副框下拉适配器：依据主框当前选中的名称联动，取对应 DrugCategory 的子项列表（drugNameList）
     */
    private fun updateChildAdapter() {
        val groups = drugCategoryList
        if (groups.isNullOrEmpty()) return
        // With no main selection, the children of all categories are joined in order, duplicates
        // kept: groups A[x,y], B[z] give [x,y,z]. With selection "B" the list is replaced by [z];
        // an unknown selection such as "C" leaves it empty. If several groups share the name, the
        // last one with children wins.
        var childList = mutableListOf<String>()
        for (group in groups) {
            if (mainSelectName.isNullOrEmpty()) {
                //主框未选中时，取所有子项
                val children = group.drugNameList
                if (!children.isNullOrEmpty()) {
                    childList.addAll(children)
                }
            } else {
                if (group.categoryName == mainSelectName) {
                    //主框选中后，仅取对应分组下的子项，显示全部子项
                    val children = group.drugNameList
                    if (!children.isNullOrEmpty()) {
                        childList = children.toMutableList()
                    }
                }
            }

        }
        vicAdapter = ArrayAdapter(
            context, android.R.layout.simple_dropdown_item_1line, childList
        )
        vicNameView?.setAdapter(vicAdapter)
    }

    /**
     * 根据药品子项反查所属药品名称（categoryName）
     *
     * @param childName 药品子项名称
     * @return 对应药品名称，未找到返回 null
     */
    private fun findDrugNameByChild(childName: String?): String? {
        // Exact, case-sensitive match; the first category whose children contain the name is
        // returned.
        if (childName.isNullOrEmpty()) return null
        val groups = drugCategoryList
        if (groups.isNullOrEmpty()) return null
        for (group in groups) {
            if (containsText(childName, group.drugNameList)) {
                return group.categoryName
            }
        }
        return null
    }

    /**
     * 列表是否包含对应字符
     * @param str 目标字符
     * @param arrayList 列表
     */
    private fun containsText(str: String?, arrayList: List<String>?): Boolean {
        // A null list gives false; text is compared by String content equality.
        var contains = false
        arrayList?.let {
            for (text in arrayList) {
                if (text == str) {
                    contains = true
                    break
                }
            }
        }
        return contains
    }

    /**
     * 是否是主栏目
     * @param mainStr 主栏目名称
     */
    private fun containsDrugName(mainStr: String?): Boolean {
        var contains = false
        drugCategoryList?.let {
            for (text in it) {
                // Empty category names never match, so empty input never counts as a main name.
                if (!text.categoryName.isNullOrEmpty() && text.categoryName == mainStr) {
                    contains = true
                    break
                }
            }
        }
        return contains
    }

    /**
     * 是否是副栏目
     * @param vicStr 副栏目名称
     */
    private fun containsChildDrug(vicStr: String?): Boolean {
        var contains = false
        // Searches the children of every category, not only the selected one.
        if (!drugCategoryList.isNullOrEmpty()) {
            for (text in drugCategoryList!!) {
                if (containsText(vicStr, text.drugNameList)) {
                    contains = true
                    break
                }
            }
        }
        return contains
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        // Option chips are laid out in one horizontal row; their clicks arrive in onItemClick
        // below.
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        groupRecyclerView?.layoutManager = layoutManager
        optionsAdapter = CheckOptionAdapter()
        optionsAdapter?.setOnItemClickListener(this)
        groupRecyclerView?.adapter = optionsAdapter
    }

    /**
     * 刷新选项显示
     */
    private fun refreshOptions() {
        // Without a viewColumn, the option list and icon visibility stay as they were.
        val viewColumn = viewColumn ?: return
        val options = mutableListOf<OptionItem>()
        // An option is added only when its flag equals exactly 1; order is always NA, ND, UK, UC.
        if (viewColumn.na == 1) {
            options.add(OptionItem("NA"))
        }
        if (viewColumn.nd == 1) {
            options.add(OptionItem("ND"))
        }
        if (viewColumn.uk == 1) {
            options.add(OptionItem("UK"))
        }
        if (viewColumn.uc == 1) {
            options.add(OptionItem("UC"))
        }
        if (options.isNotEmpty()) {
            alphaIv?.visibility = VISIBLE
            // The list stays hidden in both branches; only the pull icon signals that options
            // exist, and setValue is what makes the list visible.
            groupRecyclerView?.visibility = GONE
            optionsAdapter?.setData(options)
        } else {
            alphaIv?.visibility = GONE
            groupRecyclerView?.visibility = GONE
        }
    }

    override fun onItemClick(position: Int) {
        optionsAdapter?.selectOption(position)
        // Read after selectOption so isChecked reflects the state after this click.
        val selectOption = optionsAdapter?.getItemAt(position)
        if (selectOption != null) {
            AppLog.logWithTag("optionTag", "isChecked:${selectOption.isChecked}")
            // Unchecking re-enables and clears both boxes, then recalculates and revalidates;
            // checking disables both and writes the option text into each.
            if (!selectOption.isChecked) {
                //不选中状态，项目可以重新输入
                FormViewHelper.setEditTextEnabled(etContent1, true)
                FormViewHelper.setEditTextEnabled(etContent2, true)
                etContent1?.setText("")
                etContent2?.setText("")
                //触发数据更新
                calculateValues()
                //触发实时校验
                sendRealTimeCheck()
            } else {
                //选中状态，项目不可输入，填入选项值
                FormViewHelper.setEditTextEnabled(etContent1, false)
                FormViewHelper.setEditTextEnabled(etContent2, false)
                etContent1?.setText(selectOption.optionStr)
                etContent2?.setText(selectOption.optionStr)
            }
        }
    }

    /**
     * Sets the base fields contentStr and inputKeyStr, then returns what super.getValue() builds
     * from them. Main "A", child "x" gives both "A,x"; only "A" gives key "A", content "A,"; only
     * "x" gives key "x", content ",x"; neither gives "". When the main text is a placeholder
     * value, both fields take it and the child is ignored.
     */
    override fun getValue(): ColumnValue {
        //主框值
        val mainVal = if (etContent1 == null) "" else etContent1?.text.toString().trim()
        //副框值
        val vicVal = if (etContent2 == null) "" else etContent2?.text.toString().trim()
        if (mainVal.isNotEmpty() && FormValidator.isPlaceholderValue(mainVal)) {
            //如果主框是特殊值，则内容为主框值
            contentStr = mainVal
            inputKeyStr = mainVal
        } else {
            //其他情况：两个值都有->主栏目+副栏目 只有主栏目->主栏目+空 只有副栏目->空+副栏目 都没有->空
            if (mainVal.isNotEmpty() && vicVal.isNotEmpty()) {
                contentStr = "$mainVal,$vicVal"
                inputKeyStr = contentStr
            } else if (mainVal.isNotEmpty()) {
                inputKeyStr = mainVal
                contentStr = "$mainVal,"
            } else if (vicVal.isNotEmpty()) {
                inputKeyStr = vicVal
                contentStr = ",$vicVal"
            } else {
                contentStr = ""
                inputKeyStr = contentStr
            }
        }
        return super.getValue()
    }

    /**
     * 设置控件对应的值
     */
    override fun setValue(columnValue: ColumnValue) {
        // Inverse of getValue. Null or empty input returns with the boxes untouched. "A,x" puts A
        // and x into the boxes; ",x" leaves the main box empty; "A,x,y" drops y.
        var drugValue = columnValue.inputValue
        if (drugValue.isNullOrEmpty()) return
        if (drugValue.contains(",")) {
            val nameStr = drugValue.split(",")
            // From here drugValue holds only the main part, which is what the option matching
            // below compares against.
            drugValue = nameStr[0]
            if (nameStr.size >= 2) {
                etContent1?.setText(nameStr[0])
                etContent2?.setText(nameStr[1])
            } else if (nameStr.size == 1) {
                etContent1?.setText(nameStr[0])
                if (ReportDataHelper.isPlaceholderText(nameStr[0])) {
                    etContent2?.setText(nameStr[0])
                }
            }

        } else {
            etContent1?.setText(drugValue)
            // A placeholder without a comma goes into both boxes, matching what a checked option
            // writes.
            if (ReportDataHelper.isPlaceholderText(drugValue)) {
                etContent2?.setText(drugValue)
            }
        }

        //接受传递进来的值和初始化的值进行比对，一样就选中
        var isCheck = false
        val initOptionsList = optionsAdapter?.getData()
        if (initOptionsList != null) {
            for (optionItem in initOptionsList) {
                // Only options whose text equals the main part are checked; every other option is
                // unchecked.
                if (!optionItem.optionStr.isNullOrEmpty() && optionItem.optionStr == drugValue) {
                    optionItem.isChecked = true//选中
                    isCheck = true
                } else {
                    optionItem.isChecked = false//设置值的时候默认不选中
                }
            }
        }
        //刷新选项
        optionsAdapter?.setData(initOptionsList)
        //判断是有值选中了，就展开它
        if (isCheck) {
            // The list is only ever shown here, never hidden, so a match stays visible.
            groupRecyclerView?.visibility = VISIBLE
        }

    }

    override fun setContent(content: String?) {
        // Exceptions are printed and swallowed, leaving the boxes as they were.
        try {
            if (!content.isNullOrEmpty()) {
                //格式化内容
                if (content.contains("&")) {
                    // Only non-empty content containing "&" is applied: the main box gets it minus
                    // its last character, so "abc&" gives "abc". Other non-empty content changes
                    // nothing.
                    mainNameView?.setText(
                        content.substring(
                            0,
                            content.length - 1
                        )
                    )
                }
            } else {
                //当内容为空串时，清空所有输入框
                mainNameView?.setText("")
                // Null or empty content clears both boxes and resets every option's check state.
                vicNameView?.setText("")
                //选项复位
                optionsAdapter?.clearChecked()

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setData(viewColumn: ViewColumn) {
        // refreshOptions reads the viewColumn property, so it runs after super.setData; the fetch
        // then starts asynchronously.
        super.setData(viewColumn)
        //刷新选项
        refreshOptions()
        //获取药品数据
        getDrugData()
        try {
            //设置提示信息
            val hint = viewColumn.hint ?: return
            // Without a "-", both hints stay unchanged. "Name-Item" sets the main hint to "Name"
            // and the child hint to "Item"; extra parts after the second are ignored.
            if (!hint.contains("-")) return
            val labels = hint.`split`("-")
            mainNameView?.hint = labels[0]
            vicNameView?.hint = labels[1]
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getLayoutId(): Int {
        return com.lordator.red.trail.R.layout.view_layout_drug
    }

    /**
     * Created on first lookup; maps view ids to found views.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            cachedView = this.findViewById(id)
            // A miss stores null, so a later call for that id searches the hierarchy again.
            viewCache!![id] = cachedView
        }
        return cachedView
    }
}
