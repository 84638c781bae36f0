/*
 * A ViewPager whose swipe paging stays off until setScroll(true). While it is off, the pager never
 * intercepts touches, so children still receive them, and it consumes its own touch events so the
 * pager does not move.
 */
package com.lordator.red.trail.ui.main.weight

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var scrollEnabled = false
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            if (scrollEnabled) super.onInterceptTouchEvent(ev) else false
        } catch (ignored: Exception) {
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Exceptions from the ViewPager touch handling are swallowed, and the method returns the
        // same value as in the disabled case.
        return try {
            if (scrollEnabled) super.onTouchEvent(ev) else true
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    // Switches pages without the scroll animation.
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }

    fun setScroll(scroll: Boolean) {
        this.scrollEnabled = scroll
    }

}
