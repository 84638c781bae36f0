/*
 * Wraps a single inflated TextView used as a status label whose text, text color and outline color
 * all come from one color string. setMargin converts dp margins and remembers the last values, so
 * repeated calls with the same numbers do not reapply the layout params.
 */
package com.lordator.red.trail.ui.main.weight

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import app.common.DensityUtils

import com.lordator.red.trail.R

class ModuleStatusNameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Last margins passed to setMargin, in dp, starting at 0. A side is written only when the new
     * value differs from the stored one.
     */
    private var topMargin = 0
    private var rightMargin = 0
    private var bottomMargin = 0
    private var leftMargin = 0
    var view: TextView


    init {
        view = LayoutInflater.from(context).inflate(R.layout.layout_module_status, this, false) as TextView
        addView(view)
    }

    // Margins are given in dp; layout params are only reapplied when a value changed.
    fun setMargin(top: Int, right: Int, bottom: Int, left: Int) {
        // Example on a fresh view: setMargin(4, 0, 4, 0) writes dpToPx(4) to top and bottom,
        // leaves right and left as they were, and reapplies the params once.
        val layoutParams = view.layoutParams as LayoutParams

        if (topMargin != top) {
            layoutParams.topMargin = DensityUtils.dpToPx(top)
        }
        if (rightMargin != right) {
            layoutParams.rightMargin = DensityUtils.dpToPx(right)
        }
        if (bottomMargin != bottom) {
            layoutParams.bottomMargin = DensityUtils.dpToPx(bottom)
        }
        if (leftMargin != left) {
            layoutParams.leftMargin = DensityUtils.dpToPx(left)
        }
        if (topMargin != top || rightMargin != right || bottomMargin != bottom || leftMargin != left) {
            view.layoutParams = layoutParams
        }
        this.topMargin = top
        this.rightMargin = right
        this.bottomMargin = bottom
        this.leftMargin = left

    }


    /**
     * color must be a string Color.parseColor accepts, such as "#FF0000". If the background is not
     * a GradientDrawable, it is replaced with trans_dmyzy_selector, and the stroke is then drawn
     * 0.5dp wide in the text color.
     */
    fun setStatus(status: String?, color: String?) {
        val parseColor = Color.parseColor(color)
        view.text = status
        view.setTextColor(parseColor)
        val background: Drawable = view.background
        if (background !is GradientDrawable) {
            view.setBackgroundResource(R.drawable.trans_dmyzy_selector)
        }
        (view.background as GradientDrawable).setStroke(DensityUtils.dpToPx(0.5f), parseColor)
    }
}
