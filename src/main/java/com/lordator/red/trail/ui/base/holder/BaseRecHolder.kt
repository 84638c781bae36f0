package com.lordator.red.trail.ui.base.holder

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

/**
 * @Desc 适用于复杂Item的布局中的 viewHolder
 */
abstract class BaseRecHolder<T>(override val containerView: View, val mContext: Context = containerView.context) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * 填充数据
     */
    abstract fun bindData(data: T, position: Int)

    /**
     * 局部刷新时绑定数据, 需要传递 payload
     */
    open fun bindPayloads(data: T, position: Int, payloads: Any) {

    }
}
