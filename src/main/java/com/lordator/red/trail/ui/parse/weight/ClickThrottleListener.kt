/*
 * Click listener that accepts a click when more than intervalMillis have passed since
 * target.lastClickTime, or whenever the target is Checkable, and then stores the current time
 * there.
 */
package com.lordator.red.trail.ui.parse.weight

import android.view.View
import android.view.ViewGroup
import android.widget.Checkable

import app.callback2.lastClickTime

class ClickThrottleListener(
    private val target: View,
    private val intervalMillis: Long = 300
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()

        // 非勾选类控件防抖
        if (currentTime - target.lastClickTime > intervalMillis || target is Checkable) {
            target.lastClickTime = currentTime

            // 点击目标须为 ViewGroup
            target as ViewGroup
        }

    }
}
