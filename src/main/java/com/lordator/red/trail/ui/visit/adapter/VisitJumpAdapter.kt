/*
 * Shows follow-up visits as groups, each group row holding its own nested RecyclerView of child
 * items driven by a VisitJumpChildAdapter. VisitJumpHolder configures the nested list once in
 * init, and bindData hands the group's dataJson to the child adapter. Child clicks travel through
 * listeners installed in onItemBound, which pair the child position with the group position and
 * pass both to onItemChildListener.
 */
package com.lordator.red.trail.ui.visit.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.DensityUtils
import app.model4.VisitGroup
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

/**
 * 随访跳转分组根
 */
class VisitJumpAdapter(private val isShowDelete: Boolean) : BaseRecAdapter<VisitGroup>() {

    /**
     * The listeners capture groupPosition, so each bind replaces the child adapter's listeners
     * with ones carrying the current position. onItemChildListener is read at click time, so it
     * may be set after binding, and a null listener drops the click.
     */
    override fun onItemBound(viewHolder: BaseRecHolder<VisitGroup>, groupPosition: Int) {

        if (viewHolder is VisitJumpHolder) {

            viewHolder.setOnItemClickListener(object : BaseRecAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    onItemChildListener?.onChildClick(groupPosition, position)
                }
            })

            // Plain item clicks from this listener also go to onChildClick; only the more action
            // maps to onChildMoreClick.
            viewHolder.setOnMoreClickListener(object : VisitJumpChildAdapter.OnItemActionListener {
                override fun onItemClick(position: Int) {
                    onItemChildListener?.onChildClick(groupPosition, position)
                }

                override fun onMoreClick(position: Int) {
                    onItemChildListener?.onChildMoreClick(groupPosition, position)
                }
            })
        }
    }

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<VisitGroup> {
        // isShowDelete reaches each holder's child adapter and is fixed for this adapter's
        // lifetime.
        return VisitJumpHolder(isShowDelete,inflateView(R.layout.item_visit_jump_group, viewGroup))
    }

    fun setOnItemChildListener(onItemChildListener: OnItemChildListener) {
        this.onItemChildListener = onItemChildListener
    }

    class VisitJumpHolder(isShowDelete: Boolean,containerView: View) : BaseRecHolder<VisitGroup>(containerView) {

        /**
         * Declared before init so its null initializer runs first. If it were declared after init,
         * that initializer would wipe the views cached during init.
         */
        private var viewCache: HashMap<Int, View?>? = null

        private var childAdapter: VisitJumpChildAdapter?

        init {
            (findCachedView(R.id.rec_visit_child) as RecyclerView?)?.setLayoutManager(LinearLayoutManager(context))
            (findCachedView(R.id.rec_visit_child) as RecyclerView?)?.isNestedScrollingEnabled = false

            (findCachedView(R.id.rec_visit_child) as RecyclerView).addItemDecoration(
                HorizontalDividerItemDecoration.Builder(context)
                    .size(DensityUtils.dp2px(10.0f))
                    .colorResId(R.color.white).build()
            )
            // One child adapter is created per holder, after the layout manager, the disabled
            // nested scrolling and the 10dp white divider; adding the divider on every bind would
            // stack decorations.
            childAdapter = VisitJumpChildAdapter(isShowDelete)

            (findCachedView(R.id.rec_visit_child) as RecyclerView).adapter = childAdapter
        }

        /**
         * A null or empty dataJson only hides the child list, leaving the child adapter's earlier
         * data in place. The title is updated only for a non-empty visitName.
         */
        override fun bindData(data: VisitGroup, position: Int) {
            //填充字段
            data.let {
                it.visitName?.let { visitName ->
                    if(visitName.isNotEmpty()){
                        (findCachedView(R.id.tv_title) as TextView?)?.text = visitName
                    }
                }
                it.dataJson.let {collectionBeans ->
                    if(collectionBeans.isNullOrEmpty()){
                        findCachedView(R.id.rec_visit_child)?.visibility = View.GONE
                    }else{
                        findCachedView(R.id.rec_visit_child)?.visibility = View.VISIBLE
                        childAdapter?.setData(collectionBeans)
                    }
                }
            }
        }

        /**
         * Both setters only forward to the child adapter, which holds the listeners.
         */
        fun setOnItemClickListener(onItemClickListener: BaseRecAdapter.OnItemClickListener) {
            childAdapter?.setOnItemClickListener(onItemClickListener)
        }

        fun setOnMoreClickListener(onMoreClickListener: VisitJumpChildAdapter.OnItemActionListener) {
            childAdapter?.setOnItemActionListener(onMoreClickListener)
        }

        /**
         * Works like the cache in VisitHolder: ids missing from the layout are searched again on
         * every call.
         */
        override fun findCachedView(id: Int): View? {
            if (viewCache == null) viewCache = HashMap()
            var cache = viewCache!![id]
            if (cache == null) {
                val container = containerView ?: return null
                cache = container.findViewById(id)
                viewCache!![id] = cache
            }
            return cache
        }

        override fun clearViewCache() {
            viewCache?.clear()
        }

    }

    interface OnItemChildListener {
        /**
         * 条目点击
         * @param groupPosition 模块索引
         * @param childPosition 模块下的字段索引
         */
        fun onChildClick(groupPosition: Int, childPosition: Int)

        /**
         * 条目更多点击
         *  @param groupPosition 模块索引
         *  @param childPosition 字段索引
         */
        fun onChildMoreClick(groupPosition: Int, childPosition: Int)
    }

    /**
     * This public field and setOnItemChildListener set the same receiver.
     */
    @JvmField var onItemChildListener: OnItemChildListener? = null
}
