/*
 * Renders a measurement form field as a value box and a unit box, plus an optional row of preset
 * answers (NA, ND, UK, UC) built from the column's flags. The pull icon shows or hides that row.
 * Picking an option locks both boxes and fills them with the option text; unpicking unlocks and
 * clears them. Leaving either box runs calculateValues and sendRealTimeCheck from BaseTextView.
 * getValue reads the first box as the value and the second as the unit, while setValue splits a
 * stored "value unit" string back into the boxes and re-checks a matching option.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.text.method.DigitsKeyListener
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
import app.common.ToastUtils
import app.callback2.throttleClick
import app.common2.ColumnValue
import app.common2.OptionItem
import app.common2.ViewColumn
import app.forms.FormViewHelper

@SuppressLint("ViewConstructor")
class ChMeasure(context: Context) : BaseTextView(context), View.OnClickListener,
    BaseRecAdapter.OnItemClickListener {
    
    private var recyclerView: RecyclerView? = null
    private var optionAdapter: CheckOptionAdapter? = null
    private var pullIcon: ImageView? = null
    /**
     * True while the option row is hidden; onClick flips it together with the row's visibility.
     */
    private var isStatus = true

    override fun initViews() {
        // Limits typing in the value box to ASCII letters, digits and the dot, so spaces and signs
        // are rejected.
        etContent1?.keyListener =
            DigitsKeyListener.getInstance("abcdefghijgklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890.")
        initOptionList()
    }

    /**
     * 绑定子控件
     */
    override fun bindViews(view: View) {
        tvTitle = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_title) as TextView
        recyclerView = view.findViewById<View>(R.id.rv_group) as RecyclerView
        llItem = view.findViewById<View>(R.id.ll_parent) as LinearLayout
        etContent1 = view.findViewById<EditText?>(R.id.et_content1)
        etContent2 = view.findViewById<EditText?>(R.id.et_content2)
        pullIcon = view.findViewById<View>(R.id.iv_pull) as ImageView
        tvWarnValue = view.findViewById<View>(R.id.tv_warning) as TextView
        tvWarnValueFont = view.findViewById<View>(R.id.tv_warn_tv) as TextView
    }

    override fun initClickListener() {
        super.initClickListener()
        pullIcon?.throttleClick(this)

        // Recalculation and the real-time check run when a box loses focus, not on each keystroke.
        etContent1?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, b: Boolean) {
                AppLog.logWithTag("editTag", "b:$b")
                if (!b) {
                    calculateValues()
                    sendRealTimeCheck()
                }
            }
        }
        etContent2?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, b: Boolean) {
                if (!b) {
                    calculateValues()
                    sendRealTimeCheck()
                }
            }
        }
    }


    /*** 若选中选项，则输入框的内容变为选项选中的内容*/
    override fun onItemClick(position: Int) {
        if (viewColumn != null && viewColumn?.columnType == 7) {//只读不能编辑
            ToastUtils.show(context.getString(R.string.only_read))
            return
        }
        //先选中
        optionAdapter?.selectOption(position)
        val option = optionAdapter?.getItemAt(position)
        if (option != null) {
            AppLog.logWithTag("optionTag", "isChecked:${option.isChecked}")
            // Unchecked: both boxes become editable again and are emptied, so no preset text
            // remains.
            if (!option.isChecked) {
                FormViewHelper.setEditTextEnabled(etContent1, true)
                FormViewHelper.setEditTextEnabled(etContent2, true)
                etContent1?.setText("")
                etContent2?.setText("")
                return
            } else {
                // Checked: both boxes are locked and both get the option text, so picking "NA"
                // makes getValue return inputValue "NA" and currentUnit "NA".
                FormViewHelper.setEditTextEnabled(etContent1, false)
                FormViewHelper.setEditTextEnabled(etContent2, false)
                etContent1?.setText(option.optionStr)
                etContent2?.setText(option.optionStr)
                return
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.view_layout_measure
    }
    
    override fun getValue(): ColumnValue {
        // Both boxes are trimmed, and a missing box counts as empty.
        val option1Value = if (etContent1 == null) "" else etContent1?.text.toString().trim()
        val option2Value = if (etContent2 == null) "" else etContent2?.text.toString().trim()
        if (option1Value.isEmpty()) {
            contentStr = ""
        } else {
            contentStr = option1Value
        }
        
        //如果输入内容是  空的  或者“请选择” , 则赋值为空
        if (contentStr.isNullOrEmpty() || contentStr == context.getString(R.string.select)) {
            contentStr = ""
        }
        
        // The unit box gets the same placeholder filtering as the value, so an unfilled unit is
        // sent as an empty currentUnit.
        val currentUnit = if (option2Value == context.getString(R.string.select)) {
            ""
        } else {
            option2Value
        }
        
        // inputKey comes from the shared inputKeyStr, and the table value is always an empty list.
        val columnValue = ColumnValue(
            fieldID = viewColumn?.fieldId,
            mapName = viewColumn?.fieldName,
            enName = viewColumn?.enName,
            columnName = viewColumn?.columnName,
            isRequired = viewColumn?.isRequired ?: 0,
            fieldInputType = viewColumn?.fieldInputType ?: 0,
            inputValue = contentStr,
            inputKey = inputKeyStr,
            currentUnit = currentUnit,
            inputTableValue = arrayListOf()

        )
        
        return columnValue
    }

    override fun onClick(v: View?) {
        // Only the pull icon is routed here; each tap alternately shows and hides the option row.
        if (v?.id == R.id.iv_pull) {
            if (isStatus) {
                isStatus = false
                recyclerView?.visibility = VISIBLE
            } else {
                isStatus = true
                recyclerView?.visibility = GONE
            }
        }
    }

    /**
     * 初始化
     */
    private fun initOptionList() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView?.layoutManager = layoutManager
        optionAdapter = CheckOptionAdapter()
        optionAdapter?.setOnItemClickListener(this)
        recyclerView?.adapter = optionAdapter
    }

    override fun setContent(content: String?) {
        super.setContent(content)
        // Empty content also unchecks every preset option, so a cleared field does not keep one
        // marked.
        if (content.isNullOrEmpty()) optionAdapter?.clearChecked()
    }

    /**
     * 更新适配器
     */
    private fun updateOptionVisibility() {
        val column = viewColumn ?: return

        val optionList = mutableListOf<OptionItem>()

        // Options are added in the fixed order NA, ND, UK, UC, each only when its flag equals 1;
        // for example, naFlag=1 and ucFlag=1 give [NA, UC].
        if (column.naFlag == 1) optionList.add(OptionItem("NA"))
        if (column.ndFlag == 1) optionList.add(OptionItem("ND"))
        if (column.ukFlag == 1) optionList.add(OptionItem("UK"))
        if (column.ucFlag == 1) optionList.add(OptionItem("UC"))

        when {
            // With options, the pull icon appears but the row stays hidden until it is tapped.
            // Without any, both are hidden and the adapter keeps its earlier data.
            optionList.isNotEmpty() -> {
                pullIcon?.visibility = VISIBLE
                recyclerView?.visibility = GONE
                optionAdapter?.setData(optionList)
            }

            else -> {
                pullIcon?.visibility = GONE
                recyclerView?.visibility = GONE
            }
        }
    }

    override fun setData(viewColumn: ViewColumn) {
        super.setData(viewColumn)
        // Rebuilds the option row from the column; updateOptionVisibility returns early when
        // viewColumn is null.
        updateOptionVisibility()
    }

    override fun setValue(columnValue: ColumnValue) {
        val inputValue = columnValue.inputValue
        if (!inputValue.isNullOrEmpty()) {
            // A stored "12 kg" splits into "12" for the value box and "kg" for the unit box. A
            // string with two or more spaces gives three or more parts and leaves both boxes
            // untouched.
            if (inputValue.contains(" ")) {
                val propertyValue = inputValue.split(" ").toTypedArray()
                if (propertyValue.size == 1) {
                    etContent1?.setText(propertyValue[0])
                } else if (propertyValue.size == 2) {
                    etContent1?.setText(propertyValue[0])
                    etContent2?.setText(propertyValue[1])
                }
            } else {
                etContent1?.setText(inputValue)
            }
        }

        // A non-empty currentUnit overrides any unit taken from the split above.
        if (!columnValue.currentUnit.isNullOrEmpty()) {
            etContent2?.setText(columnValue.currentUnit)
        }

        if (!inputValue.isNullOrEmpty()) {
            val optionList = optionAdapter?.data
            var isCheck = false
            if (optionList != null) {
                // Matching compares the whole inputValue, so "NA" checks the NA option while "12
                // kg" unchecks all of them.
                for (optionValue in optionList) {
                    if (!optionValue.optionStr.isNullOrEmpty() &&
                        optionValue.optionStr == inputValue
                    ) {
                        optionValue.isChecked = true
                        isCheck = true
                    } else {
                        optionValue.isChecked = false
                    }
                }
            }
            optionAdapter?.setData(optionList)
            // The row is revealed only when an option matched.
            if (isCheck) recyclerView?.visibility = VISIBLE
        }
    }
}
