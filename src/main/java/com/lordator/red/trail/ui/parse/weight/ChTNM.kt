/*
 * Edits one TNM-style value as three short text fields (tumor, node, metastasis), plus an optional
 * horizontal row of preset options picked by the column's showNa/showNd/showUk/showUc flags.
 * setData builds the option row, setValue splits a stored comma-separated value back into the
 * fields and checks the matching option, and getValue joins the fields into a ColumnValue. Text
 * watchers rewrite input as it is typed and share the suppress flag so they skip their own edits.
 * Losing focus on any field triggers calculateValues and sendRealTimeCheck, and picking an option
 * writes the same text into all three fields.
 */
package com.lordator.red.trail.ui.parse.weight

import android.content.Context
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.parse.adapter.CheckOptionAdapter
import com.lordator.red.trail.ui.parse.base.BaseView
import app.callback2.throttleClick
import app.common.AppLog
import app.common2.ColumnValue
import app.common2.OptionItem
import app.common2.ViewColumn
import app.form.FormValidator
import app.report.ReportDataHelper

//TNM 系统
class ChTNM(context: Context) : BaseView(context), View.OnClickListener,
    BaseRecAdapter.OnItemClickListener {

    private var editTumor: EditText? = null     //肿瘤
    private var editNode: EditText? = null      //结节
    private var editMetastasis: EditText? = null//转移
    private var widgetLayout: LinearLayout? = null
    private var rvGroup: RecyclerView? = null
    private var ivPull: ImageView? = null
    private var optionAdapter: CheckOptionAdapter? = null
    /**
     * Starts true to match the row that refreshOptions hides; only onClick on iv_pull flips it.
     */
    private var collapsed = true
    /**
     * Set just before a watcher calls setText on its own field, so the afterTextChanged pass
     * caused by that edit clears the flag and returns instead of reacting again.
     */
    private var suppress = false
    /**
     * Adds options in a fixed order for each flag equal to 1, so showNa=1 and showUk=1 give [NA,
     * UK]. With any options the pull arrow shows but the list stays collapsed; with none both are
     * hidden and the adapter keeps its old data.
     */
    private fun refreshOptions() {
        viewColumn?.run {
            val optionList: MutableList<OptionItem> = ArrayList()
            if (showNa == 1) {
                optionList.add(OptionItem("NA"))
            }
            if (showNd == 1) {
                optionList.add(OptionItem("ND"))
            }
            if (showUk == 1) {
                optionList.add(OptionItem("UK"))
            }
            if (showUc == 1) {
                optionList.add(OptionItem(("UC")))
            }
            if (optionList.isNotEmpty()) {
                ivPull?.visibility = VISIBLE
                rvGroup?.visibility = GONE
                optionAdapter?.setData(optionList)
            } else {
                ivPull?.visibility = GONE
                rvGroup?.visibility = GONE
            }
        }
    }

    /**
     * Steps focus back one field in tumor, node, metastasis order after a deletion; the tumor
     * field and any other view have no predecessor, so nothing happens for them.
     */
    private fun focusPreviousField(v: View?) {
        if (editNode == v) {
            editTumor?.requestFocus()
        } else if (editMetastasis == v) {
            editNode?.requestFocus()
        }
    }

    private fun setupOptionList() {
        val layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rvGroup?.setLayoutManager(layoutManager)
        // This view is the click listener, so taps on an option reach onItemClick.
        optionAdapter = CheckOptionAdapter()
        optionAdapter?.setOnItemClickListener(this)
        rvGroup?.setAdapter(optionAdapter)
    }

    /**
     * True only when some adapter item has a non-empty optionStr exactly equal to holdCheck
     * (case-sensitive); null or empty adapter data gives false.
     */
    private fun containsOption(holdCheck: String): Boolean {
        val optionList = optionAdapter?.data as MutableList<OptionItem>?
        if (optionList.isNullOrEmpty()) return false
        optionList.forEach {
            if (!it.optionStr.isNullOrEmpty() && it.optionStr == holdCheck) {
                return true
            }
        }
        return false
    }

    /**
     * Accepts only lowercase letters and ISO digits, so "1a" passes and "N" fails; an empty string
     * returns true.
     */
    private fun isShortCode(s: String): Boolean {
        for (char in s) {
            if (!char.isLowerCase() && !PhoneNumberUtils.isISODigit(char)) {
                return false
            }
        }
        return true
    }

    /**
     * A null field is invalid. Placeholder text passes only when it is one of the offered options;
     * otherwise empty passes, 1–2 characters must be a short code, and longer text fails. "NA"
     * with no NA option therefore fails, while "x" or "3a" passes.
     */
    private fun isValidField(editText: EditText?): Boolean {
        if (editText == null) return false
        val value = editText.text.toString().trim()
        if (ReportDataHelper.isPlaceholderText(value) && containsOption(value)) return true
        return when {
            value.isEmpty() -> true
            value.length == 1 || value.length == 2 -> isShortCode((value))
            else -> false // 不符合任何规则的情况
        }
    }

    /**
     * Puts the caret at the end of the widget layout's direct focused child when that child is a
     * non-empty EditText, so later typing appends after a focus change or an NA expansion.
     */
    private fun moveCursorToEnd() {
        widgetLayout?.let {
            it.focusedChild?.run {
                if (this is EditText) {
                    if (this.text.isEmpty()) {
                        return
                    }
                    setSelection(this.text.length)
                }
            }
        }
    }

    /**
     * Limits typed characters to those in the string, digits and lowercase letters among them,
     * plus capital N and A so NA can be entered.
     */
    private fun setOnKeyListener(editText: EditText?) {
        editText?.keyListener =
            DigitsKeyListener.getInstance("abcdefghigklmnopqrstuvwxyz0123456789NA")
    }
    private fun setOnTextChanged(c:EditText?){
        c?.run {
                addTextChangedListener(object :TextWatcher{
                    // The snapshot from beforeTextChanged lets afterTextChanged tell a deletion
                    // (shorter text) from an insertion.
                    var previousText: String = ""
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                        previousText = s.toString()
                    }
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    }
                    override fun afterTextChanged(s: Editable) {
                        if(suppress){
                            suppress=false
                            return
                        }
                        val textStr=s.toString()
                        val test=("text:$textStr")
                        val before=("before:$previousText")
                        // On deletion, the field is cleared and focus moves back when it became
                        // empty or held NA in any case. One backspace on "NA" therefore wipes the
                        // whole token, while "3a" to "3" is kept.
                        if (previousText.length >textStr.length) {
                            if(textStr.isEmpty() || previousText.equals("NA",true)){
                                suppress=true
                                setText("")
                                focusPreviousField(c)
                                moveCursorToEnd()
                            }
                        } else {
                            // A lone N or A expands to NA, so typing "N" into an empty field
                            // yields "NA"; suppress keeps this setText from being handled again.
                            if (textStr == "N"||textStr=="A") {
                                 suppress=true
                                setText("NA")
                            }
                            moveCursorToEnd()
                        }
                    }

                })
            }
    }
    override fun getLayoutId(): Int {
        return R.layout.view_layout_tnm
    }

    /**
     * The title id comes from the anesthesia R class, as in ChSmallTitle. The option adapter is
     * created here; refreshOptions, containsOption and setValue read it and skip their work while
     * it is null.
     */
    override fun bindViews(view: View) {
        tvTitle = view.findViewById(com.lordator.anesthesia.R.id.tv_title)
        editTumor = view.findViewById(R.id.et_t)
        editNode = view.findViewById(R.id.et_n)
        editMetastasis = view.findViewById(R.id.et_m)
        widgetLayout = view.findViewById(R.id.widget)
        rvGroup = view.findViewById<View>(R.id.rv_group) as RecyclerView
        ivPull = view.findViewById<View>(R.id.iv_pull) as ImageView
        setupOptionList()
    }

    override fun initViews() {
    }

    /**
     * All three fields must pass isValidField, so a missing field makes the value invalid.
     */
    override fun isValueEditable(): Boolean {
        return isValidField(editTumor) &&
                isValidField(editNode) &&
                isValidField(editMetastasis)
    }

    /**
     * Each field gets the same key filter, text watcher and focus listener; only losing focus (b
     * false) runs calculateValues and then sendRealTimeCheck.
     */
    override fun initClickListener() {
        super.initClickListener()
        ivPull?.throttleClick(this)
        setOnKeyListener(editTumor)
        setOnKeyListener(editNode)
        setOnKeyListener(editMetastasis)
        setOnTextChanged(editTumor)
        setOnTextChanged(editNode)
        setOnTextChanged(editMetastasis)
        editTumor?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, b: Boolean) {
                AppLog.logWithTag("editTag", "b:$b")
                if (!b) {
                    calculateValues()
                    sendRealTimeCheck()
                }
            }
        })
        editNode?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, b: Boolean) {
                AppLog.logWithTag("editTag", "b:$b")
                if (!b) {
                    calculateValues()
                    sendRealTimeCheck()
                }
            }

        })
        editMetastasis?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, b: Boolean) {
                AppLog.logWithTag("editTag", "b:$b")
                if (!b) {
                    calculateValues()
                    sendRealTimeCheck()
                }
            }
        })
    }

    /**
     * Records the tumor text first, then toggles the item through selectOption and reads its new
     * isChecked. Checked fills all three fields with the option text, unchecked clears them, and
     * sendShowHideRequest fires only if the tumor text actually changed. Re-selecting NA while the
     * tumor field already shows NA sends nothing.
     */
    override fun onItemClick(position: Int) {
        val sourceValue = editTumor?.text.toString().trim()
        optionAdapter?.selectOption(position)
        optionAdapter?.run {
            val optionItem = getItemAt(position) as OptionItem?
            optionItem?.run {
                AppLog.logWithTag("optionTag", "isChecked:$isChecked")
                if (!isChecked) {
                    editTumor?.setText("")
                    editNode?.setText("")
                    editMetastasis?.setText("")
                } else {
                    editTumor?.setText(optionStr)
                    editNode?.setText(optionStr)
                    editMetastasis?.setText(optionStr)
                }
                // 获取最新输入的内容
                val newContent = editTumor?.text.toString()
                if (sourceValue != newContent.trim()) {
                    sendShowHideRequest()
                }
            }
        }
    }

    override fun getValue(): ColumnValue {
        val tumor = if (editTumor == null) "" else editTumor?.text.toString().trim()
        val node = if (editNode == null) "" else editNode?.text.toString().trim()
        val metastasis = if (editMetastasis == null) "" else editMetastasis?.text.toString().trim()
        // A placeholder tumor value stands for the whole field. Otherwise "2","1","0" gives
        // contentStr "2,1,0" and inputKeyStr "T2N1M0".
        if (tumor.isNotEmpty() && FormValidator.isPlaceholderValue(tumor)) {
            contentStr = tumor
            inputKeyStr = tumor
        } else {
            contentStr = "$tumor,$node,$metastasis"
            inputKeyStr = "T${tumor}N${node}M$metastasis"
        }
        // All fields empty overrides the ",," and "TNM" strings built just above with empty
        // strings.
        if (tumor.isEmpty() && node.isEmpty() && metastasis.isEmpty()) {
            contentStr = ""
            inputKeyStr = ""
        }
        val fieldId = viewColumn?.fieldId
        val fieldName = viewColumn?.fieldName
        val enName = viewColumn?.enName
        val columnName = viewColumn?.columnName
        val isRequired = viewColumn?.isRequired ?: 0
        val fieldInputType = viewColumn?.fieldInputType ?: 0

        // Uses the first unit's name, or "" when the column has no units.
        val unitName =
            if (viewColumn?.unitList
                    .isNullOrEmpty()
            ) "" else viewColumn?.unitList!![0].unitName.toString()
        return ColumnValue(
            fieldId,
            fieldName,
            enName,
            columnName,
            isRequired,
            fieldInputType,

            contentStr,
            inputKeyStr,
            unitName,
            mutableListOf()
        )

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_pull -> {
                // Toggles the option row and keeps collapsed in step with its visibility.
                if (collapsed) {
                    collapsed = false
                    rvGroup?.visibility = VISIBLE
                } else {
                    collapsed = true
                    rvGroup?.visibility = GONE
                }
            }
        }
    }


    override fun setContent(content: String?) {
        super.setContent(content)
        // Empty content also unchecks every option, so no stale option stays marked.
        if (content.isNullOrEmpty()) optionAdapter?.clearChecked()
    }

    override fun setData(viewColumn: ViewColumn) {
        super.setData(viewColumn)
        refreshOptions()
    }

    /**
     * A null or empty value returns without touching the fields. "2,1,0" fills all three fields
     * and "2,1" only tumor and node. A value without commas goes into tumor, and into all three
     * fields when it is placeholder text.
     */
    override fun setValue(columnValue: ColumnValue) {
        val value = columnValue.inputValue
        if (value == null || value.isEmpty()) {
            return
        }
        var optionStr: String? = ""
        var holdCheck = false
        var optionList: List<OptionItem>? = null
        if (value.contains(",")) {
            val list = value.split(",")
            optionStr = list[0]
            if (list.size >= 3) {
                editTumor?.setText(list[0])
                editNode?.setText(list[1])
                editMetastasis?.setText(list[2])
            } else if (list.size == 2) {
                editTumor?.setText(list[0])
                editNode?.setText(list[1])
            } else if (list.size == 1) {
                editTumor?.setText(list[0])
                if (ReportDataHelper.isPlaceholderText(list[0])) {
                    editNode?.setText(list[0])
                    editMetastasis?.setText(list[0])
                }
            }
        } else {
            optionStr = value
            editTumor?.setText(value)
            if (ReportDataHelper.isPlaceholderText(value)) {
                editNode?.setText(value)
                editMetastasis?.setText(value)
            }
        }
        // Only the first comma-separated part is compared, so each option is checked or unchecked
        // by exact match. If any option matches, the option row is shown.
        optionList = optionAdapter?.data as MutableList<OptionItem>?
        optionList?.forEach {
            if (!it.optionStr.isNullOrEmpty() && it.optionStr == optionStr) {
                it.isChecked = true
                holdCheck = true
            } else {
                it.isChecked = false
            }
        }
        optionAdapter?.setData(optionList)
        if (holdCheck) {
            rvGroup?.visibility = VISIBLE
        }
    }

}
