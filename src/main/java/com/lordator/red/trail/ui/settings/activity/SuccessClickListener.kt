/*
 * Closes FeedbackActivity when the done text on the result layout is clicked. The same throttle
 * applies: a click counts only if more than interval milliseconds have passed since the last
 * counted one, or if the view is Checkable.
 */
package com.lordator.red.trail.ui.settings.activity

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime

/**
 *@description: 成功界面的完成点击事件
 */
class SuccessClickListener(
    private val view: View,
    private val interval: Long,
    private val activity: FeedbackActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // 防重复点击
        if (currentTime - getLastClickTime(view) > interval || view is Checkable) {
            setLastClickTime(view, currentTime)
            val textView = view as TextView
            activity.finish()
        }
    }
}
