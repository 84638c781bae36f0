/*
 * Shows a form row with only a title, inflating its own layout and binding the shared base fields
 * tvTitle and llItem from it. setNormalBackground resets the row background to the normal colour.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lordator.anesthesia.R.id as AnesthesiaViewIds
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseShowView

@SuppressLint("ViewConstructor")
class ChTextView(context: Context) :
    BaseShowView(context) {

    override fun initViews() {

    }

    override fun bindViews(view: View) {
        tvTitle = view.findViewById<View>(AnesthesiaViewIds.tv_title) as TextView
        llItem = view.findViewById<View>(AnesthesiaViewIds.ll_item) as RelativeLayout
    }

    override fun getLayoutId(): Int = R.layout.view_layout_text_view

    fun setNormalBackground() {
        llItem?.setBackgroundColor(ContextCompat.getColor(context, R.color.normal_bg))
    }

}
