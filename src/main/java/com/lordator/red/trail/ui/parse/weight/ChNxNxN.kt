/*
 * A form field with three text inputs for one three-part value, plus a horizontal list of special
 * options (NA, ND, UK, UC) chosen by flags on the bound column. setData fills the option list, and
 * the pull icon shows or hides it. Picking an option locks the three inputs and fills each with
 * that option's text; unpicking unlocks and clears them. getValue joins the inputs into contentStr
 * and inputKeyStr before handing off to the base class, and setValue splits a comma string back
 * into the inputs and re-checks the matching option.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.parse.adapter.CheckOptionAdapter
import com.lordator.red.trail.ui.parse.base.BaseTextView

import app.common.AppLog

import app.forms.FormViewHelper

import app.common2.ColumnValue
import app.common2.OptionItem
import app.common2.ViewColumn

import app.form.FormValidator


import app.callback2.throttleClickDefault

@SuppressLint("ViewConstructor")
class ChNxNxN(context: Context) : BaseTextView(context),
    BaseRecAdapter.OnItemClickListener, View.OnClickListener {
    /**
     * Holds the option list that containsOption and setValue read; it stays null until initViews
     * runs.
     */
    private var optionAdapter: CheckOptionAdapter? = null
    private var rvGroup: RecyclerView? = null
    private var ivPull: ImageView? = null

    override fun initViews() {
        // 设置 RecyclerView 布局管理器
        val layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL // 设置为水平滚动
        }
        // rvGroup is assigned in bindViews, so if it is still null here the layout manager and
        // adapter are never attached.
        rvGroup?.layoutManager = layoutManager

        // 初始化适配器并设置RecyclerView适配器
        optionAdapter = CheckOptionAdapter().apply {
            setOnItemClickListener(this@ChNxNxN)
        }
        rvGroup?.adapter = optionAdapter
    }

    /**
     * Only a flag equal to exactly 1 adds its option, in the fixed order NA, ND, UK, UC; e.g.
     * naFlag=1, ndFlag=0, ucFlag=1 gives [NA, UC].
     */
    private fun populateOptions() {//设置具体的值
        val entity = viewColumn ?: return
        // 收集标记为 1 的特殊选项
        val itemList = mutableListOf<OptionItem>()
        entity.naFlag?.takeIf { it == 1 }?.run { itemList.add(OptionItem("NA")) }
        entity.ndFlag?.takeIf { it == 1 }?.run { itemList.add(OptionItem("ND")) }
        entity.ukFlag?.takeIf { it == 1 }?.run { itemList.add(OptionItem("UK")) }
        entity.ucFlag?.takeIf { it == 1 }?.run { itemList.add(OptionItem("UC")) }
        if (itemList.isNotEmpty()) {
            ivPull?.visibility = View.VISIBLE
            // The list starts hidden even when options exist; only the pull icon shows, and
            // onClick reveals the list.
            rvGroup?.visibility =View.GONE
            // 更新 RecyclerView 中的数据
            optionAdapter?.setData(itemList)
        }
        else {
            // With no flags set the adapter's data is left as it was.
            ivPull?.visibility = View.GONE
            rvGroup?.visibility = View.GONE
        }
    }

    override fun bindViews(view: View) {
        // These three ids come from another module's R class, while the inputs, icon and list use
        // this module's R.
        llItem = view.findViewById<View>(com.lordator.anesthesia.R.id.ll_content) as LinearLayout
        tvTitle = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_title) as TextView
        tvUnit = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_unit) as TextView
        etContent1 = view.findViewById(R.id.et_content1)
        etContent2 = view.findViewById(R.id.et_content2)
        etContent3 = view.findViewById(R.id.et_content3)
        ivPull = view.findViewById(R.id.iv_pull)
        rvGroup = view.findViewById<View>(R.id.rv_group) as RecyclerView

    }

    /**
     * Editable only when all three inputs pass isFieldValid.
     */
    override fun isValueEditable(): Boolean {
        return isFieldValid(etContent1) && isFieldValid(etContent2) && isFieldValid(etContent3)
    }

    private fun isFieldValid(editText: EditText?): Boolean {
        // A missing input fails, while an empty one passes.
        val input = editText?.text?.toString()?.trim() ?: return false
        if (input.isEmpty()) {
            return true
        }

        // Placeholder text passes only if it equals an option in the adapter; e.g. "ND" fails when
        // only NA is offered.
        if (FormValidator.isPlaceholderValue(input)) {
            return containsOption(input)
        }

        return true
    }

    private fun containsOption(input: String): Boolean {
        // The match is exact and case-sensitive against the trimmed input.
        val optionItems = optionAdapter?.getData()
        if (optionItems.isNullOrEmpty()) return false

        return optionItems.any { option ->
            !option.optionStr.isNullOrEmpty() && option.optionStr == input
        }
    }

    override fun initClickListener() {
        super.initClickListener()
        ivPull?.throttleClickDefault(this)
        // For each input, losing focus recomputes values and sends the live check; gaining focus
        // does nothing except the log on the first input.
        etContent1?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, b: Boolean) {
                AppLog.logWithTag("editTag", "b:$b")
                if(!b){
                    calculateValues()
                    sendRealTimeCheck()
                }
            }
        }

        etContent2?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, b: Boolean) {
                if(!b){
                    calculateValues()
                    sendRealTimeCheck()
                }
            }
        }

        etContent3?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, b: Boolean) {
                if(!b){
                    calculateValues()
                    sendRealTimeCheck()
                }
            }
        }


    }

    override fun onItemClick(position: Int) {
        // 1. 更新单选状态
        optionAdapter?.selectOption(position)

        // 2. 获取选中状态
        val item = optionAdapter?.getItemAt(position) as? OptionItem ?: return
        // The checked state is read after selectOption has updated it, so it reflects this click.
        val isChecked = item.isChecked

        AppLog.logWithTag("optionTag", "isChecked:$isChecked")
        if (!isChecked) {
            FormViewHelper.setEditTextEnabled(etContent1, true)
            FormViewHelper.setEditTextEnabled(etContent2, true)
            FormViewHelper.setEditTextEnabled(etContent3, true)
            etContent1?.setText("")
            etContent2?.setText("")
            etContent3?.setText("")

        } else {
            // Filling all three inputs with the option text makes getValue treat item1 as a
            // placeholder and store it alone.
            FormViewHelper.setEditTextEnabled(etContent1, false)
            FormViewHelper.setEditTextEnabled(etContent2, false)
            FormViewHelper.setEditTextEnabled(etContent3, false)
            etContent1?.setText(item.optionStr)
            etContent2?.setText(item.optionStr)
            etContent3?.setText(item.optionStr)


        }
    }

    override fun getValue(): ColumnValue {
        val item1 = if (etContent1 == null) ""
        else etContent1?.text.toString().trim()

        val item2 = if (etContent2 == null) ""
        else etContent2?.text.toString().trim()

        val item3 = if (etContent3 == null) ""
        else etContent3?.text.toString().trim()

        // Worked example: "12","30","5" gives contentStr "12,30,5" and inputKeyStr "12*30*5"; "NA"
        // in the first input gives "NA" for both; "12","","" gives "12,," and "12**".
        if (item1.isNotEmpty() && FormValidator.isPlaceholderValue(item1)) {
            contentStr = item1
            inputKeyStr = item1

        } else {
            contentStr = "$item1,$item2,$item3"
            inputKeyStr = "$item1*$item2*$item3"
        }
        // This runs after the branch above and overrides it, so three empty inputs always store
        // empty strings.
        if (item1.isEmpty() && item2.isEmpty() && item3.isEmpty()) {
            contentStr = ""
            inputKeyStr = ""
        }

        return super.getValue()
    }


    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.iv_pull -> {
                // Each click on the pull icon flips the list between shown and gone.
                if (rvGroup?.visibility == View.GONE) {
                    rvGroup?.visibility = View.VISIBLE
                } else {
                    rvGroup?.visibility = View.GONE
                }
            }
        }
    }

    override fun setContent(content: String?) {
        super.setContent(content)
        // Only the option checks are cleared here; the inputs are handled by the base class.
        if (content.isNullOrEmpty()) {
            optionAdapter?.clearChecked()
        }
    }

    override fun setData(viewColumn: ViewColumn) {
        // The base call stores the column first, since populateOptions reads viewColumn.
        super.setData(viewColumn)
        populateOptions()
    }

    override fun setValue(columnValue: ColumnValue) {
        var value = columnValue.inputValue
        // A null or empty value leaves the inputs and options unchanged.
        if (value.isNullOrEmpty()) return

        var isWithFilterItems = false
        // 检查 value 是否包含逗号，如果包含则分割
        if (value.contains(",")) {
            // split keeps empty parts, e.g. "12,,5" becomes ["12","","5"].
            val items = value.split(",")

            // Only the first part is compared with the options, so "NA,NA,NA" checks NA.
            value = items[0] // 用于与 Adapter 中比较

            if (items.size >= 3) {
                // 三项都为正常值
                etContent1?.setText(items[0])
                etContent2?.setText(items[1])
                etContent3?.setText(items[2])
            } else if (items.size == 2) {
                // 两项正常值
                etContent1?.setText(items[0])
                // With two parts the third input keeps its previous text.
                etContent2?.setText(items[1])

            } else if (items.size == 1) {
                etContent1?.setText(items[0])
                if (FormValidator.isPlaceholderValue(items[0])) {//如果位置二和三都是特殊字符，就要给位置二和三都赋值，以统一作为同一个特殊字符
                    etContent2?.setText(items[0])
                    etContent3?.setText(items[0])
                }
            }
        }
        else {
            // 如果不包含逗号，整个字符串都赋给第一个 EditText
            etContent1?.setText(value)
            // A lone placeholder is copied into all three inputs, matching what onItemClick
            // writes.
            if (FormValidator.isPlaceholderValue(value)) {//如果位置二和三都是特殊字符，就要给位置二和三都赋值，以统一作为同一个特殊字符
                etContent2?.setText(value)
                etContent3?.setText(value)
            }
        }

        // 将处理后的字符串传递给 Adapter 进行选中状态的处理
        optionAdapter?.getData()?.let { items ->
            items.forEach { item ->
                if (!item.optionStr.isNullOrEmpty() && item.optionStr == value) {
                    // Every other option is unchecked, so at most the options equal to value stay
                    // checked.
                    item.isChecked = true
                    isWithFilterItems = true
                } else item.isChecked = false
            }
        }

        // Passes the same list back so the adapter redraws the new checked states.
        optionAdapter?.setData(optionAdapter?.getData() as? List<OptionItem>)
        if (isWithFilterItems)
            // The list is shown only when an option matched; otherwise its visibility is left
            // unchanged.
            rvGroup?.visibility = View.VISIBLE

    }
    override fun getLayoutId(): Int {
        // Provides the layout whose views bindViews looks up.
        return R.layout.view_layout_nxnxn
    }
}
