/*
 * Forwards clicks on the target view to the activity's SMS code request, dropping any that come
 * within delayMillis of the last accepted click recorded for that view.
 */
package com.lordator.red.trail.ui.login.activity

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime

class DebouncedSendCodeClickListener(private val target: View, private val delayMillis: Long,private val activity: ForgetPassWordActivity) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // A Checkable target skips the debounce and passes on every click, still updating the
        // stored time.
        if (currentTime - target.getLastClickTime() > delayMillis || target is Checkable) {
            target.setLastClickTime(currentTime)
            (target as TextView).let {
                activity.requestSmsCode()
            }

        }
    }
}
