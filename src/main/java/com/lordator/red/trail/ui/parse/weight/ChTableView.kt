/*
 * Shows an input-table form item as a RecyclerView of rows, where each InputTableRow holds
 * ColumnValue cells that are matched to the ViewColumn tree by field id. setData picks one of two
 * modes: flipped mode (displayMode 1) with fixed rows made from tableTitle and the add button
 * hidden, or normal mode where rows are added through the add button. setValue and setOcrValue
 * pass incoming rows through parseTableValues, which labels cells, flags out-of-range values with
 * a status badge and, in normal mode, drops empty cells and rows. setResultData updates or appends
 * one edited row, and getValue rebuilds every adapter row against the flattened column list before
 * returning it. The adapter exists only after initViews runs setupRecycler, and every adapter call
 * is null-safe, so calls made before that do nothing.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.getLastClickTime
import app.callback2.setLastClickTime
import app.common.AppLog
import app.common.DensityUtils
import app.common.ToastUtils
import app.common2.ColumnValue
import app.common2.InputTableRow
import app.common2.StatusBadge
import app.common2.ViewColumn
import app.config.JsonHelper
import app.listener.ItemClickAction
import app.dialog.PhotoSourceDialog
import app.report.ReportDataHelper
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.camera.activity.VideoPlayerActivity
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.lordator.red.trail.ui.parse.adapter.TableRecycleListAdapter
import com.lordator.red.trail.ui.parse.base.BaseView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import java.util.ArrayList
import java.util.UUID

/**
 * Lint's check for the standard View constructors is silenced because the view is built from a
 * Context only; the class also receives image, row and cell taps from the adapter.
 */
@SuppressLint("ViewConstructor")
/**
 * 采集项类型之输入表格
 */
class ChTableView(context: Context) : BaseView(context),
    TableRecycleListAdapter.ItemChildClickListener {

    private var recyclerView: RecyclerView? = null
    private var addLayout: LinearLayout? = null
    private var addTextView: TextView? = null
    /**
     * True when displayMode is 1; in that mode parseTableValues keeps empty cells and rows, and
     * the add button is hidden.
     */
    private var tableFlipped: Boolean = false
    private var adapter: TableRecycleListAdapter? = null
    /**
     * While true, setResultData skips calculateValues after updating a row.
     */
    private var resultPending: Boolean = false
    /**
     * Built on the first row tap and reused afterwards; its item listener is replaced on each tap.
     */
    private var optionsDialog: PhotoSourceDialog? = null

    /**
     * Changes the rows of columnValue.inputTableValue in place and returns that same list, or null
     * when the value has no rows.
     */
    private fun parseTableValues(columnValue: ColumnValue): List<InputTableRow>? {
        AppLog.logWithTag("tableTag", "InputTableValue:" + (columnValue.inputTableValue == null))
        val inputTableValue = columnValue.inputTableValue ?: return null
        // Flattened column list with one column per fieldId, shared by every row in the loop
        // below.
        val recursionColumn = getDistinctColumns(viewColumn?.children)
        AppLog.logWithTag("tableTag", "columnValue:" + JsonHelper.getInstance().toJsonSafe(columnValue))
        AppLog.logWithTag("tableSortTag", "setValue-recursionColumn:$columnValue")
        for (tableIt in inputTableValue) {
            AppLog.logWithTag("afterValueTag", "tableIt:${tableIt.rowid}")
            AppLog.logWithTag("afterValueTag", "-------------------start-----------------------")

            // Once any cell in the row is out of range this stays true, so a single bad cell is
            // enough to badge the whole row.
            var isShowTips = false
            tableIt.fieldCollection?.let { fieldCollection ->
                for (inputValueFloatBean in fieldCollection) {
                    val column = findColumnById(inputValueFloatBean.fieldID, recursionColumn)
                    column?.let {
                        inputValueFloatBean.tag = it.columnName
                        inputValueFloatBean.fieldName = it.columnName

                        val afterValue = isValueOutOfRange(it, inputValueFloatBean)
                        AppLog.logWithTag("afterValueTag", "afterValue:$afterValue")
                        if (!isShowTips) {
                            isShowTips = afterValue
                        }
                    }
                }
            }
            AppLog.logWithTag("afterValueTag", "isShowTips:$isShowTips")
            // 阳性值高亮
            val statusListTmp = (tableIt.statusList ?: mutableListOf()).apply { clear() }
            if (isShowTips) {
                statusListTmp.add(
                    StatusBadge().apply {
                        statusColor = "#FF7E30"
                        statusDes = "不在合理值范围"
                    },
                )
            }

            tableIt.statusList = statusListTmp
            AppLog.logWithTag("afterValueTag", "-------------------end-----------------------")
        }

        AppLog.logWithTag("tableFlipTag", "tableFlip:" + tableFlipped + ",inputTableValue:" + inputTableValue)

//        过滤掉inputTableValue中的数据为空的
        if (!tableFlipped) {
            // Explicit iterators let cells and rows be removed during the loop without a
            // ConcurrentModificationException.
            val iterator = inputTableValue.iterator()
            while (iterator.hasNext()) {
                val tableBean = iterator.next()
                if (!tableBean.fieldCollection.isNullOrEmpty()) {
                    tableBean.fieldCollection.let { fieldCollection ->
                        val fieldCollectionIterator = fieldCollection!!.iterator()
                        while (fieldCollectionIterator.hasNext()) {
                            val columnValue = fieldCollectionIterator.next()
                            if (columnValue.inputImg.isNullOrEmpty() && columnValue.inputKey.isNullOrEmpty() && columnValue.inputValue.isNullOrEmpty() && columnValue.currentUnit.isNullOrEmpty()) {
                                fieldCollectionIterator.remove()
                            }
                        }
                    }
                }
                if (tableBean.fieldCollection.isNullOrEmpty() || tableBean.rowid.isNullOrEmpty()) iterator.remove()
            }
        }

        return inputTableValue
    }

    /**
     * Linear scan that returns the first row with an equal rowid; because == is used on nullable
     * strings, two null rowids also match.
     */
    private fun findMatchingRow(tableBean: InputTableRow, list: List<InputTableRow>?): InputTableRow? {
        if (list.isNullOrEmpty()) {
            return null
        }
        for (existing in list) {
            if (tableBean.rowid == existing.rowid) {
                return existing
            }
        }
        return null
    }

    /**
     * Collects columns at every subColumns depth, sorts them with ViewColumn's own ordering, then
     * keeps the first column for each fieldId; all columns with a null fieldId share one set
     * entry, so only the first of them survives.
     */
    private fun getDistinctColumns(viewColumn: List<ViewColumn>?): MutableList<ViewColumn> {
        val addColumns = mutableListOf<ViewColumn>()
        collectLeafColumns(addColumns, viewColumn)
        if (addColumns.isNotEmpty()) {
            addColumns.sort()
        }
        val uniqueByFieldId = LinkedHashSet<String?>()
        val recursionColumn = mutableListOf<ViewColumn>()
        for (vc in addColumns) {
            if (uniqueByFieldId.add(vc.fieldId)) {
                recursionColumn.add(vc)
            }
        }
        return recursionColumn
    }

    /**
     * Adds every column in the list, parents as well as children, then recurses into each item's
     * subColumns; the order of addition does not matter because the caller sorts afterwards.
     */
    private fun collectLeafColumns(addColumns: MutableList<ViewColumn>, viewColumn: List<ViewColumn>?) {
        if (!viewColumn.isNullOrEmpty()) {
            addColumns.addAll(viewColumn)
        }
        if (viewColumn == null) {
            return
        }
        for (item in viewColumn) {
            this.collectLeafColumns(addColumns, item.subColumns)
        }
    }

    /**
     * 根据定量的minValue和maxValue判断定量结果是否异常
     */
    private fun isValueOutOfRange(viewColumn: ViewColumn, inputValueFloatBean: ColumnValue): Boolean {
        // The two nested ifs return false only when both bounds are missing or "0"; for example,
        // min "0" with max "10" goes on to check the upper bound only.
        if (viewColumn.minValue.isNullOrEmpty() || viewColumn.minValue == "0")
            if (viewColumn.maxValue.isNullOrEmpty() || viewColumn.maxValue == "0") {
                return false
            }

        // Null values, empty values and text that ReportDataHelper treats as a placeholder are
        // never flagged.
        val inputValue = inputValueFloatBean.inputValue ?: return false

        if (inputValue.isEmpty() || ReportDataHelper.isPlaceholderText(inputValue)) {
            return false
        }
        val minValue = viewColumn.minValue
        // A bound of "0" counts as unset, so each limit is tested only when it is present and
        // non-zero; the lower limit is tested first.
        if (minValue != null && minValue != "0" && isLessThan(inputValue, minValue)) {
            return true
        }
        val maxValue = viewColumn.maxValue
        if (maxValue != null && maxValue != "0" && isGreaterThan(inputValue, maxValue)) {
            return true
        }
        return false
    }

    /**
     * Turns the stored markers back into a newline, "<" and ">"; for example, "a&xy&b" becomes
     * "a<b". Null or empty input is returned unchanged, and the marker texts hold no regex
     * metacharacters, so they match literally.
     */
    private fun unescapeTags(inputValueStr: String?): String? {
        if (inputValueStr.isNullOrEmpty()) {
            return inputValueStr
        }
        var result = inputValueStr
        if (result.contains("&br&")) {
            result = result.replace(Regex("&br&"), "\n")
        }
        if (result.contains("&xy&")) {
            result = result.replace(Regex("&xy&"), "<")
        }
        if (result.contains("&dy&")) {
            result = result.replace(Regex("&dy&"), ">")
        }
        return result
    }

    /**
     * Depth-first search in which each column is tested itself, then its children, then its
     * subColumns, before moving to the next sibling; the first match wins, and a null or empty
     * fieldId on either side never matches.
     */
    private fun findColumnById(fieldId: String?, recursionColumn: List<ViewColumn>): ViewColumn? {
        for (column in recursionColumn) {
            if (!fieldId.isNullOrEmpty() && !column.fieldId.isNullOrEmpty() && column.fieldId == fieldId) {
                return column
            }

            // 优先查找子列
            val children = column.children
            if (!children.isNullOrEmpty()) {
                val result = findColumnById(fieldId, children)
                if (result != null) {
                    return result
                }
            }

            val subColumns = column.subColumns
            if (!subColumns.isNullOrEmpty()) {
                val result = findColumnById(fieldId, subColumns)
                if (result != null) {
                    return result
                }
            }
        }
        return null
    }

    /**
     * Returns the first cell whose fieldID equals the column's; when a row holds duplicate
     * fieldIDs, the earlier cell's values are used.
     */
    private fun findFieldById(column: ViewColumn, fieldCollection: List<ColumnValue>?): ColumnValue? {
        if (fieldCollection == null) return null

        val uniqueByFieldID = LinkedHashSet<String?>()
        val recursionColumn = mutableListOf<ColumnValue>()
        for (vc in fieldCollection) {
            if (uniqueByFieldID.add(vc.fieldID)) {
                recursionColumn.add(vc)
            }
        }

        for (field in recursionColumn) {
            AppLog.logWithTag("tableFieldTag", "Id:${column.fieldId},FieldID:${field.fieldID},boolean:${column.fieldId == field.fieldID}")
            val columnFieldId = column.fieldId
            if (!columnFieldId.isNullOrEmpty() && !field.fieldID.isNullOrEmpty() && columnFieldId == field.fieldID) {
                return field
            }
        }

        return null
    }

    /**
     * Rebuilds the row's cells in column order, with one fresh ColumnValue per column whose
     * metadata comes from that column. Unit, key, image, value and audio are copied from the
     * matching old cell, so a column without a cell gets a blank one, and an old cell whose
     * fieldID has no column is dropped.
     */
    private fun bindFieldsToRow(tableValueBean: InputTableRow, viewColumns: List<ViewColumn>): InputTableRow {
        val fieldCollection = mutableListOf<ColumnValue>()
        for (viewColumn in viewColumns) {
            val field = ColumnValue()
            field.isRequired = viewColumn.isRequired
            field.tag = viewColumn.columnName
            field.enName = viewColumn.enName
            field.columnName = viewColumn.columnName
            field.fieldID = viewColumn.fieldId
            field.fieldInputType = viewColumn.inputType
            field.fieldName = viewColumn.fieldName


            val key = findFieldById(viewColumn, tableValueBean.fieldCollection)
            key?.apply {
                field.currentUnit = currentUnit
                field.inputKey = inputKey
                field.inputImg = inputImg
                field.inputValue = inputValue
                field.inputAudio = inputAudio
            }
            fieldCollection.add(field)
        }

        AppLog.logWithTag("tableFieldTag", "fieldCol:$fieldCollection")

        // The row is changed in place, so the caller's object, including an adapter row, now holds
        // the rebuilt cells.
        tableValueBean.fieldCollection = fieldCollection

        return tableValueBean
    }

    /**
     * Used by getValue; each row passed in is rewritten by bindFieldsToRow rather than copied, and
     * a null list gives an empty result.
     */
    private fun buildTableRows(listsData: List<InputTableRow>?): List<InputTableRow> {
        val recursionColumn = getDistinctColumns(viewColumn?.children)

        AppLog.logWithTag("tableSortTag", "getViewTableConfig-recursionColumn:$recursionColumn")
        val inputTableValueBeans = mutableListOf<InputTableRow>()
        listsData?.forEach {
            val tableValueBean = bindFieldsToRow(it, recursionColumn)
            inputTableValueBeans.add(tableValueBean)
        }
        return inputTableValueBeans
    }

    /**
     * Builds flipped mode's fixed rows: one per comma-separated title, each with a blank cell for
     * every direct child column and a random rowid. For example, "Left,Right" gives two rows, and
     * "A,,B" gives three, the middle one titled with an empty string.
     */
    private fun loadFlipTitles() {
        val lists = ArrayList<InputTableRow>()
        val titles = ArrayList<String>()
        val tableTitle = viewColumn?.tableTitle
        AppLog.logWithTag("tableFlipTag", "tableTitle:$tableTitle")
        if (!tableTitle.isNullOrEmpty()) {
            if (tableTitle.contains(",")) {
                titles.addAll(tableTitle.split(","))
            } else {
                titles.add(tableTitle)
            }
            AppLog.logWithTag("tableFlipTag", "titles:" + titles.size)
            for (title in titles) {
                val tableValueBean = InputTableRow()
                val fieldCollection = ArrayList<ColumnValue>()
                viewColumn?.children?.let {
                    for (subChild in it) {
                        // Only direct children are used here, unlike getDistinctColumns, which
                        // also descends into subColumns.
                        fieldCollection.add(ColumnValue().apply { fieldID = subChild.fieldId;tag = subChild.columnName;fieldName = subChild.fieldName })
                    }
                }
                tableValueBean.fieldCollection = fieldCollection
                tableValueBean.rowid = UUID.randomUUID().toString()
                tableValueBean.title = title
                AppLog.logWithTag("tableFlipTag", "title:" + tableValueBean.title + ",FieldCollection" + tableValueBean.fieldCollection)
                lists.add(tableValueBean)
            }
        }
        AppLog.logWithTag("tableFlipTag", "titles:$titles,lists$lists")

        // One row is added per title, so titles and rows line up index by index; a null or empty
        // tableTitle gives two empty lists.
        if (titles.size == lists.size) {
            adapter?.setDataWithTitles(lists, titles)
        } else {
            adapter?.setData(lists)
        }
    }

    /**
     * Nested scrolling is turned off so the list moves with its scrolling parent; rows are
     * separated by 9 dp white dividers.
     */
    private fun setupRecycler() {
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.addItemDecoration(HorizontalDividerItemDecoration.Builder(context).size(DensityUtils.dpToPx(9f)).colorResId(R.color.white).build())
        recyclerView?.isNestedScrollingEnabled = false
        adapter = TableRecycleListAdapter(true)
        recyclerView?.adapter = adapter
    }

    /**
     * 更新一组数据
     */
    fun setResultData(inputTableValueBean: InputTableRow, position: Int) {
        // Labels the cells, unescapes each value and key, and badges out-of-range values as
        // parseTableValues does. If the adapter already has a row at position, that row takes the
        // new cells and status and is redrawn; otherwise the row is appended.
        val fieldCollection = inputTableValueBean.fieldCollection
        val recursionColumn = getDistinctColumns(viewColumn?.children)
        AppLog.logWithTag("tableSortTag", "setResultData-recursionColumn:$recursionColumn")
        var isShowTips = false
        fieldCollection?.let { collection ->
            for (inputValueFloatBean in collection) {
                inputValueFloatBean.inputValue = unescapeTags(inputValueFloatBean.inputValue)
                inputValueFloatBean.inputKey = unescapeTags(inputValueFloatBean.inputKey)
                val column = findColumnById(inputValueFloatBean.fieldID, recursionColumn)

                column?.let {
                    inputValueFloatBean.tag = it.columnName
                    inputValueFloatBean.fieldName = it.columnName
                    val afterValue = isValueOutOfRange(it, inputValueFloatBean)
                    AppLog.logWithTag("afterValueTag", "afterValue:$afterValue")
                    if (!isShowTips) {
                        isShowTips = afterValue
                    }
                }
            }
        }
        AppLog.logWithTag("tableResultTag", "inputTableValueBean:$inputTableValueBean")
        val statusListTmp = (inputTableValueBean.statusList ?: mutableListOf()).apply { clear() }
        if (isShowTips) {
            statusListTmp.add(
                StatusBadge().apply {
                    statusColor = "#FF7E30"
                    statusDes = "不在合理值范围"
                },
            )
        }

        // In the update path only the cells and status are copied onto the adapter's row, so
        // fields such as rowid on inputTableValueBean are not carried over.
        val tableBean = if (adapter != null) {
            adapter!!.getItemAt(position)
        } else {
            null
        }
        if (tableBean != null) {
            tableBean.statusList = statusListTmp
            tableBean.fieldCollection = fieldCollection
            adapter?.notifyItemChanged2(tableBean)
        } else {
            adapter?.apply {
                inputTableValueBean.statusList = statusListTmp
                appendItem(inputTableValueBean)
            }
        }
        if (!resultPending) {
            calculateValues()
        }
    }


    override fun initViews() {
        setupRecycler()
    }

    override fun bindViews(view: View) {
        llItem = view.findViewById<ViewGroup>(com.lordator.anesthesia.R.id.ll_item)
        tvTitle = view.findViewById<TextView>(com.lordator.anesthesia.R.id.tv_title)
        addTextView = view.findViewById<TextView>(com.lordator.anesthesia.R.id.tv_add)

        recyclerView = view.findViewById<RecyclerView>(R.id.rc_table)
        addLayout = view.findViewById<LinearLayout>(com.lordator.anesthesia.R.id.rl_add)
    }

    /**
     * After isCommitAfter reports true, the table is never reported as needing input, whatever the
     * base rule says.
     */
    override val isNeedFul: Boolean get() {
        if (isCommitAfter()) {
            return false
        }
        return super.isNeedFul
    }

    override fun initClickListener() {
        super.initClickListener()
        // When initViews has not yet created the adapter, no child click listener is attached.
        adapter?.setChildClickListener(this)
        addLayout?.let { view ->
            view.setOnClickListener { v ->
                val i = System.currentTimeMillis()
                // Taps are debounced: one is handled only when more than 300 ms have passed since
                // the last handled one. For example, with taps at 0, 200 and 400 ms, the second is
                // ignored and the third is handled; Checkable views are never throttled.
                val j = i - view.getLastClickTime()
                if (j > 300 || view is Checkable) {
                    view.setLastClickTime(i)

                    // Column type 7 is read-only, so a toast is shown; otherwise the listener is
                    // asked to edit with a null row and position -1.
                    if (viewColumn?.columnType == 7) {
                        ToastUtils.show(titleStr + context.getString(R.string.only_read))
                    } else {
                        parseListener?.onTableCellClick(this, viewColumn, null, -1)
                    }
                }
            }
        }
    }

    /**
     * Videos open in the player; anything else opens the photo viewer as a one-item list at index
     * 0.
     */
    override fun onImageClick(imageStr: String) {
        if (DensityUtils.isVideo(imageStr)) {
            VideoPlayerActivity.start(context, imageStr)
        } else {
            val photoList = ArrayList<String>()
            photoList.add(imageStr)
            PhotoViewActivity.start(context, 0, photoList)
        }
    }

    /**
     * A single red delete option is offered, and the listener is set again on each tap so it
     * captures the current dataPosition.
     */
    override fun onDataItemClick(dataPosition: Int) {
        if (optionsDialog == null) {
            optionsDialog = PhotoSourceDialog(context, arrayOf(context.getString(R.string.delete)), null)
                .itemTextColor(Color.parseColor("#ff0000"))
                .isTitleShow(false)
        }
        optionsDialog?.setOnItemClickListener(object : ItemClickAction {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == 0) {
                    adapter?.removeItem(dataPosition)
                    // After removal, the listener receives whichever row now sits at the deleted
                    // index, or null if there is none.
                    parseListener?.onTableDataChanged(
                        this@ChTableView,
                        if (adapter != null) {
                            adapter!!.getItemAt(dataPosition)
                        } else {
                            null
                        },
                    )
                }
                optionsDialog?.dismiss()
            }
        })
        optionsDialog?.show()
    }

    /**
     * Opens the editor for the whole row at position; childPosition is not passed on, and nothing
     * happens when no row exists there.
     */
    override fun onChildItemClick(position: Int, childPosition: Int) {
        adapter?.let { adapter ->
            val tableBean = adapter.getItemAt(position)
            tableBean?.let { tableBean ->
                parseListener?.onTableCellClick(this, viewColumn, tableBean, position)
            }
        }
    }

    /**
     * Returns the last row's rowid, which may be null, or an empty string when there are no rows.
     */
    fun getRowId(): String? {
        val lists = adapter?.data
        return if (!lists.isNullOrEmpty()) {
            lists[lists.size - 1].rowid
        } else {
            ""
        }
    }

    fun getTableLists() = adapter?.data

    override fun getValue(): ColumnValue {
        // Unit comes from the first unit option's name, or "" when there are none; building the
        // rows rewrites the adapter's rows in place.
        return ColumnValue(viewColumn?.fieldId, viewColumn?.fieldName, viewColumn?.enName, viewColumn?.columnName, viewColumn?.isRequired ?: 0, viewColumn?.inputType ?: 0, contentStr, inputKeyStr, if (viewColumn?.unitOptions.isNullOrEmpty()) "" else viewColumn?.unitOptions!![0].unitName.toString(), buildTableRows(adapter?.data))
    }

    override fun setData(viewColumn: ViewColumn) {
        super.setData(viewColumn)
        // loadFlipTitles does not read tableFlipped, so setting the flag after it does not change
        // the rows it builds.
        if (viewColumn.displayMode == 1) {
            addLayout?.visibility = View.GONE
            loadFlipTitles()
            tableFlipped = true
        } else {
            addLayout?.visibility = View.VISIBLE
            tableFlipped = false
        }
        adapter?.setFlip(tableFlipped)
    }

    /**
     * Merges instead of replacing: an incoming row with a matching rowid replaces that row's
     * cells, other rows are appended, and adapter rows with no match stay.
     */
    override fun setOcrValue(columnValue: ColumnValue) {
        val inputTableValueBeans = parseTableValues(columnValue)
        if (inputTableValueBeans.isNullOrEmpty()) {
            return
        }
        // With no adapter, the merge goes into a fresh list that is then discarded.
        val listsTmp = if (adapter != null) {
            adapter!!.data
        } else {
            null
        } ?: mutableListOf<InputTableRow>()

        for (tableBean in inputTableValueBeans) {
            val existing = findMatchingRow(tableBean, listsTmp)
            if (existing != null) {
                existing.fieldCollection = tableBean.fieldCollection
            } else {
                listsTmp.add(tableBean)
            }
        }

        adapter?.setData(listsTmp)
    }

    override fun setTitle(title: String?) {
        super.setTitle(title)
        // String concatenation writes "null" after the label when title is null.
        addTextView?.text = context.getString(R.string.add) + title
    }

    override fun setValue(columnValue: ColumnValue) {
        // All rows are replaced; when parsing yields null or nothing, the rows already shown stay.
        val inputTableValueBeans = parseTableValues(columnValue)
        if (!inputTableValueBeans.isNullOrEmpty()) {
            adapter?.setData(inputTableValueBeans)
        }

        AppLog.logWithTag("tableFlipTag", "-----------------------------------------------------------------------")
    }

    override fun getLayoutId(): Int {
        return R.layout.view_layout_table
    }
}
