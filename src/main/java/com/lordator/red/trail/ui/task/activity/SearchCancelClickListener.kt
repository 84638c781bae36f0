/*
 * Closes SearchTaskActivity when the cancel view is clicked, and drops a click that comes within
 * delayMillis of the last accepted one unless the view is Checkable.
 */
package com.lordator.red.trail.ui.task.activity

import android.view.View
import android.widget.Checkable
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime

internal class SearchCancelClickListener(
    private val targetView: View,
    private val delayMillis: Long,
    private val activity: SearchTaskActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        // Ignore repeated clicks within delayMillis
        if (currentTimeMillis - targetView.getLastClickTime() > delayMillis || targetView is Checkable) {
            // The time is recorded against targetView before finish, so a quick second tap finds
            // it and is dropped.
            targetView.setLastClickTime(currentTimeMillis)
            activity.finish()
        }
    }
}
