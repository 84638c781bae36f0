/*
 * Debounced handler for the monitor screen's clear icon: it empties and unfocuses the search
 * field, hides the keyboard, clears the activity's keyword and reloads the list.
 */
package com.lordator.red.trail.ui.task.activity

import android.view.View
import android.widget.Checkable
import android.widget.EditText
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import com.lordator.red.trail.R

internal class MonitorClearClickListener(private val targetView: View, private val delayMillis: Long, private val activity: MonitorActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Example with a delay of 300: if the stored click time is 1000, a click at 1301 passes
        // and a click at 1200 is dropped; a Checkable target always passes.
        val currentTimeMillis = System.currentTimeMillis()
        // Ignore repeated clicks within delayMillis
        if (currentTimeMillis - targetView.getLastClickTime() > delayMillis || this.targetView is Checkable) {
            this.targetView.setLastClickTime(currentTimeMillis)
            activity.findViewById<EditText>(R.id.et_express)?.setText("")
            activity.findViewById<EditText>(R.id.et_express)?.clearFocus()
            activity.hideKeyboard()
            // The keyword is cleared before refreshView, so the reload is sent without the old
            // filter.
            activity.keyword = ""
            activity.refreshView()
        }
    }
}
