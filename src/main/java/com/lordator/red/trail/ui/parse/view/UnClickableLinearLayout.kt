/*
 * A frame layout that, once set unclickable, keeps touches from its children and shows a
 * can't-edit toast; otherwise it intercepts as usual.
 */
package com.lordator.red.trail.ui.parse.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import app.common.ToastUtils
import com.lordator.red.trail.R

abstract class UnClickableLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var unClickable=false

    /**
     * Returning true keeps the gesture from reaching any child view.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (unClickable){
            ToastUtils.show(context.getString(R.string.cant_edit))
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    public fun setUnClickableData(unClickable:Boolean){
        this.unClickable=unClickable
    }

}
