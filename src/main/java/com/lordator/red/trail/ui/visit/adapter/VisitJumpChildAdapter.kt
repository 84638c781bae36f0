/*
 * Shows a list of VisitTable rows, each holding its own nested list of fields, a column of status
 * badges and an optional more button. VisitJumpChildAdapter creates VisitJumpChildHolder views. On
 * every bind it hooks the holder's more button and inner field list to one OnItemActionListener,
 * so every click reports the outer row position. Each holder builds its inner
 * VisitJumpTableAdapter once in init and only feeds it new field data in bindData, so the inner
 * adapter exists before setItemClickListener is called.
 */
package com.lordator.red.trail.ui.visit.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.throttleClick
import app.common2.StatusBadge
import app.model4.VisitTable
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.lordator.red.trail.ui.main.weight.ModuleStatusNameView

class VisitJumpChildAdapter(private val isShowDelete: Boolean) : BaseRecAdapter<VisitTable>() {
     /**
      * Optional. While it is null, clicks are ignored, because both callbacks reach it through a
      * safe call.
      */
     private var onItemActionListener: OnItemActionListener?=null

    /**
     * The listeners are replaced on each bind so that they capture the position the row has now. A
     * click reports that captured position.
     */
    override fun onItemBound(viewHolder: BaseRecHolder<VisitTable>, position: Int) {
        if (viewHolder is VisitJumpChildHolder) {
            val holder = viewHolder as VisitJumpChildHolder
            holder.setMoreClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onItemActionListener?.onMoreClick(position)
                }

            })
            // A tap on any inner field row ends here. The inner clickPosition is dropped and the
            // outer row's position is passed on, so tapping the third field of row 5 reports 5.
            holder.setItemClickListener(object : OnItemClickListener {
                override fun onItemClick(clickPosition: Int) {
                    onItemActionListener?.onItemClick(position)
                }

            })
        }
    }

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<VisitTable> {
        return VisitJumpChildHolder(
            isShowDelete,
            inflateView(R.layout.item_visit_jump_child, viewGroup)
        )
    }

    fun setOnItemActionListener(listener: OnItemActionListener) {
        onItemActionListener = listener
    }

    interface OnItemActionListener {
        fun onItemClick(position: Int)
        fun onMoreClick(position: Int)
    }

    /**
     * isShowDelete is fixed per adapter, so every row in one list shows or hides the more button
     * the same way.
     */
    class VisitJumpChildHolder(private val isShowDelete: Boolean,
        containerView: View) : BaseRecHolder<VisitTable>(containerView) {

        private var tableAdapter: VisitJumpTableAdapter? = null

        /**
         * Runs once per holder. The nested list gets a vertical linear layout, has nested
         * scrolling turned off so it moves with the outer list, and gets its own adapter, which
         * later binds reuse.
         */
        init {
            val rc = findCachedView(R.id.rc_child) as RecyclerView
            rc.setNestedScrollingEnabled(false)
            (findCachedView(R.id.rc_child) as RecyclerView).setLayoutManager(
                LinearLayoutManager(context)
            )
            tableAdapter = VisitJumpTableAdapter()
            (findCachedView(R.id.rc_child) as RecyclerView).setAdapter(tableAdapter)

        }

        private fun bindStatusList(statusList: List<StatusBadge>?) {
            // Old badges are removed first, because a reused holder would otherwise keep the
            // previous row's badges and add the new ones after them.
            var statusView = findCachedView(R.id.ll_status)as LinearLayout ?
            statusView?.removeAllViews()

            // A null or empty list hides the badge column entirely instead of leaving an empty
            // gap.
            if (statusList == null || statusList.isEmpty()) {
                (findCachedView(R.id.ll_status) as LinearLayout ).visibility = View.GONE
            } else {
                for (item in statusList) {
                    val view = ModuleStatusNameView(context)
                    view.setStatus(item.statusDes, item.statusColor)
                    view.setMargin(0, 0, 0, 4)
                    (findCachedView(R.id.ll_status) as LinearLayout ).addView(view)
                }
                (findCachedView(R.id.ll_status) as LinearLayout ).visibility = View.VISIBLE
            }
        }

        /**
         * Every branch sets visibility explicitly, because a recycled holder may still show the
         * state of the row it last displayed.
         */
        override fun bindData(data: VisitTable, position: Int) {
            val moduleList: List<VisitTable.TableGroup>? = data.moduleCollection
            if (null == moduleList || moduleList.isEmpty()) {
                (findCachedView(R.id.rc_child) as RecyclerView).visibility = View.GONE
            } else {
                (findCachedView(R.id.rc_child) as RecyclerView).visibility = View.VISIBLE
                // Only the first module's fields are bound into the nested list. Any later entries
                // in moduleCollection are not displayed.
                val firstModule = moduleList[0]
                val fieldLists = firstModule.fieldCollection
                tableAdapter?.setData(fieldLists)
            }
            if (isShowDelete) {
                (findCachedView(R.id.iv_more) as ImageView?)?.visibility = View.VISIBLE
            } else {
                (findCachedView(R.id.iv_more) as ImageView?)?.visibility = View.GONE
            }
            //状态标签


            bindStatusList(data.visitStatusList)

        }
/**
 * Works only after init has created tableAdapter. The listener goes to the inner adapter, so it
 * fires for taps on field rows, not on the row as a whole.
 */
fun setItemClickListener(onItemClickListener: BaseRecAdapter.OnItemClickListener){
    tableAdapter?.setOnItemClickListener(onItemClickListener)
}
        fun setMoreClickListener(onClickListener: View.OnClickListener) {
            (findCachedView(R.id.iv_more) as ImageView?)?.throttleClick(onClickListener)
        }

        private var viewCache: HashMap<Int, View?>? = null
        override fun clearViewCache() {
            viewCache?.clear()
        }

        /**
         * Lookups are cached per id in a map created on first use. A view that is not found is
         * stored as null, and because null counts as a miss, it is searched for again on the next
         * call. Returns null while containerView is null.
         */
        override fun findCachedView(id: Int): View? {
            if (viewCache == null) {
                viewCache = HashMap()
            }
            var view = viewCache!![id]
            if (view == null) {
                val root = containerView ?: return null
                view = root.findViewById<View>(id)
                viewCache!![id] = view
            }
            return view
        }

    }

}
