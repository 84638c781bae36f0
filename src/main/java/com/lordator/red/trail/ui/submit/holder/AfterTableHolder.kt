/*
 * Shows a submitted table question as a title, a nested list of rows, an optional add button and
 * status tags. init configures the child RecyclerView and its TableRecycleListAdapter once per
 * holder. bindData converts each tableColumnData row into an InputTableRow of ColumnValue fields
 * and passes the rows to the adapter. With tableTitle set, it uses titled, flipped mode and hides
 * the add button; without it, the add button depends on isAddTableRow. The two listener setters
 * forward clicks to the add button and to the adapter's child items.
 */
package com.lordator.red.trail.ui.submit.holder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.lordator.red.trail.ui.main.weight.ModuleStatusNameView
import com.lordator.red.trail.ui.parse.adapter.TableRecycleListAdapter
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import app.common.DensityUtils
import app.callback2.throttleClick
import app.common2.ColumnValue
import app.common2.InputTableRow
import questionnaire.ColumnDataBean

/**
 * 问卷表格列表适配器ViewHolder
 */
class AfterTableHolder(containerView: View, private val isAddTableRow: Int) :
    BaseRecHolder<ColumnDataBean>(containerView) {

    /**
     * Created once in init and reused across binds; later binds only change its data.
     */
    private var adapter: TableRecycleListAdapter? = null

    /**
     * init runs once per holder, so the divider decoration is added once; adding it on each bind
     * would stack dividers.
     */
    init {
        itemView.findViewById<RecyclerView>(R.id.rc_child)?.let {
            it.layoutManager = LinearLayoutManager(context)
        }

        itemView.findViewById<RecyclerView>(R.id.rc_child)?.let {
            it.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(context)
                    .size(DensityUtils.dp2px(9f))
                    .colorResId(R.color.white)
                    .build()
            )
        }
        itemView.findViewById<RecyclerView>(R.id.rc_child)?.let {
            // With nested scrolling off, the child list does not scroll on its own inside the
            // outer list.
            it.isNestedScrollingEnabled = false
        }

        adapter = TableRecycleListAdapter(false)
        itemView.findViewById<RecyclerView>(R.id.rc_child)?.let {
            it.adapter = adapter
        }
    }
    override fun bindData(data: ColumnDataBean,position:Int) {
        val titleStr = data.tableTitle
        itemView.findViewById<TextView>(R.id.tv_title).let {
            it.text = data.columnName
        }
        itemView.findViewById<TextView>(R.id.tv_title).let {
            it.visibility = View.VISIBLE
        }

        // Reuses the adapter's current data list when there is one, emptying it before refilling;
        // otherwise starts from a new list.
        val tableRows : MutableList<InputTableRow> = adapter?.data ?: mutableListOf()
        tableRows.clear()
        data.tableColumnData?.forEach { row ->
            var newRow = InputTableRow()
            newRow.let {
                // Copies row id, row status and a new mutable copy of the status list.
                it.rowid = row.rowId
                it.rowStatus = row.rowStatus
                it.statusList = row.statusList?.toMutableList()
                val colValues = mutableListOf<ColumnValue>()
                row.columnsData?.forEach {item ->
                    val newColValue = ColumnValue()
                    newColValue.let {colValue ->
                        colValue.tag = item.columnName
                        colValue.fieldInputType = item.columnInputType
                        colValue.inputKey = item.inputKey
                        colValue.inputValue = item.inputVal
                        colValue.currentUnit = item.columnUnit
                        colValue.fieldID = item.columnId
                        colValue.inputAudio = item.columnAudio?.toMutableList()
                        colValues.add(colValue)
                    }
                }
                it.fieldCollection = colValues
            }
            tableRows.add(newRow)
        }


        // A comma-separated tableTitle becomes column titles: "A,B" gives ["A","B"], and a value
        // without a comma gives a single title.
        if (!titleStr.isNullOrEmpty()) {
            val titles = if (titleStr.contains(",")) {
                titleStr.split(",").toMutableList()
            } else {
                mutableListOf(titleStr)
            }

            itemView.findViewById<LinearLayout>(R.id.rl_add).let {
                it.visibility = View.GONE
            }
            // Flip is set before the data so the adapter lays rows out in titled mode when it
            // receives them.
            adapter?.setFlip(true)
            adapter?.setDataWithTitles(tableRows, titles)
        } else {
            itemView.findViewById<LinearLayout>(R.id.rl_add).let {
                // Without titles, the add button shows only when isAddTableRow is 1, and its label
                // is the add string followed by the column name, for example the add text plus the
                // column name.
                it.visibility = if (isAddTableRow == 1) View.VISIBLE else View.GONE
                if (isAddTableRow == 1) {
                    itemView.findViewById<TextView>(R.id.tv_add).text =
                        StringBuilder().append(context.getString(R.string.add)).append(data.columnName)
                }
            }
            adapter?.setFlip(false)
            adapter?.setData(tableRows)
        }

        if (!data.statusList.isNullOrEmpty()) {
            // Existing tags are removed before rebinding, so they don't pile up.
            itemView.findViewById<LinearLayout>(R.id.ll_status).removeAllViews()
            data.statusList?.forEach {
                val statusView = ModuleStatusNameView(context)
                statusView.setStatus(it.statusDes, it.statusColor)
                statusView.setMargin(0, 0, 0, 2)
                itemView.findViewById<LinearLayout>(R.id.ll_status).addView(statusView)
            }
            itemView.findViewById<LinearLayout>(R.id.ll_status)?.visibility = View.VISIBLE
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_status)?.visibility = View.GONE
        }
    }

    //添加点击
    fun setAddClickListener(onClickListener: View.OnClickListener) {
        // Applied through throttleClick, and only if the layout has rl_add.
        itemView.findViewById<LinearLayout>(R.id.rl_add)?.throttleClick(onClickListener)
    }

    fun setItemClickListener(itemClickListener: TableRecycleListAdapter.ItemChildClickListener) {
        // Delegates to the adapter, which handles clicks on the child row views.
        adapter?.setChildClickListener(itemClickListener)
    }

}
