/*
 * Throttles taps on the content field. A tap counts only if more than mDefaultInterval
 * milliseconds have passed since the last one recorded on mView, or if mView is Checkable. A
 * counted tap is forwarded to ChDrownTextView.onEditClick.
 */
package com.lordator.red.trail.ui.parse.weight

import android.view.View
import android.widget.Checkable
import android.widget.EditText

import app.callback2.getLastClickTime
import app.callback2.setLastClickTime

class ContentClickListener(
    private val mView: View,
    private val mDefaultInterval: Long,
    private val view: ChDrownTextView
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - mView.getLastClickTime() > mDefaultInterval || mView is Checkable) {
            mView.setLastClickTime(currentTimeMillis)
            (mView as EditText)
            ChDrownTextView.onEditClick(view)
        }
    }
}
