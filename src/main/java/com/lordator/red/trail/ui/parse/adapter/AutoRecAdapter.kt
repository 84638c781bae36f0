/*
 * Shows a list of plain strings and reports taps by position to an ItemClickListener.
 * onBindViewHolder stores each row's position in its view tag, and onClick reads that tag back, so
 * a click reports the position from the row's last bind. The RecyclerView saved on attachment lets
 * onClick and setData return early while a layout pass is running.
 */
package com.lordator.red.trail.ui.parse.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callback2.throttleClickDefault
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import app.common.AppLog

class AutoRecAdapter : RecyclerView.Adapter<BaseRecHolder<String>>(), View.OnClickListener {
    private var items: List<String>? = null
    private var itemClickListener: ItemClickListener? = null
    private var recyclerView: RecyclerView? = null

    fun getItem(position: Int): String? {
        // Returns null for a missing list or for any position outside 0 until size, instead of
        // throwing.
        return if (items == null || position >= items!!.size || position < 0) null else items!![position]
    }

    override fun onBindViewHolder(holder: BaseRecHolder<String>, position: Int) {
        val itemView = holder.itemView
        // The tag is the only link between a tapped view and its position; onClick casts it back
        // to Int.
        itemView.tag = position
        if (items != null) {
            holder.bindData(items!![position], position)
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecHolder<String> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_auto_item_view, parent, false)
        val holder = AutoRecHolder(view)
        // Clicks on every row go through throttleClickDefault to this adapter's onClick.
        view.throttleClickDefault(this)
        return holder
    }

    fun setItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return if (items != null) items!!.size else 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        AppLog.logWithTag("notifyTag", "onAttachedToRecyclerView")
        this.recyclerView = recyclerView
    }

    override fun onClick(v: View?) {
        if (v != null && v.tag != null) {
            AppLog.logWithTag("notifyTag", "onClick-isComputingLayout:" + recyclerView?.isComputingLayout())

            // Taps during a layout pass are dropped; before attachment recyclerView is null, so
            // the check lets the tap through.
            if (recyclerView?.isComputingLayout() == true) return
            val position: Int = v.tag as Int
            itemClickListener?.onItemClick(position)
        }
    }

    fun setData(lists: List<String>?) {
        AppLog.logWithTag("notifyTag", "setData-isComputingLayout:" + recyclerView?.isComputingLayout())

        // During a layout pass the new list is neither stored nor queued, so the call has no
        // effect.
        if (recyclerView?.isComputingLayout() == true) return
        items = lists
        notifyDataSetChanged()
    }

    class AutoRecHolder(containerView: View) : BaseRecHolder<String>(containerView) {
        override fun bindData(data: String, position: Int) {
            val tvDrown = containerView.findViewById<TextView>(R.id.tv_drown)
            tvDrown.text = data
        }
    }

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }
}
