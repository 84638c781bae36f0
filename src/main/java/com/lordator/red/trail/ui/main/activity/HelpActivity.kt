/*
 * Two-page help screen. The first accepted tap on the image shows the second picture, and the next
 * one closes the activity. Taps reach advanceStep through HelpImageClickListener and the static
 * onNextClicked.
 */
package com.lordator.red.trail.ui.main.activity

import android.widget.ImageView
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity

class HelpActivity : BaseActivity() {

	companion object {
		/**
		 * Called by the click listener to show the next help page.
		 */
		@JvmStatic
		fun onNextClicked(activity: HelpActivity) {
			activity.advanceStep()
		}
	}

	/**
	 * 0 while the first picture shows and 1 after the switch. It never passes 1, because the next
	 * call finishes the activity instead.
	 */
	private var step = 0

	override fun getLayoutId(): Int = R.layout.activity_help

	override fun initView2() {
		// no-op
	}

	override fun initData() {
		val imageView: ImageView? = findViewById(R.id.iv)
		if (imageView != null) {
			imageView.setOnClickListener(HelpImageClickListener(imageView, 300, this))
		}
	}

	private fun advanceStep() {
		if (step == 0) {
			val imageView: ImageView? = findViewById(R.id.iv)
			imageView?.setImageResource(R.drawable.home_help_two)
			step++
		} else {
			finish()
		}
	}
}
