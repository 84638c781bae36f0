/*
 * Runs an action on click only if more than interval ms have passed since the last accepted click,
 * which is stored on the target view.
 */
package com.lordator.red.trail.ui.submit.activity

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime

/**
 * 节流点击监听器实现类
 */
class ThrottledClickListener(
    private val target: View,
    private val interval: Long,
    private val action: (ImageView) -> Unit
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val now = System.currentTimeMillis()
        // 间隔足够久或目标为Checkable时才响应
        if (now - target.getLastClickTime() > interval || target is Checkable) {
            target.setLastClickTime(now)
            action(target as ImageView)
        }
    }
}
