/*
 * Adapter that lists CheckResult rows: createHolder inflates item_key_index_view into a
 * KeyIndexHolder. Its bindData colors the result and picks the arrow icon by checkStatus, stripes
 * the row background by position, and fills name, result and unit, showing a "- -" placeholder for
 * any field that is null or empty.
 */
package com.lordator.red.trail.ui.follow.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.model2.CheckResult
import com.lordator.red.trail.R
import com.lordator.red.trail.R.id as ViewIds
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder

/**
 * 关键指标Adapter
 */
class KeyIndexAdapter : BaseRecAdapter<CheckResult>() {

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<CheckResult> {
        return KeyIndexHolder(inflateView(R.layout.item_key_index_view, viewGroup))
    }

    class KeyIndexHolder(containerView: View) : BaseRecHolder<CheckResult>(containerView) {
        override fun bindData(data: CheckResult, position: Int) {

            val igFill = findViewById<ImageView>(ViewIds.ig_fill)
            val tvResult = findViewById<TextView>(ViewIds.tv_result)
            // The when both styles tvResult and returns igFill's visibility: status 0 gives a red
            // result with fill_up, status 1 a dark result with fill_down, and any other status
            // keeps the dark color and hides the icon without changing its image.
            igFill.visibility = when (data.checkStatus) {
                0 -> {
                    tvResult.setTextColor(Color.parseColor("#F85353"))
                    igFill.setImageResource(R.drawable.fill_up)
                    View.VISIBLE
                }

                1 -> {
                    tvResult.setTextColor(Color.parseColor("#353535"))
                    igFill.setImageResource(R.drawable.fill_down)
                    View.VISIBLE
                }

                else -> {
                    tvResult.setTextColor(Color.parseColor("#353535"))
                    View.GONE
                }
            }

            // Alternating stripes by adapter position: even positions (0, 2, 4) get white and odd
            // positions get #F8F9FB.
            findViewById<LinearLayout>(ViewIds.ll_bg).setBackgroundColor(if (position % 2 == 0) Color.parseColor("#ffffff") else Color.parseColor("#F8F9FB"))
            findViewById<TextView>(ViewIds.tv_name).text = if (data.checkItem.isNullOrEmpty()) "- -" else data.checkItem
            tvResult.text = if (data.result.isNullOrEmpty()) "- -" else data.result
            findViewById<TextView>(ViewIds.tv_unit).text = if (data.unit.isNullOrEmpty()) "- -" else data.unit
        }
    }
}
