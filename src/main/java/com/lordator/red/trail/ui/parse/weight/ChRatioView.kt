/*
 * Holds a ratio entry in the base text field etContent and reports it as a column value. Each time
 * the field loses focus, calculateValues and then sendRealTimeCheck run. getValue reads the
 * trimmed text as content and adds a "1:" prefix for display, so an entry of 3 is shown as 1:3.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import app.common.AppLog
import app.common2.ColumnValue
import app.common2.InputTableRow
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseTextView

@SuppressLint("ViewConstructor")
class ChRatioView (context: Context) : BaseTextView(context) {
    override fun initViews() { }

    override fun initClickListener() {
        super.initClickListener()
        // Assigning this listener replaces any focus listener already set on etContent. When the
        // field gains focus, the listener only logs.
        etContent?.onFocusChangeListener = View.OnFocusChangeListener { v: View?, b: Boolean ->
            AppLog.logWithTag("editTag", "b:${b}")
            if (!b) {
                calculateValues()
                sendRealTimeCheck()
            }
        }
    }

    override fun getValue(): ColumnValue {
        // With no etContent, content is empty and showCon becomes just "1:".
        val content = if (etContent == null) "" else etContent?.text.toString().trim()
        val showCon = "1:$content"
        val fieldId = viewColumn?.fieldId
        val fieldName = viewColumn?.fieldName
        val enName = viewColumn?.enName
        val columnName = viewColumn?.columnName
        val isRequired = viewColumn?.isRequired?:0
        val fieldInputType = viewColumn?.fieldInputType?:0
        // realContent is always empty here, so only content and showCon carry the entry.
        val realContent = ""
        val scoreList = mutableListOf<InputTableRow>()
        return ColumnValue(
            fieldId,
            fieldName,
            enName,
            columnName,
            isRequired,
            fieldInputType,

            content,
            showCon,
            realContent,
            scoreList
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.view_layout_ratio
    }

    override fun bindViews(view: View) {
        tvTitle = view.findViewById(com.lordator.anesthesia.R.id.tv_title)
        etContent = view.findViewById(R.id.et_ratio)
        llItem = view.findViewById(com.lordator.anesthesia.R.id.ll_item)
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Uses the same lazy cache as the photo widget: a null lookup is stored but is searched again
     * on the next call.
     */
    override fun findCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()

        return viewCache!![viewId] ?: run {
            val view = findViewById<View>(viewId)
            viewCache!![viewId] = view
            view
        }
    }

    override fun setContent(content: String?) {
        // Null or empty content clears the field.
        etContent?.setText(if (content.isNullOrEmpty()) "" else content)
    }


}
