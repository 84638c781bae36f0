/*
 * Adapter for grouped patient fields: each TableGroup becomes a card titled with its tableName,
 * with a nested RecyclerView that shows its fieldCollection through PatientMessageChildAdapter.
 * The owner registers an EditItemClickListener through setEditItemClickListener, and onItemBound
 * wires each card's edit icon to report the bound position to that listener.
 */
package com.lordator.red.trail.ui.follow.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.DensityUtils
import app.model4.VisitTable.TableGroup
import com.lordator.red.trail.R
import com.lordator.red.trail.R.id as ViewIds
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

/**
 * 患者基础信息 - 适配器
 */
class PatientMessageAdapter : BaseRecAdapter<TableGroup>() {
    /**
     * Nullable, and read only when an edit icon is clicked, so it can be set before or after items
     * are bound.
     */
    private var editItemClickListener: EditItemClickListener? = null

    /**
     * Runs on each bind; the click handler captures the position passed here, so a card reports
     * the position it had when it was last bound rather than one looked up at click time.
     */
    override fun onItemBound(viewHolder: BaseRecHolder<TableGroup>, position: Int) {
        if (viewHolder is PatientMessageHolder) {
            viewHolder.setEditClickListener(View.OnClickListener { editItemClickListener?.onItemClick(position) })
        }
    }

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<TableGroup> {
        return PatientMessageHolder(inflateView(R.layout.item_patient_group, viewGroup))
    }

    fun setEditItemClickListener(editItemClickListener: EditItemClickListener?) {
        this.editItemClickListener = editItemClickListener
    }

    interface EditItemClickListener {
        fun onItemClick(position: Int)
    }

    class PatientMessageHolder(containerView: View) : BaseRecHolder<TableGroup>(containerView) {

        /**
         * One child adapter per holder, reused across binds; bindData swaps its data instead of
         * creating a new adapter.
         */
        private val childAdapter = PatientMessageChildAdapter()

        /**
         * The inner list is set up once per holder: a vertical layout, nested scrolling off so the
         * outer list does the scrolling, and 0.5dp dividers inset 15dp on the left.
         */
        init {
            findViewById<RecyclerView>(ViewIds.rec_child).apply {
                layoutManager = LinearLayoutManager(this@PatientMessageHolder.context)
                isNestedScrollingEnabled = false
                addItemDecoration(
                    HorizontalDividerItemDecoration.Builder(this@PatientMessageHolder.context)
                        .size(DensityUtils.dpToPx(0.5f))
                        .margin(DensityUtils.dpToPx(15f), 0)
                        .build()
                )
                adapter = childAdapter
            }
        }

        override fun bindData(data: TableGroup, position: Int) {
            findViewById<TextView>(ViewIds.tv_title).text = if (data.tableName.isNullOrEmpty()) "- -" else data.tableName
            childAdapter.setData(data.fieldCollection)
        }

        fun setEditClickListener(editClickListener: View.OnClickListener?) {
            // The safe call skips the wiring when findViewById returns null for ig_edit.
            findViewById<ImageView>(ViewIds.ig_edit)?.setOnClickListener(editClickListener)
        }
    }
}
