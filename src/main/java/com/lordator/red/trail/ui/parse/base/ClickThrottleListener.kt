/*
 * Click listener that forwards a click on the target view to the owner's onItemClicked, ignoring
 * clicks that follow the last recorded click too closely.
 */
package com.lordator.red.trail.ui.parse.base

import android.view.View
import android.widget.Checkable
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime

/* 点击限频监听器，防止重复点击 */
internal class ClickThrottleListener(
    private val target: View,
    private val interval: Long,  // 最小点击间隔（毫秒）
    private val owner: BaseView
) : View.OnClickListener {

    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        val lastClicked = getLastClickTime(target)

        // Checkable targets always pass; otherwise, with interval 300, clicks at 1000 and 1200 ms
        // pass only once, since 200 is not above 300.
        if (now - lastClicked > interval || target is Checkable) {
            // 记录点击时间，并执行点击逻辑
            setLastClickTime(target, now)
            owner.onItemClicked()
        }
    }
}
