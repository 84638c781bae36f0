/*
 * Submits the feedback form when the commit card is clicked. It calls
 * FeedbackActivity.submitFeedback only if more than interval milliseconds have passed since this
 * view's stored time, or if the view is Checkable. For example, with interval 300 and the last
 * click at 1000, a click at 1250 is dropped.
 */
package com.lordator.red.trail.ui.settings.activity

import android.view.View
import android.widget.Checkable
import androidx.cardview.widget.CardView
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime

/**
 *@description: 提交点击事件
 */
class CommitClickListener(
    private val view: View,
    private val interval: Long,
    private val activity: FeedbackActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // 防重复点击
        if (currentTime - getLastClickTime(view) > interval || view is Checkable) {
            setLastClickTime(view, currentTime)
            val cardView = view as CardView
            activity.submitFeedback()
        }

    }
}
