/*
 * Provides a multi-line free-text form field whose value is the trimmed text, with the column's
 * first unit name attached as currentUnit. A remark icon opens a dialog showing the field title
 * and remark. It does this through DebouncedClickListener, which reads them back via readTitle and
 * readRemark. The background switches between parent and child colours on the outer layout, and
 * the warning views are kept hidden.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseTextView

import app.common2.ColumnValue

@SuppressLint("ViewConstructor")
class ChMoreEditText(context: Context) : BaseTextView(context) {

    private var parentLayout: RelativeLayout? = null
    private var warningText: TextView? = null
    private var warnFontText: TextView? = null

    // 供点击监听读取备注弹窗的标题与内容
    fun readTitle() = titleStr

    fun readRemark() = strRemark

    override fun initViews() {
        warningText?.visibility = GONE
        warnFontText?.visibility = GONE
        // The multi-line text class, together with turning off single-line mode and horizontal
        // scrolling, lets long text wrap over several lines.
        etContent?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        etContent?.isSingleLine = false
        etContent?.setHorizontallyScrolling(false)
    }

    override fun bindViews(view: View) {
        etContent = view.findViewById<EditText?>(com.lordator.anesthesia.R.id.et_content)
        tvTitle = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_title) as TextView
        tvUnit = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_unit) as TextView
        parentLayout = view.findViewById<View>(com.lordator.anesthesia.R.id.rl_parent) as RelativeLayout
        warningText = view.findViewById<View>(R.id.tv_warning) as TextView
        warnFontText = view.findViewById<View>(R.id.tv_warn_tv) as TextView
        ivRemark = view.findViewById<View>(R.id.iv_remark) as ImageView
    }

    override fun setChildBackground() {
        parentLayout?.setBackgroundColor(
            ContextCompat.getColor(context, R.color.child_background)
        )
    }

    override fun initClickListener() {
        super.initClickListener()
        // The listener is built only when ivRemark is non-null, so the !! cannot fail here. It
        // ignores repeat taps within 300 ms of the last accepted one.
        ivRemark ?.setOnClickListener(DebouncedClickListener(ivRemark!!, 300,this))
    }

    override fun setParentBackground() {
        parentLayout?.setBackgroundColor(
            ContextCompat.getColor(context, R.color.parent_background)
        )
    }

    override fun getContentText():String{
        return if (etContent == null) "" else etContent?.text.toString().trim()
    }


    override fun getTypeName(): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.view_layout_chedit_text
    }
    
    override fun getValue(): ColumnValue {
        val inputValue = if (etContent == null) "" else etContent?.text.toString().trim()
        
        // inputKey is always empty. currentUnit is the first entry of unitOptions: units [cm, mm]
        // give "cm", and no units give an empty string.
        return ColumnValue(
            fieldID = viewColumn?.fieldId,
            mapName = viewColumn?.fieldName,
            enName = viewColumn?.enName,
            columnName = viewColumn?.columnName,
            isRequired = viewColumn?.isRequired ?: 0,
            fieldInputType = viewColumn?.fieldInputType ?: 0,
            inputValue = inputValue,
            inputKey = "",
            currentUnit = if (viewColumn?.let { it.unitOptions?.isNotEmpty() } == true) viewColumn?.unitOptions!![0].unitName.toString() else "",
            inputTableValue = arrayListOf()

        )
    }

    override fun setContent(content: String?) {
        etContent?.setText(if (content.isNullOrEmpty()) "" else content)
    }

    override fun setValue(columnValue: ColumnValue) {
        // An empty stored value leaves the current text as it is instead of clearing it;
        // setContent is the path that empties the box.
        if (!columnValue.inputValue.isNullOrEmpty()) {
            etContent?.setText(columnValue.inputValue)
        }
    }


    override fun setWarnStatus(status: Int): Int {
        // Always reports 0 and touches no warning view.
        return 0
    }

}
