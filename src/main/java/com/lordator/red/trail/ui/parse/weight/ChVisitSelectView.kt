/*
 * Provides a form row for choosing a related visit from options supplied by setOptionList. Tapping
 * the row toggles a CheckSelectDialog created on first use; its callback replaces selectedItems
 * and redraws the row, which shows only the first selection's text. loadSelectedItems preselects
 * options whose value matches a stored id. When a module id is also given, it locks the row:
 * getValue then returns null and taps only show a toast. setOptionList must run before
 * loadSelectedItems, because matching scans optionItems.
 */
package com.lordator.red.trail.ui.parse.weight

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.common.AppLog
import app.common.ToastUtils
import app.common2.SelectOption
import app.forms.CheckSelectDialog
import app.visit.OptionItem
import app.callback2.onClick
import com.lordator.red.trail.R

class ChVisitSelectView(context: Context) : FrameLayout(context) {

    private var selectDialog: CheckSelectDialog? = null
    private var isReadOnlyMode: Boolean = false

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_visit_select, this, true)

        initTitle()

        initListener()
    }

    /**
     * These lists are declared after the init block, so they are initialized after it runs. The
     * init code only installs a click handler, and the lists are first touched when that handler
     * fires.
     */
    private val selectedItems = mutableListOf<SelectOption>()
    private val optionItems = mutableListOf<SelectOption>()

    private fun initListener() {
        val llContent = findViewById<LinearLayout>(R.id.ll_item)
        // setReadOnlyMode later registers another handler on this same row through the same call.
        llContent?.onClick(300) {
            toggleVisitDialog()
        }
    }

    private fun updateSelectionView() {
        // An empty selection gives null, which setContent renders as the grey placeholder.
        val content = if (selectedItems.isEmpty()) null else selectedItems[0].selectData
        setContent(content)
    }

    private fun toggleVisitDialog() {
        // With no options, a toast is shown and no dialog is created.
        if (optionItems.isEmpty()) {
            ToastUtils.show("没有找到匹配项")
            return
        }
        if (selectDialog == null) {
            selectDialog = CheckSelectDialog(context)
            selectDialog?.setCheckItemListener(object : CheckSelectDialog.CheckListener {
                override fun onCheckChanged(checkList: MutableList<SelectOption>?) {
                    // The checked list replaces the selection as a whole; a null or empty list
                    // clears it.
                    selectedItems.clear()
                    if (!checkList.isNullOrEmpty()) {
                        selectedItems.addAll(checkList)
                    }
                    updateSelectionView()
                }
            })
        }

        // A tap while the dialog is showing dismisses it. Otherwise the dialog is shown and then
        // reconfigured each time, so setData2 always receives the current optionItems and
        // selectedItems.
        selectDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
            } else {
                dialog.show()
                dialog.setTitle("请选择关联访视")
                dialog.setMode(true, false)
                dialog.setSearchVisible(false)
                dialog.setData2(optionItems, selectedItems)
            }
        }
    }

    private fun initTitle() {
        // The title has five characters. The span from 4 to 5 covers only the fifth, the trailing
        // asterisk, so only it turns red.
        val ssb = SpannableStringBuilder("访视名称*")
        ssb.setSpan(
            ForegroundColorSpan(Color.RED), 4, 5,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle?.text = ssb
    }

    fun hasSelection(): Boolean {
        return selectedItems.isNotEmpty()
    }

    /**
     * In read-only mode this returns null even though hasSelection still returns true.
     */
    fun getValue(): String? {
        return if (selectedItems.isEmpty() || isReadOnlyMode) {
            null
        } else {
            selectedItems[0].selectValue
        }
    }

    /**
     * Rebuilds the selection from options whose trimmed selectValue equals the trimmed
     * columnDataId; for example, " 12" matches "12 ". Options with a null or empty value never
     * match. Several matches are all kept, but only the first is displayed. With no options
     * loaded, the selection ends up empty.
     */
    fun loadSelectedItems(columnDataId: String, columnModuleId: String?) {
        AppLog.logWithTag("visitSelectTag", "columnDataId:${columnDataId},columnModuleId:${columnModuleId}")
        selectedItems.clear()
        optionItems.forEach {
            val selectValue = it.selectValue
            AppLog.logWithTag("visitSelectTag","selectValue:${selectValue}")
            if (!selectValue.isNullOrEmpty() && columnDataId.trim() == selectValue.trim()) {
                selectedItems.add(it)
            }
        }

        updateSelectionView()
        // The row locks only when a match was found and columnModuleId is non-empty. Nothing in
        // this class unlocks it again.
        val readOnlyMode = selectedItems.isNotEmpty() && !columnModuleId.isNullOrEmpty()
        if (readOnlyMode) {
            setReadOnlyMode()
        }
    }

    private fun setReadOnlyMode() {
        isReadOnlyMode = true
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val redColor = ContextCompat.getColor(context, R.color.read_only)
        tvTitle?.setTextColor(redColor)
        val tvContent = findViewById<TextView>(R.id.tv_content)
        tvContent?.setTextColor(redColor)
        val llContent = findViewById<LinearLayout>(R.id.ll_item)
        llContent?.onClick(300) {
            ToastUtils.show("访视名称${context.getString(R.string.only_read)}")
        }
    }

    fun setContent(content: String?) {
        val tvContent = findViewById<TextView>(R.id.tv_content)
        if (content.isNullOrEmpty()) {
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_99))
            tvContent?.text = context.getString(R.string.select)
        } else {
            tvContent?.setTextColor(ContextCompat.getColor(context, R.color.black_33))
            tvContent?.text = content
        }
    }

    /**
     * Maps each OptionItem's value to selectValue and its text to selectData. This replaces the
     * previous options but leaves selectedItems unchanged.
     */
    fun setOptionList(visitAllList: List<OptionItem>) {
        val list = mutableListOf<SelectOption>();
        visitAllList.forEach {
            val selectOption = SelectOption()
            selectOption.selectValue = it.value
            selectOption.selectData = it.text
            list.add(selectOption)
        }
        optionItems.clear()
        optionItems.addAll(list)
    }

}
