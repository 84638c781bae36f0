/*
 * Lists image groups by time, and each group row holds its own three-column grid of thumbnails
 * driven by a CaseChildAdapter. A tap on a thumbnail reaches the group adapter as a child
 * position, and onItemBound adds the group position before passing both to the listener set
 * through attachChildItemListener.
 */
package com.lordator.red.trail.ui.follow.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.DensityUtils
import app.model2.ImageGroup
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.luck.picture.lib.decoration.GridSpacingItemDecoration

class CasePhotoAdapter : BaseRecAdapter<ImageGroup>() {


    interface ChildItemListener {
        fun onChildClick(groupPosition: Int, childPosition: Int)
    }

    private var childItemListener: ChildItemListener? = null

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<ImageGroup> {
        return CasePhotoHolder(inflateView(R.layout.item_case_group, viewGroup))
    }


    /**
     * Runs on every bind, so the listener captures the row's current groupPosition even after a
     * holder is recycled onto another group.
     */
    override fun onItemBound(viewHolder: BaseRecHolder<ImageGroup>, groupPosition: Int) {
        if (viewHolder is CasePhotoHolder) {
            viewHolder.setItemListener(object : BaseRecAdapter.OnItemClickListener {
                override fun onItemClick(childPosition: Int) {
                    // Reads childItemListener when the tap happens, so a listener attached or
                    // cleared after binding still takes effect.
                    childItemListener?.onChildClick(
                        groupPosition,
                        childPosition
                    )
                }
            })
        }
    }

    class CasePhotoHolder internal constructor(itemView: View) :
        BaseRecHolder<ImageGroup>(itemView) {

        /**
         * Created once per holder and reused on each bind; setData in bindData swaps its contents
         * instead of building a new adapter.
         */
        private val childAdapter: CaseChildAdapter = CaseChildAdapter()

        init {
            val recyclerView = itemView.findViewById<RecyclerView>(R.id.rec_case_child)
            // Three columns with 10dp spacing; the false argument asks GridSpacingItemDecoration
            // to leave the outer edges without spacing.
            recyclerView?.layoutManager = GridLayoutManager(context, 3)
            recyclerView?.addItemDecoration(
                GridSpacingItemDecoration(3, DensityUtils.dpToPx(10f), false)
            )
            recyclerView?.adapter = childAdapter
        }

        override fun bindData(data: ImageGroup, position: Int) {
            val viewStart = itemView.findViewById<View>(R.id.view_start)
            // The connector view above the first group is hidden but still takes up space, so
            // every row keeps the same layout.
            viewStart.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            val tvTime = itemView.findViewById<TextView>(R.id.tv_time)
            val sb = data.imageTime.takeIf { !it.isNullOrEmpty() } ?: "- -"
            tvTime.text = sb
            childAdapter.setData(data.imageDatas)
        }

        fun setItemListener(itemListener: BaseRecAdapter.OnItemClickListener) {
            childAdapter.setOnItemClickListener(itemListener)
        }
    }

    /**
     * Passing null disconnects child taps, since the wrapper in onItemBound then has nothing to
     * call.
     */
    fun attachChildItemListener(listener: CasePhotoAdapter.ChildItemListener?) {
        childItemListener = listener
    }
}
