/*
 * Caps a RecyclerView's height with a maxHeight value read from XML. The constructor reads this
 * value from the MaxHeightRecyclerView styleable, and onMeasure swaps the parent's height spec for
 * an AT_MOST spec of that size.
 */
package com.lordator.red.trail.ui.weight

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.R

class MaxHeightRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(
    context, attrs, defStyle
) {
    private var maxHeight = 0

    init {
        parseAttributes(attrs)
    }

    private fun parseAttributes(attrs: AttributeSet?) {
        if (attrs == null) {
            return
        }
        val attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView)
        // The value stays 0 when the attribute is absent. Negative layout values such as
        // match_parent (-1) leave the cap off.
        maxHeight = attrArray.getLayoutDimension(0, maxHeight)
        attrArray.recycle()
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        if (maxHeight > 0) {
            // The parent's mode and size are discarded. With maxHeight 300, the list measures at
            // most 300 pixels, whatever limit the parent sent.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
