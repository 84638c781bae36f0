/*
 * Lists patient visit details in one of two row styles, picked by the adapter-wide status. Status
 * 3 gives TaskListHolder rows for every item. Any other status gives TaskDetailsHolder rows, which
 * also receive status and childStatus. onItemBound wires each holder's clicks to one
 * OnItemChildClickListener and tags child clicks with the row's position.
 */
package com.lordator.red.trail.ui.task.adapter

import android.view.View
import android.view.ViewGroup

import app.task.PatientVisitDetail

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.lordator.red.trail.ui.task.holder.TaskDetailsHolder
import com.lordator.red.trail.ui.task.holder.TaskListHolder

class TaskDetailsAdapter(
    val status: Int,
    private val childStatus: Int
) : BaseRecAdapter<PatientVisitDetail>() {

    /**
     * Stays null until set; the ?. calls below drop clicks while no listener is registered.
     */
    private var listener: OnItemChildClickListener? = null
    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_LIST = 1
    }

    fun setOnItemChildClickListener(onItemChildClickListener: OnItemChildClickListener?) {
        listener = onItemChildClickListener
    }

    override fun onItemBound(viewHolder: BaseRecHolder<PatientVisitDetail>, position: Int) {
        if (viewHolder is TaskListHolder) {
            // A new callback is built on each bind so it captures this bind's position as the
            // group index for the child click.
            viewHolder.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(childPosition: Int) {
                    listener?.onChildItemClick(position, childPosition)
                }
            })
        } else if (viewHolder is TaskDetailsHolder) {
            viewHolder.setClickListener(View.OnClickListener {
                listener?.onStatusClick(position)
            })
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on status, never on position, so all rows in one adapter share a
        // layout.
        return if (status == 3) {
            TYPE_LIST
        } else {
            TYPE_NORMAL
        }
    }

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<PatientVisitDetail> {
        return if (viewType == TYPE_LIST) {
            TaskListHolder(inflateView(R.layout.item_task_list_view, viewGroup))
        } else {
            TaskDetailsHolder(
                inflateView(R.layout.item_task_normal_view, viewGroup), status, childStatus
            )
        }
    }

    /**
     * The fragment implements this. onChildItemClick carries both the row and the inner item
     * index, and onStatusClick carries the row only.
     */
    interface OnItemChildClickListener {
        fun onChildItemClick(groupPosition: Int, childPosition: Int)
        fun onStatusClick(position: Int)
    }

}
