/*
 * Base row whose setTitle always stores titleStr but writes it to tvTitle only when it is
 * non-empty.
 */
package com.lordator.red.trail.ui.parse.base

import android.content.Context
import android.view.View

abstract class BaseShowView(context: Context) : BaseView(context) {

    var viewParent: View? = null

    override fun setTitle(title: String?) {
        titleStr = title
        if (titleStr?.isNotEmpty() == true) {
            tvTitle?.text = titleStr
        }
    }
}
