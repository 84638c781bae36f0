/*
 * Fetches one module's indicator results for a patient and shows them either as special tables or
 * as a grid with a time column and one column per indicator. Loading starts in initView, and both
 * pull-to-refresh and a time change call loadChartData again; its callback passes the result
 * through handleData into the three adapters. The adapters' data is the shared state: handleData
 * fills one display mode and clears the other, then updateContentState reads the adapters back to
 * choose the special table, the grid or the empty view. The time filter is kept in a field and is
 * sent as an empty string until onTimeChanged sets it.
 */
package com.lordator.red.trail.ui.follow.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable
import app.callback2.LoadCallback
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.follow.adapter.IndicatorsTabChartAdapter
import com.lordator.red.trail.ui.follow.adapter.IndicatorsTabTimeAdapter
import com.lordator.red.trail.ui.follow.adapter.SpecialAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration
import app.common.AppLog
import app.config.JsonHelper
import app.model2.ItemGroup
import app.model2.ResultData
import app.model2.TimeHolder
import app.network.DataRequester
import app.network.ApiClient
import org.json.JSONObject
import app.table.TableCell
import app.table.TableData
import app.table.TableReport
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * Only the data paths and view switching are here; the loading, data and empty containers, plus
 * the refresh layout, all come from fg_indicators_tab.
 */
class IndicatorsTabFragment : BaseIndicatorsFragment() {

    /**
     * Created on first use; each adapter backs one of the three lists wired in initRecyclerViews,
     * and its data is read back by updateContentState to decide what to show.
     */
    private val timeAdapter: IndicatorsTabTimeAdapter by lazy { IndicatorsTabTimeAdapter() }
    private val chartAdapter: IndicatorsTabChartAdapter by lazy { IndicatorsTabChartAdapter() }
    private val specialAdapter: SpecialAdapter by lazy { SpecialAdapter() }

    /**
     * Null until onTimeChanged runs; getTime turns null into an empty string before it goes into
     * the request.
     */
    private var time: String? = null

    override fun getLayoutId(): Int = R.layout.fg_indicators_tab

    override fun initView() {
        initViews()
        // initViews runs first so the lists already have their adapters and layout managers when
        // the first result arrives.
        startLoading()
    }

    //========== 初始化 ==========

    private fun startLoading() {
        showLoadingView()
        loadChartData()
    }

    private fun initViews() {
        initRecyclerViews()
        initRefreshLayout()
    }

    private fun initRecyclerViews() {
        // With no context attached, none of the three lists gets a layout manager or adapter.
        context?.let { ctx ->
            requireView().findViewById<RecyclerView>(R.id.rec_time).apply {
                layoutManager = LinearLayoutManager(ctx)
                addItemDecoration(
                    HorizontalDividerItemDecoration.Builder(ctx)
                        .size(1)
                        .color(Color.parseColor("#E8E8E8"))
                        .build()
                )
                adapter = timeAdapter
            }

            // Horizontal list: each ItemGroup from fillChartTables is one column placed side by
            // side, with vertical dividers between columns.
            requireView().findViewById<RecyclerView>(R.id.rec_chart).apply {
                layoutManager = LinearLayoutManager(ctx).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
                addItemDecoration(
                    VerticalDividerItemDecoration.Builder(ctx)
                        .size(1)
                        .color(Color.parseColor("#E8E8E8"))
                        .build()
                )
                adapter = chartAdapter
            }

            requireView().findViewById<RecyclerView>(R.id.rec_table).apply {
                layoutManager = LinearLayoutManager(ctx)
                adapter = specialAdapter
            }
        }
    }

    private fun initRefreshLayout() {
        // Load-more is turned off, so the only gesture is pull-down refresh, which reloads the
        // whole result rather than paging.
        view?.findViewById<SmartRefreshLayout>(R.id.spring_view)?.setEnableLoadMore(false)
        view?.findViewById<SmartRefreshLayout>(R.id.spring_view)
            ?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    loadChartData()
                }
            })
    }

    //========== 数据加载 ==========

    private fun loadChartData() {
        // On failure the adapters keep their previous data, so updateContentState shows whatever
        // was last loaded, or the empty view on a first load.
        DataRequester.getInstance().loadOtherData(ApiClient.getApiService().getModuleChart(patientId, moduleId, getTime(), "0"), object : LoadCallback<ResultData> {
            override fun onError(message: String?) {
                AppLog.logWithTag("chartTag", "message:$message")
                updateContentState()
            }

            override fun onSubscribe(d: Disposable?) {
                addDisposable(d)
            }

            override fun onSuccess(data: ResultData?) {
                AppLog.logWithTag("chartTag", "data:$data")
                handleData(data)
            }
        })

    }

    //========== 数据处理 ==========

    private fun handleData(data: ResultData?) {
        val specialResults = data?.specialResultData
        // Special data takes priority: if specialResultData has any entry, resultData is ignored;
        // a null response reaches fillChartTables with null and clears every adapter.
        if (!specialResults.isNullOrEmpty()) {
            fillSpecialTable(specialResults)
        } else {
            fillChartTables(data?.resultData)
        }
        updateContentState()
    }

    private fun fillSpecialTable(specialList: List<TableReport>?) {
        // The grid adapters are cleared so they hold no stale rows while the special table is
        // shown.
        timeAdapter.data = null
        chartAdapter.data = null

        specialList?.forEach { report: TableReport ->
            report.data?.let { tableData: TableData ->
                // thead 表头字段列表
                val heads = tableData.thTable

                AppLog.logWithTag("tableSpecialTag", "--------------------------------start---------------------------------")
                AppLog.logWithTag("tableSpecialTag", "thTable" + tableData.thTable)
                // 解析 dataTable
                if (!heads.isNullOrEmpty()) {
                    AppLog.logWithTag("tableSpecialTag", "dataTable" + tableData.dataTable)
                    val rows: MutableList<MutableList<TableCell>> = ArrayList()
                    tableData.dataTable.let {
                        it?.forEach { item ->
                            val row: MutableList<TableCell> = ArrayList()
                            // 将对象转换为 JSONObject，方便按字段名取值
                            val beanToStr = JsonHelper.getInstance().toJsonSafe(item)
                            AppLog.logWithTag("tableSpecialTag", "beanToStr:$beanToStr")
                            var jsonObject: JSONObject? = null
                            // If serialization yields null or an empty string, the row still gets
                            // one empty cell per header, so the row count always matches
                            // dataTable.
                            if (!beanToStr.isNullOrEmpty()) {
                                jsonObject = JSONObject(beanToStr)
                            }
                            AppLog.logWithTag("tableSpecialTag", "jsonObject" + jsonObject)
                            for (head in heads) {
                                var cellValue: String? = null
                                if (jsonObject != null) {
                                    cellValue = jsonObject.optString(head)
                                }
                                AppLog.logWithTag("tableSpecialTag", "opt" + cellValue)
                                row.add((TableCell(false, (cellValue ?: ""))))
                            }
                            rows.add(row)
                        }
                    }
                    AppLog.logWithTag("tableSpecialTag", "--------------------------------end---------------------------------")
                    // 保存构建好的二维表格数据
                    tableData.tableList = rows
                }
            }
        }

        specialAdapter.setData(specialList)
    }

    private fun fillChartTables(resultData: List<ResultData.ResultColumn>?) {
        // The special adapter is cleared so updateContentState falls through to the grid or the
        // empty view.
        specialAdapter.data = null

        // On empty input the time and chart adapters are cleared as well.
        if (resultData.isNullOrEmpty()) {
            timeAdapter.data = null
            chartAdapter.data = null
            return
        }

        val timeList: MutableList<TimeHolder> = mutableListOf()
        val itemGroups = mutableListOf<ItemGroup>()

        // timeList becomes the distinct times across all columns, in the order they are first
        // seen; it forms the time column and sets the row order for every indicator column.
        collectTimeList(resultData, timeList)

        // Each column is a title cell followed by one cell per timeList entry, so the columns line
        // up row by row; with column A at t1,t2 and B at t2,t3, timeList is t1,t2,t3, A gets
        // title,v1,v2,blank and B gets title,blank,v2,v3.
        for (resultColumn in resultData) {
            val itemGroup = ItemGroup()
            itemGroup.title = resultColumn.columnName
            val items = mutableListOf<ItemGroup.ItemData>()
            val titleData = ItemGroup.ItemData()
            titleData.data = resultColumn.columnName
            titleData.isTitle = true
            items.add(titleData)

            val columnDataList = resultColumn.columnData
            // A column with no data gets only its title cell and is shorter than the others.
            if (!columnDataList.isNullOrEmpty()) {
                for (chartData in timeList) {
                    val item = ItemGroup.ItemData().apply { isTitle = false }
                    // If a column repeats a time, the first matching value is used.
                    val chartTimeData = findTimeData(columnDataList, chartData.time)
                    if (chartTimeData != null) {
                        item.data = chartTimeData.value
                    }
                    items.add(item)
                }
            }

            itemGroup.itemList = items
            itemGroups.add(itemGroup)
        }

        timeAdapter.setData(timeList)
        chartAdapter.setData(itemGroups)
    }

    private fun collectTimeList(
        data: List<ResultData.ResultColumn>?,
        outList: MutableList<TimeHolder>,
    ) {
        // Cleared first, so a reused list does not pile up times from earlier calls.
        outList.clear()
        if (data == null) return

        for (resultColumn in data) {
            val columnData = resultColumn.columnData ?: continue
            for (chartTimeData in columnData) {
                // A linear search against the times already collected; a null or empty time is
                // never found, so each such entry adds another TimeHolder.
                val existingData = findChartData(outList, chartTimeData.time)
                if (existingData == null) {
                    outList.add(TimeHolder(chartTimeData.time))
                }
            }
        }
    }

    private fun findTimeData(
        chartTimeDates: List<ResultData.ResultValue>,
        time: String?,
    ): ResultData.ResultValue? {
        // A null time matches nothing, even an entry whose time is also null.
        if (time == null) return null
        for (chartTimeData in chartTimeDates) {
            if (time == chartTimeData.time) {
                return chartTimeData
            }
        }
        return null
    }

    private fun findChartData(chartDataList: List<TimeHolder>?, str: String?): TimeHolder? {
        // Empty or null list or key returns null, which collectTimeList treats as not yet present.
        if (chartDataList.isNullOrEmpty() || str.isNullOrEmpty()) {
            return null
        }

        val targetTime = str
        for (chartData in chartDataList) {
            val chartTime = chartData.time

            if (!chartTime.isNullOrEmpty() && (chartTime == targetTime)) {
                return chartData
            }
        }
        return null
    }

    //========== UI 控制 ==========

    private fun updateContentState() {
        // Runs on both success and error, so the refresh spinner always stops; priority is special
        // data, then the grid only when both time and chart data are non-empty, then the empty
        // view.
        finishRefreshing()
        val specialData = specialAdapter.data
        if (!specialData.isNullOrEmpty()) {
            switchTableView(true)
            showDataView()
        } else {
            val timeData = timeAdapter.data
            val chartData = chartAdapter.data
            if (!timeData.isNullOrEmpty() && !chartData.isNullOrEmpty()) {
                switchTableView(false)
                showDataView()
            } else {
                showEmptyView()
            }
        }
    }

    private fun finishLoadMore() {
        showDataView()
        // autoRefresh fires the refresh listener, so this reloads the data using the time just
        // stored by onTimeChanged.
        view?.findViewById<SmartRefreshLayout>(R.id.spring_view)?.autoRefresh()
    }

    private fun finishRefreshing() {
        // Any exception thrown while finishing the refresh states is printed and not rethrown.
        try {
            view?.findViewById<SmartRefreshLayout>(R.id.spring_view)
                ?.finishRefresh()
            view?.findViewById<SmartRefreshLayout>(R.id.spring_view)
                ?.finishLoadMore()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun switchTableView(isShowSpecial: Boolean) {
        // The two display modes exclude each other: the special list is visible while the scroll
        // container is hidden, and the reverse.
        view?.findViewById<RecyclerView>(R.id.rec_table)?.visibility =
            if (isShowSpecial) View.VISIBLE else View.GONE
        view?.findViewById<NestedScrollView>(R.id.nest_scroll_table)?.visibility =
            if (isShowSpecial) View.GONE else View.VISIBLE
    }

    private fun showLoadingView() {
        // The loading, data and empty helpers each make exactly one of the three containers
        // visible.
        view?.findViewById<RelativeLayout>(R.id.rl_loading)?.visibility = View.VISIBLE
        view?.findViewById<SmartRefreshLayout>(R.id.spring_view)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.rl_empty)?.visibility = View.GONE
    }

    private fun showDataView() {
        view?.findViewById<RelativeLayout>(R.id.rl_loading)?.visibility = View.GONE
        view?.findViewById<SmartRefreshLayout>(R.id.spring_view)?.visibility =
            View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.rl_empty)?.visibility = View.GONE
    }

    private fun showEmptyView() {
        view?.findViewById<RelativeLayout>(R.id.rl_loading)?.visibility = View.GONE
        view?.findViewById<SmartRefreshLayout>(R.id.spring_view)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.rl_empty)?.visibility = View.VISIBLE
    }

    override fun onTimeChanged(time: String?) {
        // 时间变化回调
        this.time = time
        // Storing the time before finishLoadMore matters, because the reload it triggers reads the
        // time through getTime.
        finishLoadMore()
    }

    private fun getTime(): String {
        // The empty string is stored back into the field, so later calls skip this branch and
        // return the same value.
        if (time == null) {
            time = ""
        }
        return time!!
    }

    companion object {
        /**
         * Both ids go into the arguments bundle under the keys "patientId" and "moduleId"; null
         * values are stored as given.
         */
        fun newInstance(patientId: String?, moduleId: String?): IndicatorsTabFragment {
            val fragment = IndicatorsTabFragment()
            val args = Bundle()
            args.putString("patientId", patientId)
            args.putString("moduleId", moduleId)
            fragment.arguments = args
            return fragment
        }
    }
}
