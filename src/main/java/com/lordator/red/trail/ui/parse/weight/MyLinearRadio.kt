/*
 * A radio button that tells an optional listener when a touch begins, then handles the event as
 * usual.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

class MyLinearRadio : androidx.appcompat.widget.AppCompatRadioButton {
    private var iOnTouchLister: TouchEventListener? = null
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only ACTION_DOWN notifies, and always with true. The event still goes to super, and its
        // result is returned, so checking and event consumption keep their default behaviour.
        if (event?.action == MotionEvent.ACTION_DOWN)
            iOnTouchLister?.onTouch(true)
        return super.onTouchEvent(event)
    }

    interface TouchEventListener {
        fun onTouch(isTouch: Boolean)
    }

    /**
     * Holds a single listener; each call replaces the previous one.
     */
    fun setIOnTouchListener(iOnTouchLister: TouchEventListener) {
        this.iOnTouchLister = iOnTouchLister
    }
}
