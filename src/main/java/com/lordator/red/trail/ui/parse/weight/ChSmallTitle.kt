/*
 * Shows a small title row inside the BaseShowView framework. bindViews caches the title TextView
 * and the ll_parent container, and applyNormalBackground later paints that container with the
 * normal_bg color.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseShowView

@SuppressLint("ViewConstructor")
class ChSmallTitle(context: Context) : BaseShowView(context) {
    override fun getLayoutId(): Int {
        return R.layout.view_layout_small_title
    }


    override fun bindViews(view: View) {
        // The title id is taken from the com.lordator.anesthesia R class, not from this module's
        // R.
        tvTitle = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_title) as TextView
        viewParent = view.findViewById(R.id.ll_parent)
    }

    override fun initViews() {
    }
    fun applyNormalBackground(){
        // Does nothing while viewParent is null, for example before bindViews has run.
        viewParent?.run {
            setBackgroundColor(ContextCompat.getColor(this@ChSmallTitle.context,R.color.normal_bg))
        }
    }

}
