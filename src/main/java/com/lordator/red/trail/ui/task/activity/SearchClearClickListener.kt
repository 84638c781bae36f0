/*
 * Debounced handler for the search screen's clear icon that empties the search field in
 * SearchTaskActivity.
 */
package com.lordator.red.trail.ui.task.activity

import android.view.View
import android.widget.Checkable
import android.widget.EditText
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import com.lordator.red.trail.R

internal class SearchClearClickListener(
    private val targetView: View,
    private val delayMillis: Long,
    private val activity: SearchTaskActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        // Ignore repeated clicks within delayMillis
        if (currentTimeMillis - targetView.getLastClickTime() > delayMillis || targetView is Checkable) {
            targetView.setLastClickTime(currentTimeMillis)
            // Clearing the text fires the activity's TextWatcher, whose updateClearButton hides
            // this icon. The stored keyword is left unchanged, so onStart can still rerun the last
            // search.
            activity.findViewById<EditText>(R.id.et_express).text.clear()
        }
    }
}
