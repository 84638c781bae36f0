/*
 * Throttles taps on the item row. A click is forwarded to ChDrownTextView.onEditClick only after
 * more than mDefaultInterval milliseconds have passed since mView's last recorded click, or
 * whenever mView is Checkable.
 */
package com.lordator.red.trail.ui.parse.weight

import android.view.View
import android.view.ViewGroup
import android.widget.Checkable

import app.callback2.getLastClickTime
import app.callback2.setLastClickTime

class ItemClickListener(
    private val mView: View,
    private val mDefaultInterval: Long,
    private val view: ChDrownTextView
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - mView.getLastClickTime() > mDefaultInterval || mView is Checkable) {
            mView.setLastClickTime(currentTimeMillis)
            val group = mView as ViewGroup
            ChDrownTextView.onEditClick(view)
        }
    }
}
