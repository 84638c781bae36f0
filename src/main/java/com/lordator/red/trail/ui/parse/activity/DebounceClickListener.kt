/*
 * Passes clicks on a view to the photo activity's returnSelectedImage, dropping repeats that come
 * within duration milliseconds of the last accepted click.
 */
package com.lordator.red.trail.ui.parse.activity

import android.view.View
import android.widget.Checkable
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime

class DebounceClickListener(val view: View, val duration: Long, val activity: PhotoViewActivity): View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()

            // Checkable views skip the time check.
            if (currentTime - view.getLastClickTime() > duration || view is Checkable) {
                view.setLastClickTime(currentTime)
                activity.returnSelectedImage()
            }
        }
}
