package com.lordator.red.trail.ui.weight

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider

/**
 * A refresh layout whose pull-to-refresh and load-more follow the scroll position of another view
 * (the list inside it), not of its direct child.
 */
class ScrollOtherRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SmartRefreshLayout(context, attrs) {

    /**
     * Refresh is allowed while the target is at its top, load-more while it is at its bottom. A
     * null target leaves the default decision in place.
     */
    fun setScrollTarget(target: View?) {
        if (target == null) return
        setScrollBoundaryDecider(object : ScrollBoundaryDecider {
            override fun canRefresh(content: View): Boolean = !target.canScrollVertically(-1)

            override fun canLoadMore(content: View): Boolean = !target.canScrollVertically(1)
        })
    }

    /**
     * 第一个回调为下拉刷新，第二个为加载更多
     */
    fun setOnRefreshListeners(onRefresh: () -> Unit, onLoadMore: () -> Unit) {
        setOnRefreshListener { onRefresh() }
        setOnLoadMoreListener { onLoadMore() }
    }
}
