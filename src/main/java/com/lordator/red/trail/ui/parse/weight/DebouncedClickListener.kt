/*
 * Throttles taps on a view and, for each accepted tap, shows an alert with the ChMoreEditText's
 * title and remark.
 */
package com.lordator.red.trail.ui.parse.weight

import android.view.View
import android.widget.Checkable

import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.forms.DialogHelper

class DebouncedClickListener(
    private val target: View,
    private val interval: Long,
    private val text: ChMoreEditText
): View.OnClickListener {

    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        val last = target.getLastClickTime()
        val diff = now - last // 计算两次点击的间隔

        // 间隔超过设定时间，或可勾选View免限制 → 允许执行
        if (diff > interval || target is Checkable) {
            target.setLastClickTime(now)
            DialogHelper.getInstance().showAlert(target.context, text.readTitle(), text.readRemark())
        }
    }
}
