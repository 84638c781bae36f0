package com.lordator.red.trail.ui.base.holder

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

/**
 * @Desc 适用于复杂Item的布局中的 viewHolder
 */
abstract class BaseRecHolder<T>(override val containerView: View, val context: Context = containerView.context) :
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

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Looks a view up in containerView once per id and keeps it; an id not found is looked up
     * again on the next call.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        return viewCache!![id] ?: containerView.findViewById<View?>(id)?.also { viewCache!![id] = it }
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    fun <V : View> findViewById(id: Int): V = containerView.findViewById(id)
}
