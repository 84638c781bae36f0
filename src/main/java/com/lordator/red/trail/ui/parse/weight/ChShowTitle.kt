/*
 * Shows a title label above a text field that cannot be edited. bindViews finds both views in the
 * layout; initViews and setOnlyContent only take effect once contentEditText has been bound,
 * because every call on it is skipped while it is still null.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseShowView

@SuppressLint("ViewConstructor")
class ChShowTitle(context: Context) : BaseShowView(context) {
    /**
     * Stays null until bindViews assigns it.
     */
    private var contentEditText: EditText? = null

    override fun getLayoutId(): Int {
        return R.layout.view_layout_chedittext_text
    }

    // The content field only displays text and accepts no input
    override fun initViews() {
        contentEditText?.isClickable = false
        contentEditText?.isFocusableInTouchMode = false
        contentEditText?.isFocusable = false
    }

    override fun bindViews(rootView: View) {
        // tvTitle is inherited from BaseShowView. Each cast throws if the id is missing or names a
        // view of a different type.
        tvTitle = rootView.findViewById<View>(com.lordator.anesthesia.R.id.tv_title) as TextView
        contentEditText = rootView.findViewById<View>(com.lordator.anesthesia.R.id.et_content) as EditText
    }

    fun setOnlyContent(content: String?) {
        contentEditText?.setText(content)
        // Clickability is cleared again every time the text is set.
        contentEditText?.isClickable = false
    }

    fun setOnlyTitle(title: String?) {
        tvTitle?.text = title
    }
}
