package com.lordator.red.trail.ui.follow.fragment

import android.view.View
import android.widget.Checkable
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime

/**
 * Opens the screen window, ignoring repeated clicks that come within [delayMillis]
 * of the last accepted one, except on checkable views.
 */
class ThrottledClickListener(
    private val view: View,
    private val delayMillis: Long, // 自定义防抖间隔
    private val fragment: IndicatorsFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()

        // Checkable views are never throttled. With 300 ms, clicks at 0, 200 and 350 ms open at 0
        // and 350.
        if ((currentTime - view.getLastClickTime()) > delayMillis || view is Checkable) {
            // Only accepted clicks reset the interval.
            view.setLastClickTime(currentTime)
            fragment.showScreenWindow()
        }
    }

}
