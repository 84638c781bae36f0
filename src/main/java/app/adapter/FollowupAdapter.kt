/*
 * Backs a list widget with one button per VisitInfo entry, showing its visitName and reporting
 * taps to the registered OnItemClickListener. Row views are recycled through a ViewHolder kept in
 * the view tag. Each bind replaces the click handler, so the handler always captures the current
 * position and item.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.Checkable
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.model2.VisitInfo
import com.lordator.red.trail.R

class FollowupAdapter(val context: Context?) : BaseAdapter() {

    @JvmField var configs: List<VisitInfo>? = null
    private var clickListener: OnItemClickListener? = null

    /**
     * Replaces the list and asks the widget to redraw. Passing null makes getCount report 0, so no
     * row is then requested.
     */
    fun setConfigs(followupVisitConfigs: List<VisitInfo>?) {
        this.configs = followupVisitConfigs
        notifyDataSetChanged()
    }

    fun setItemClickListener(itemClickListener: OnItemClickListener) {
        clickListener = itemClickListener
    }

    override fun getCount(): Int {
        return configs?.size ?: 0
    }

    override fun getItem(position: Int): Any {
        return configs!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Reuses convertView when one is given and reads its ViewHolder from the tag. Otherwise it
     * inflates a new row and stores a fresh holder there, so findViewById runs once per row view.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_followuptype_layout, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        val item = configs!![position]
        holder.button.text = item.visitName
        val button = holder.button
        // ignore repeated taps within 300 ms
        button.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A tap passes only when more than 300 ms have passed since the time stored on this
            // button. For example, a tap at 1000 ms after one accepted at 800 ms is dropped. A
            // Checkable view skips this check.
            if (currentTimeMillis - button.getLastClickTime() > 300L || button is Checkable) {
                button.setLastClickTime(currentTimeMillis)
                clickListener?.onItemClick(position, item)
            }
        }
        return view
    }

    class ViewHolder(itemView: View) {
        var button: Button = itemView.findViewById(R.id.btn_sel)

    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, type: VisitInfo)
    }
}
