/*
 * Two-part entry row whose halves, etContent1 and etContent2, can be replaced by a placeholder
 * option chosen from a horizontal list that the pull icon shows and hides. setData loads the
 * options from the column's naFlag, ndFlag, ukFlag and ucFlag. Picking an option writes its text
 * into both halves and locks them, and unpicking clears and unlocks them. getValue joins the
 * halves into contentStr with "," and into inputKeyStr with "*", and setValue splits them again
 * and re-checks the matching option. The adapter is created in initViews, which must run before
 * setData; otherwise optionAdapter is still null and the options are dropped.
 */
package com.lordator.red.trail.ui.parse.weight

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.throttleClick
import app.common.AppLog
import app.common2.ColumnValue
import app.common2.OptionItem
import app.common2.ViewColumn
import app.form.FormValidator
import app.forms.FormViewHelper
import app.report.ReportDataHelper
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.parse.adapter.CheckOptionAdapter
import com.lordator.red.trail.ui.parse.base.BaseTextView

//录入框：（N_N）
class ChNxN(context: Context) : BaseTextView(context), BaseRecAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * Hidden by loadOptions and shown only by the pull icon or by a restored option value.
     */
    private var groupRecycler: RecyclerView? = null
    private var pullIcon: ImageView? = null

    /**
     * Created in setupRecycler. loadOptions, containsOption and the option matching in setValue
     * find no options while it is null.
     */
    private var optionAdapter: CheckOptionAdapter? = null

    private fun loadOptions() {
        val processes = viewColumn
        if (processes != null) {
            val mutableList = mutableListOf<OptionItem>()
            // Options are added in the fixed order NA, ND, UK, UC, one for each flag equal to 1. A
            // null viewColumn leaves the views unchanged.
            if (processes.naFlag == 1) {
                mutableList.add(OptionItem("NA"))
            }
            if (processes.ndFlag == 1) {
                mutableList.add(OptionItem("ND"))
            }
            if (processes.ukFlag == 1) {
                mutableList.add(OptionItem("UK"))
            }
            if (processes.ucFlag == 1) {
                mutableList.add(OptionItem("UC"))
            }
            if (mutableList.isNotEmpty()) {
                pullIcon?.visibility = VISIBLE
                groupRecycler?.visibility = GONE
                optionAdapter?.setData(mutableList)
            } else {
                // With no flags set, the pull icon is hidden as well, so the list cannot be
                // opened.
                pullIcon?.visibility = GONE
                groupRecycler?.visibility = GONE
            }
        }
    }

    private fun setupRecycler() {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        groupRecycler?.layoutManager = linearLayoutManager
        optionAdapter = CheckOptionAdapter()
        // This row receives item clicks through onItemClick.
        optionAdapter?.setOnItemClickListener(this)
        groupRecycler?.adapter = optionAdapter
    }

    private fun containsOption(otherStr: String): Boolean {
        val data = optionAdapter?.data
        // Exact, case-sensitive match against each loaded option's optionStr; returns false when
        // no options are loaded.
        if (data.isNullOrEmpty()) {
            return false
        }
        for (optionItem in data) {
            val optionStr = optionItem.optionStr
            if (!optionStr.isNullOrEmpty() && optionStr == otherStr) {
                return true
            }
        }
        return false
    }


    private fun isInputValid(editText: EditText?): Boolean {
        if (editText == null) return false // 如果控件为空，默认认为不可点击

        val text = editText.text.toString().trim() // 去除首尾空格

        if (text.isEmpty()) {
            return true // 空字符串无需校验，允许点击
        }

        // The text is trimmed first, so surrounding spaces do not stop it from matching an option.
        if (ReportDataHelper.isPlaceholderText(text)) {
            // 如果不是空，且是占位符文本，必须校验是否在选项列表中
            return containsOption(text)
        }

        // 默认情况：有文字但不是占位符（合法的普通内容），允许点击
        return true
    }

    override fun initViews() {
        setupRecycler()
    }

    override fun bindViews(view: View) {
        groupRecycler = view.findViewById<View>(R.id.rv_group) as RecyclerView
        tvTitle = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_title) as TextView
        tvUnit = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_unit) as TextView
        etContent1 = view.findViewById<EditText>(R.id.et_content1)
        etContent2 = view.findViewById<EditText>(R.id.et_content2)
        this.llItem = view.findViewById<View>(com.lordator.anesthesia.R.id.ll_content) as LinearLayout
        tvWarnValue = view.findViewById<View>(R.id.tv_warning) as TextView
        tvWarnValueFont = view.findViewById<View>(R.id.tv_warn_tv) as TextView
        pullIcon = view.findViewById<ImageView>(R.id.iv_pull)
    }

    override fun isValueEditable(): Boolean {
        // Both halves must pass, so one invalid half blocks the whole row.
        return isInputValid(etContent1)&&isInputValid(etContent2)
    }

    override fun initClickListener() {
        super.initClickListener()
        pullIcon?.let {
            // Clicks go through throttleClick to onClick, with this row as the listener.
            throttleClick(it, this)
        }
        etContent1?.let {
            // Recalculation and the real-time check run only when a half loses focus, not on every
            // keystroke.
            it.onFocusChangeListener = object : OnFocusChangeListener {
                override fun onFocusChange(v: View?, b: Boolean) {
                    AppLog.logWithTag("editTag", "b:$b")
                    if (!b) {
                        calculateValues()
                        sendRealTimeCheck()
                    }
                }
            }
        }

        etContent2?.let {
            it.onFocusChangeListener = object : OnFocusChangeListener {
                override fun onFocusChange(v: View?, b: Boolean) {
                    if (!b) {
                        calculateValues()
                        sendRealTimeCheck()
                    }
                }
            }
        }
    }

    override fun onItemClick(position: Int) {
        // isChecked is read after selectOption has run, so the branch follows the state this click
        // produced.
        optionAdapter?.selectOption(position)
        val item = optionAdapter?.getItemAt(position) as OptionItem?
        if (item != null) {
            AppLog.logWithTag("optionTag", "isChecked:" + item.isChecked)
            // Unchecking empties both halves for fresh input. Checking fills both with the option
            // text and disables them, which is the same layout setValue restores for a matched
            // option.
            if (!item.isChecked) {
                FormViewHelper.setEditTextEnabled(etContent1, true)
                FormViewHelper.setEditTextEnabled(etContent2, true)
                etContent1?.setText("")
                etContent2?.setText("")
            } else {
                FormViewHelper.setEditTextEnabled(etContent1, false)
                FormViewHelper.setEditTextEnabled(etContent2, false)
                etContent1?.setText(item.optionStr)
                etContent2?.setText(item.optionStr)
            }
        }
    }

    override fun getValue(): ColumnValue {

        val s1 = etContent1?.let {
            it.text.toString().trim()
        } ?: ""
        val s2 = etContent2?.let {
            it.text.toString().trim()
        } ?: ""
        // Example: "3" and "4" give contentStr "3,4" and inputKeyStr "3*4". A placeholder in the
        // first half is stored alone and the second half is ignored. "" and "4" give ",4" and
        // "*4".
        if (s1.isNotEmpty() && FormValidator.isPlaceholderValue(s1)) {
            contentStr = s1
            inputKeyStr = s1
        } else {
            contentStr = s1 + "," + s2
            inputKeyStr = s1 + "*" + s2
        }
        // When both halves are empty this overrides the branch above so no lone separator is
        // stored. Both fields are set before delegating to super.getValue().
        if (s1.isEmpty() && s2.isEmpty()) {
            contentStr = ""
            inputKeyStr = ""
        }

        return super.getValue()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Tapping the pull icon flips the option list between GONE and VISIBLE.
            R.id.iv_pull -> {
                groupRecycler?.let {
                    if (it.visibility == GONE) {
                        it.visibility = VISIBLE
                    } else {
                        it.visibility = GONE
                    }
                }
            }
        }
    }

    override fun setContent(content: String?) {
        super.setContent(content)
        // Empty content also clears every option's checked mark, so no option stays selected
        // without its text.
        if (content.isNullOrEmpty()) {
            optionAdapter?.clearChecked()
        }
    }

    override fun setData(viewColumn: ViewColumn) {
        super.setData(viewColumn)
        loadOptions()
    }

    override fun setValue(columnValue: ColumnValue) {
        val inputValue = columnValue.inputValue
        // Empty input returns early and leaves the halves and the option checks as they were.
        if (inputValue.isNullOrEmpty()) {
            return
        }
        var value = inputValue
        // "3,4" sets the halves to "3" and "4", and value keeps only "3" for the option match
        // below. When there is more than one comma, only the first two parts are used.
        if (inputValue.contains(",")) {
            val split = value.split(",")
            value = split[0]
            if (split.size >= 2) {
                etContent1?.setText(split[0])
                etContent2?.setText(split[1])
            } else if (split.size == 1) {
                etContent1?.setText(split[0])
                val isNi = ReportDataHelper.isPlaceholderText(split[0])
                if (isNi) {
                    etContent2?.setText(split[0])
                }
            }
        } else {
            // Without a comma, the text fills the first half, and a placeholder is also copied
            // into the second half, matching what onItemClick writes.
            etContent1?.setText(value)
            val isNi = ReportDataHelper.isPlaceholderText(value)
            if (isNi) {
                etContent2?.setText(value)
            }
        }
        // Every option is re-marked: only the one equal to value is checked, and all others are
        // cleared.
        var containValue = false
        val data = optionAdapter?.data
        if (data != null && data.isNotEmpty()) {
            for (optionItem in data) {
                val optionStr = optionItem.optionStr
                if (!optionStr.isNullOrEmpty() && optionStr == value) {
                    optionItem.isChecked = true
                    containValue = true

                } else {
                    optionItem.isChecked = false
                }
            }
        }
        // Hands the re-marked items back to the adapter.
        optionAdapter?.setData(data)
        // The halves follow the option as onItemClick sets them; a read-only row (viewType 7)
        // stays locked.
        if (data != null && data.isNotEmpty() && viewColumn?.viewType != 7) {
            FormViewHelper.setEditTextEnabled(etContent1, !containValue)
            FormViewHelper.setEditTextEnabled(etContent2, !containValue)
        }
        // A restored option opens the list so its checked item can be seen.
        if (containValue) {
            groupRecycler?.visibility = VISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.view_layout_nxn
    }

    private var viewCache: HashMap<Int, View>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun findCachedView(i: Int): View? {
        // The map is created lazily. A null result is stored but still counts as a miss, so that
        // id is looked up again on the next call.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![i]
        if (view == null) {
            view = findViewById(i)
            viewCache!![i] = view
        }
        return view
    }


}
