/*
 * Forwards accepted taps on the help image to HelpActivity.onNextClicked. Each accepted tap's time
 * is stored on the view, so the next tap is measured from it.
 */
package com.lordator.red.trail.ui.main.activity

import android.view.View
import android.widget.Checkable
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime

/**
 * Ignores repeated clicks within [clickInterval] milliseconds, unless the view is [Checkable].
 */
class HelpImageClickListener(
	private val view: View,
	private val clickInterval: Long,
	private val activity: HelpActivity
) : View.OnClickListener {

	override fun onClick(v: View?) {
		val currentTime = System.currentTimeMillis()
		val lastClickTime = view.getLastClickTime()
		// A rejected tap does not update the stored time, so the interval counts from the last
		// accepted tap, not the last attempt. Checkable views always pass.
		if (currentTime - lastClickTime <= clickInterval && view !is Checkable) {
			return
		}
		view.setLastClickTime(currentTime)

		HelpActivity.onNextClicked(activity)
	}
}
