/*
 * Adapter for special-examination reports: each TableReport becomes a card with its name and a
 * TableLayout built in code. bindData clears the table, sets the empty-state view, then calls
 * fillTable, which adds one header row from thTable and, for each list in tableList, a 1px
 * horizontal divider followed by a data row. createCell builds every cell, and cells within a row
 * are split by 1px vertical dividers.
 */
package com.lordator.red.trail.ui.follow.adapter

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.common.AppLog
import app.common.DensityUtils
import app.table.TableData
import app.table.TableReport
import com.lordator.red.trail.R
import com.lordator.red.trail.R.id as ViewIds
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder

/**
 * 专项检查-Adapter
 */
class SpecialAdapter : BaseRecAdapter<TableReport>() {

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<TableReport> {
        return SpecialHolder(inflateView(R.layout.item_special_view, viewGroup))
    }

    class SpecialHolder(containerView: View) : BaseRecHolder<TableReport>(containerView) {

        private fun fillTable(data: TableData?) {
            val thView = TableRow(context)
            AppLog.logWithTag("tableSpecialTag", "thTable" + data?.thTable?.size)
            // A divider goes before every cell except the first, so three headers give header,
            // divider, header, divider, header.
            data?.thTable?.forEachIndexed { index, value ->
                if (index != 0) {
                    val splitView = FrameLayout(context).apply {
                        setBackgroundColor(Color.parseColor("#e3e3e3"))
                        layoutParams = TableRow.LayoutParams(1, TableRow.LayoutParams.MATCH_PARENT)
                    }
                    thView.addView(splitView)
                }
                thView.addView(createCell(true, value))
            }

            // The header row is added even when data or thTable is null, in which case it is an
            // empty TableRow.
            findViewById<TableLayout>(ViewIds.table_view).addView(thView)

            AppLog.logWithTag("tableSpecialTag", "tableList" + data?.tableList?.size)
            data?.tableList?.forEach { tdTables ->
                val tdView = TableRow(context)
                tdTables.forEachIndexed { index2, data2 ->
                    if (index2 != 0) {
                        val splitView2 = FrameLayout(context).apply {
                            setBackgroundColor(Color.parseColor("#e3e3e3"))
                            layoutParams = TableRow.LayoutParams(1, TableRow.LayoutParams.MATCH_PARENT)
                        }
                        tdView.addView(splitView2)
                    }
                    // A null cell value is shown as empty text.
                    tdView.addView(createCell(false, data2.value.orEmpty()), TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT)
                }

                // Each data row is preceded by a full-width 1px divider, which also separates the
                // header from the first data row.
                findViewById<TableLayout>(ViewIds.table_view).apply {
                    val splitView2 = FrameLayout(this@SpecialHolder.context).apply {
                        setBackgroundColor(Color.parseColor("#e3e3e3"))
                        layoutParams = TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1)
                    }
                    addView(splitView2)
                    addView(tdView)
                }
            }
        }

        /**
         * Builds one centered 14sp cell with 10dp horizontal and 5dp vertical padding, capped at
         * 150dp wide; isTitle only switches the background between the header tint and white.
         */
        private fun createCell(isTitle: Boolean, value: String): TextView {
            return TextView(context).apply {
                setBackgroundColor(Color.parseColor(if (isTitle) "#F4F6FB" else "#FFFFFF"))
                text = value
                setPadding(
                    DensityUtils.dpToPx(10f),
                    DensityUtils.dpToPx(5f),
                    DensityUtils.dpToPx(10f),
                    DensityUtils.dpToPx(5f)
                )
                textSize = 14f
                gravity = Gravity.CENTER
                maxWidth = DensityUtils.dpToPx(150f)
                setTextColor(ContextCompat.getColor(context, R.color.black_33))
            }
        }

        /**
         * Holders are recycled, so the table is emptied first; without removeAllViews the rows of
         * a previous report would stay above the new ones.
         */
        override fun bindData(data: TableReport, position: Int) {
            findViewById<TextView>(ViewIds.tv_table_name).text = data.name.orEmpty()
            findViewById<TableLayout>(ViewIds.table_view).apply {
                removeAllViews()
            }
            val list = data.data?.dataTable
            // The empty-state view depends only on dataTable; fillTable runs either way and draws
            // from thTable and tableList.
            findViewById<TextView>(ViewIds.rec_empty).visibility = if (list.isNullOrEmpty()) View.VISIBLE else View.GONE
            fillTable(data.data)
        }
    }
}
