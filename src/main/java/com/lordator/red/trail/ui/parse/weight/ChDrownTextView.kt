/*
 * A form text field whose value is chosen outside the field rather than typed into it. Throttled
 * taps on the field or its row go through the companion's onEditClick to the parse listener, which
 * gets the column's non-empty select-option texts, the trimmed current text and the hint. Flags on
 * the column build a horizontal list of fixed options. Checking an option disables editing and
 * writes the option's text into the field. setContent and setValue re-check the option whose text
 * equals the incoming value and show the list on a match.
 */
package com.lordator.red.trail.ui.parse.weight

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.parse.adapter.CheckOptionAdapter
import com.lordator.red.trail.ui.parse.base.BaseTextView

import app.listener.ParseListener

import app.common.AppLog
import app.common2.ColumnValue
import app.common2.OptionItem
import app.common2.SelectOption
import app.common2.ViewColumn
import app.forms.FormViewHelper

/**
 * 带下拉选项的文本控件
 */
class ChDrownTextView(context: Context) : BaseTextView(context), BaseRecAdapter.OnItemClickListener {
    /**
     * Horizontal list of the fixed options; stays hidden until selectMatchingOption finds a match.
     */
    private var groupList: RecyclerView? = null
    private var pullIcon: ImageView? = null
    private var optionAdapter: CheckOptionAdapter? = null
    /**
     * Created on the first findCachedView call, so it is null until then.
     */
    private var viewCache: HashMap<Int, View>? = null

    override fun getLayoutId(): Int = R.layout.layout_drown_text_view

    override fun initViews() {
        setupOptionList()
        setupClickListeners()
    }

    override fun bindViews(view: View) {
        this.tvTitle = view.findViewById(com.lordator.anesthesia.R.id.tv_title);
        this.tvUnit = view.findViewById(com.lordator.anesthesia.R.id.tv_unit);
        this.etContent =
            view.findViewById(R.id.et_content1);
        this.llItem = view.findViewById(com.lordator.anesthesia.R.id.ll_item);
        this.pullIcon = view.findViewById(R.id.iv_pull);
        this.groupList = view.findViewById(R.id.rv_group);
    }

    /**
     * Relies on bindViews having set groupList; if it is null, the adapter is still created but
     * attached to nothing.
     */
    private fun setupOptionList() {
        val layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        groupList?.layoutManager = layoutManager
        optionAdapter = CheckOptionAdapter()
        optionAdapter?.setOnItemClickListener(this)
        groupList?.setAdapter(optionAdapter)
    }

    private fun setupClickListeners() {
        etContent?.apply {
            isClickable = false
            isFocusable = false
            isFocusableInTouchMode = false

            // Inside apply, this is the EditText itself, so the 300 ms throttle is kept per field.
            setOnClickListener(ContentClickListener(this, 300L, this@ChDrownTextView))
        }

        // If llItem is null, the method returns without setting a listener.
        llItem?.setOnClickListener(ItemClickListener(llItem ?: return, 300L, this@ChDrownTextView))
    }

    override fun setContent(content: String?) {
        if (!content.isNullOrEmpty()) {
            etContent?.setText(content)
            etContent?.requestFocus()
        } else {
            etContent?.setText("")
        }
        // An empty or null content clears every check instead of matching.
        selectMatchingOption(content)
    }

    override fun setData(viewColumn: ViewColumn) {
        super.setData(viewColumn)
        refreshOptions()
        val hint = viewColumn.hint
        if (!hint.isNullOrEmpty()) {
            etContent?.hint = "请输入" + hint
        }
    }

    private fun refreshOptions() {
        viewColumn?.let {
            val options = mutableListOf<OptionItem>()
            // Options follow a fixed order, and each is added only when its flag equals 1. For
            // example, naFlag=1 and ukFlag=1 give [NA, UK].
            if (it.naFlag == 1) options.add(OptionItem("NA"))
            if (it.ndFlag == 1) options.add(OptionItem("ND"))
            if (it.ukFlag == 1) options.add(OptionItem("UK"))
            if (it.ucFlag == 1) options.add(OptionItem("UC"))

            // The pull icon shows that options exist, but the list itself stays hidden here.
            if (options.isNotEmpty()) {
                pullIcon?.visibility = View.VISIBLE
                groupList?.visibility = View.GONE
                optionAdapter?.setData(options)
            } else {
                pullIcon?.visibility = View.GONE
                groupList?.visibility = View.GONE
            }
        }
    }

    override fun setValue(columnValue: ColumnValue) {
        // A null or empty inputValue leaves the current text as it is, yet selectMatchingOption
        // below still clears the checks.
        columnValue.inputValue?.takeIf { it.isNotEmpty() }?.let {
            etContent?.setText(it)
        }
        columnValue.currentUnit?.takeIf { it.isNotEmpty() }?.let {
            tvUnit?.text = columnValue.currentUnit
        }
        selectMatchingOption(columnValue.inputValue)
    }

    private fun notifyParseListener() {
        val listText = mutableListOf<String>()
        // Null or empty selectData entries are skipped, so the listener gets only usable texts.
        viewColumn?.selectOptions?.forEach { option: SelectOption ->
            option.selectData.takeIf { data ->
                !data.isNullOrEmpty()
            }?.let { data ->
                listText.add(data)
            }
        }
        parseListener?.onDrownTextClick(this, listText, etContent?.text?.toString()?.trim(),viewColumn?.hint)
    }

    override fun onItemClick(position: Int) {
        optionAdapter?.selectOption(position)
        // The adapter updates the selection first, so isChecked here is the item's state after the
        // tap.
        val optionItem = optionAdapter?.getItemAt(position) as? OptionItem ?: return
        AppLog.logWithTag("optionTag","isChecked:"+optionItem.isChecked)
        if (optionItem.isChecked) {
            FormViewHelper.setEditTextEnabled(etContent, false)
            etContent?.setText(optionItem.optionStr)
        } else {
            FormViewHelper.setEditTextEnabled(etContent, true)
            etContent?.setText("")
        }
    }

    override fun getValue(): ColumnValue {
        contentStr = etContent?.text?.toString()?.trim() ?: ""
        // Blanked before the base class builds the ColumnValue, so only the trimmed text is
        // reported.
        inputKeyStr = ""
        return super.getValue()
    }

    /**
     * 设置结果文本
     */
    fun setResultText(str: String?) {
        // A null value becomes an empty string before the base class recalculation and real-time
        // check run.
        etContent?.setText(str ?: "")
        calculateValues()
        sendRealTimeCheck()
    }

    companion object {
        @JvmStatic
        fun onEditClick(view: ChDrownTextView) {
            view.notifyParseListener()
        }
    }

    private fun selectMatchingOption(inputValue: String?) {
        if (inputValue.isNullOrEmpty()) {
            optionAdapter?.clearChecked()
            return
        }
        var matched = false
        // Matching uses exact equality, and options with null or empty text are never checked. For
        // example, input "ND" against [NA, ND] checks only ND.
        val dataList = (optionAdapter?.getData() as? List<OptionItem>)?.onEach { optionItem ->
            val optionStr = optionItem.optionStr
            if (!optionStr.isNullOrEmpty() && optionStr == inputValue) {
                optionItem.isChecked = true
                matched = true
            } else {
                optionItem.isChecked = false
            }
        }
        optionAdapter?.setData(dataList)
        // A failed match does not hide a list that is already showing.
        if (matched) {
            groupList?.visibility = View.VISIBLE
        }
    }

    override fun clearViewCache() {
        // Does nothing before the first lookup, because the map does not exist yet.
        viewCache?.clear()
    }

    override fun findCachedView(id: Int): View?  {
        val cacheMap = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        // A lookup that finds nothing gives null, and since getOrPut treats null as missing, the
        // same id is searched again on the next call.
        return cacheMap.getOrPut(id) { findViewById<View>(id) }
    }
}
