/*
 * Shows a list of table rows, each with a title, optional status badges, a "more" icon and a
 * nested TableRecycleAdapter list of the row's fields. setDataWithTitles loads the rows and
 * fallback titles, createHolder gives each holder the current isFlip, isShowMore and the shared
 * titles list, and bindData fills the row and passes its deduplicated fields to the child adapter.
 * onItemBound routes three kinds of taps (child image, child field, more icon) to one
 * ItemChildClickListener, adding the outer row index.
 */
package com.lordator.red.trail.ui.parse.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.throttleClick
import app.common2.ColumnValue
import app.common2.InputTableRow
import app.common2.StatusBadge
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.lordator.red.trail.ui.main.weight.ModuleStatusNameView

class TableRecycleListAdapter(private val isShowMore: Boolean) :
    BaseRecAdapter<InputTableRow>() {
    /**
     * isFlip is read in createViewHolder. Changing it later does not reach holders that already
     * exist, so setFlip must come before the first holders are created. titles is one list shared
     * with every holder, and its contents are replaced in place.
     */
    private var isFlip: Boolean = false
    private var titles: MutableList<String>? = mutableListOf()

    fun setFlip(isFlip: Boolean) {
        this.isFlip = isFlip
    }


    /**
     * The anonymous listeners capture dataPosition, so child callbacks report both the outer row
     * and the inner field index.
     */
    override fun onItemBound(viewHolder: BaseRecHolder<InputTableRow>, dataPosition: Int) {
        if (viewHolder is TableRecycleListHolder) {
            val holder = viewHolder as TableRecycleListHolder
            holder.setImageClickListener(object : TableRecycleAdapter.ItemImageClickListener {
                override fun onItemImageClick(imageStr: String, position: Int) {
                    childClickListener?.onImageClick(imageStr)
                }
            })
            holder.setItemClickListener(object : BaseRecAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    childClickListener?.onChildItemClick(dataPosition, position)
                }
            })

            holder.setMoreClickListener {
                childClickListener?.onDataItemClick(dataPosition)
            }

        }
    }

    /**
     * The holder receives the titles list itself, not a copy, which is why setDataWithTitles must
     * change it in place.
     */
    override fun createHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseRecHolder<InputTableRow> {
        return TableRecycleListHolder(
            isFlip,
            isShowMore,
            titles, inflateView(
                R.layout.view_table_list, viewGroup
            )
        )
    }

    /**
     * 单个  模版显示的数据，传数据，
     * 多个   传表头title
     */
    fun setDataWithTitles(inputTableValueBeanList: MutableList<InputTableRow>, titles: MutableList<String>?) {
        // Clearing and refilling keeps the reference that existing holders hold; a null titles
        // argument leaves the list empty.
        this.titles?.clear()
        titles?.let { this.titles?.addAll(it) }
        super.setData(inputTableValueBeanList)
    }

    /**
     * Each holder owns its own child adapter, created once with the isFlip value current at
     * creation time.
     */
    class TableRecycleListHolder(
        private val isFlip: Boolean,
        private val isShowMore: Boolean,
        private val titles: MutableList<String>?,
        containerView: View
    ) : BaseRecHolder<InputTableRow>(containerView) {

        private val childAdapter = TableRecycleAdapter(isFlip)

        init {
            val rcChild = containerView.findViewById<RecyclerView>(R.id.rc_child)
            rcChild?.layoutManager = LinearLayoutManager(context)
            // Nested scrolling is turned off so the inner list does not scroll on its own inside
            // the outer one.
            rcChild?.isNestedScrollingEnabled = false
            rcChild?.adapter = childAdapter
            rcChild?.itemAnimator = DefaultItemAnimator()//动画效果
        }

        fun setImageClickListener(itemChildClickListener: TableRecycleAdapter.ItemImageClickListener) {
            childAdapter.setOnImageClickListener(itemChildClickListener)
        }

        fun setItemClickListener(itemClickListener: BaseRecAdapter.OnItemClickListener) {
            childAdapter.setOnItemClickListener(itemClickListener)
        }

        override fun bindData(data: InputTableRow, position: Int) {

            val iv_more = containerView.findViewById<ImageView>(R.id.iv_more)
            // The more icon shows only when isShowMore is true and the list is not flipped.
            iv_more?.visibility = if (!isShowMore || isFlip) View.GONE else View.VISIBLE

            // Title priority is the row's own title, then titles[position], then hidden; with two
            // titles and position 3 the title is hidden.
            if (!data.title.isNullOrEmpty()) {
                containerView.findViewById<TextView>(R.id.tv_title)?.visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.tv_title)?.text =
                    data.title
            } else {
                if (!titles.isNullOrEmpty() && position < titles.size) {
                    containerView.findViewById<TextView>(R.id.tv_title)?.text =
                        titles[position]
                    containerView.findViewById<TextView>(R.id.tv_title)?.visibility =
                        View.VISIBLE
                } else {
                    containerView.findViewById<TextView>(R.id.tv_title)?.visibility =
                        View.GONE
                }
            }

            bindStatus(data.statusList)


            // keep only the first field for each field id
            val fieldCollection = data.fieldCollection?.let {
                val seenIds = HashSet<String?>()
                val uniqueList = ArrayList<ColumnValue>()
                for (item in it) {
                    // HashSet.add returns false for an id already seen, so for ids [a, b, a] only
                    // the first a and b remain; a null fieldID is also tracked, keeping just the
                    // first null.
                    if (seenIds.add(item.fieldID)) {
                        uniqueList.add(item)
                    }
                }
                uniqueList.toMutableList()
            }
            // A null fieldCollection is passed as null, which the child adapter's setData turns
            // into an empty list.
            childAdapter.setData(fieldCollection)


        }

        private fun bindStatus(statusList: MutableList<StatusBadge>?) {
            // Layouts without ll_status skip the badges entirely.
            if (containerView.findViewById<LinearLayout>(R.id.ll_status) == null) {
                return
            }
            if (statusList.isNullOrEmpty()) {
                containerView.findViewById<LinearLayout>(R.id.ll_status)?.visibility = View.GONE
                return
            }
            // Old badges are removed before adding new ones so a recycled holder does not stack
            // them.
            containerView.findViewById<LinearLayout>(R.id.ll_status).removeAllViews()
            for (statusName: StatusBadge in statusList) {
                val statusView = ModuleStatusNameView(context)
                statusView.setStatus(statusName.statusDes, statusName.statusColor)
                statusView.setMargin(0, 0, 0, 2)
                containerView.findViewById<LinearLayout>(R.id.ll_status).addView(statusView)
            }
            containerView.findViewById<LinearLayout>(R.id.ll_status).visibility = View.VISIBLE
        }

        /**
         * Registers the click on the more icon through throttleClick; the listener runs
         * onDataItemClick for the captured row.
         */
        fun setMoreClickListener(onClickListener: View.OnClickListener) {
            val iv_more = containerView.findViewById<ImageView>(R.id.iv_more)
            iv_more?.let {
                throttleClick(it, onClickListener)
            }
        }

    }


    /**
     * Read when a tap happens, not when holders are bound, so setting it after binding still
     * reaches taps in existing rows.
     */
    private var childClickListener: ItemChildClickListener? = null

    interface ItemChildClickListener {
        fun onImageClick(imageStr: String)
        fun onDataItemClick(dataPosition: Int)
        fun onChildItemClick(dataPosition: Int, childPosition: Int)
    }

    fun setChildClickListener(itemChildClickListener: ItemChildClickListener?) {
        this.childClickListener = itemChildClickListener
    }
}
