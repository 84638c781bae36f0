/*
 * Forwards clicks on the target view to the activity's next step, dropping any that come within
 * delayMillis of the last accepted click recorded for that view.
 */
package com.lordator.red.trail.ui.login.activity

import android.view.View
import android.widget.Checkable
import androidx.cardview.widget.CardView
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime

class DebouncedNextClickListener(private val target: View, private val delayMillis: Long,private val activity: ForgetPassWordActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // With 300 ms: accepted at 1000, a click at 1200 is dropped, one at 1400 passes.
        if (currentTime - target.getLastClickTime() > delayMillis || target is Checkable) {
            target.setLastClickTime(currentTime)
            (target as CardView).let {
                activity.onNextClicked()
            }
        }
    }
}
