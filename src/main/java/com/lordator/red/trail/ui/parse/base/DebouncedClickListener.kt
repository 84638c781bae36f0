/*
 * Opens the check view's selection dialog on click, ignoring repeat clicks on targetView within
 * intervalMillis by using a last-click time stored per view.
 */
package com.lordator.red.trail.ui.parse.base

import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime

class DebouncedClickListener(
    private val targetView: View,
    private val intervalMillis: Long,
    private val checkView:BaseCheckView
) : View.OnClickListener {


    override fun onClick(view: View?) {
        val currentTime = System.currentTimeMillis()
        // Checkable targets skip the interval check.
        if (currentTime - getLastClickTime(targetView) > intervalMillis || targetView is Checkable) {
            setLastClickTime(targetView, currentTime)
            targetView as ViewGroup
            checkView.showSelectDialog()

        }
    }
}
