/*
 * Feeds a list from a VisitRecord list that is held by reference. setData swaps the list and asks
 * for a redraw. getView binds one button per row and passes taps to the single registered
 * listener. Rows are recycled through a ViewHolder kept in the view's tag, so the button is looked
 * up once per inflated row. The listener is read only when a tap arrives, so it may be set before
 * or after setData.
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
import app.visit.VisitRecord
import com.lordator.red.trail.R

/**
 * Rows of the "other visit" picker on the patient details page: one button per visit, labelled
 * with its vistName.
 */
class VisitTypeAdapter(val context: Context?) : BaseAdapter() {

    private var visits: List<VisitRecord>? = null
    private var clickListener: OnItemClickListener? = null

    /**
     * Keeps the caller's list reference and redraws every row; null shows no rows.
     */
    fun setData(visitList: List<VisitRecord>?) {
        this.visits = visitList
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        clickListener = itemClickListener
    }

    override fun getCount(): Int {
        // getView and getItem index visits without a null check; they are only asked for positions
        // below this count, which is 0 while visits is null.
        return visits?.size ?: 0
    }

    override fun getItem(position: Int): Any {
        return visits!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_followuptype_layout, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        val item = visits!![position]
        // The click handler is replaced on every bind, so a recycled row reports its current
        // position and item, not those of the row it showed before.
        val button = holder.button
        button.text = item.vistName
        // ignore repeated taps within 300 ms
        button.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A checkable button skips the 300 ms check, so every tap on it is reported.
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
        fun onItemClick(position: Int, data: VisitRecord)
    }
}
