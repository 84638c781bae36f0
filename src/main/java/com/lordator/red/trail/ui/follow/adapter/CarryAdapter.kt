/*
 * Binds visit entries to list rows that show a fixed icon, the visit date inside a formatted
 * string resource, and the visit name.
 */
package com.lordator.red.trail.ui.follow.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.model2.VisitInfo
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder

class CarryAdapter : BaseRecAdapter<VisitInfo>() {


    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<VisitInfo> {
        return CarryHolder(inflateView(R.layout.item_carry_view, viewGroup))
    }

    class CarryHolder internal constructor(itemView: View) :
        BaseRecHolder<VisitInfo>(itemView) {
        override fun bindData(data: VisitInfo, position: Int) {
            val imageView = itemView.findViewById<ImageView>(R.id.ig_icon)
            imageView.setImageResource(R.drawable.vistait_list)
            val tvTime = itemView.findViewById<TextView>(R.id.tv_time)
            // A null or empty visitDate is replaced by "- -" before being inserted into the
            // item_carry_time format, and visitName gets the same fallback below.
            val sb = String.format(
                context.getString(R.string.item_carry_time),
                data.visitDate.takeIf { !it.isNullOrEmpty() } ?: "- -"
            )
            tvTime.text = sb
            val tvNumber = itemView.findViewById<TextView>(R.id.tv_number)
            tvNumber.text = data.visitName.takeIf { !it.isNullOrEmpty() } ?: "- -"
        }
    }

}
