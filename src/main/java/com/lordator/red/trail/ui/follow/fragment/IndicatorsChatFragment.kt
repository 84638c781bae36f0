/*
 * Loads chart data for one patient and module through DataRequester and shows either the loading
 * view, the chart or the empty view. initView starts the first load. onTimeChanged stores the new
 * filter and reloads only while the fragment has a view. Each subscription is handed to
 * addDisposable.
 */
package com.lordator.red.trail.ui.follow.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.callback2.LoadCallback
import app.common.AppLog
import app.model2.ResultData
import app.network.ApiClient
import app.network.DataRequester
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.follow.weight.IndicatorsChartView
import io.reactivex.disposables.Disposable

/**
 * 指标曲线图：与指标列表同一份数据（api/Module/Chart），每个指标画一条折线；时间筛选变化后重新加载。
 */
class IndicatorsChatFragment : BaseIndicatorsFragment() {

    /**
     * Empty until a time filter arrives, and a null filter also becomes empty.
     */
    private var time: String = ""

    override fun getLayoutId(): Int = R.layout.fg_indicators_chat

    override fun initView() {
        showState(loading = true, hasData = false)
        loadChartData()
    }

    private fun loadChartData() {
        DataRequester.instance.loadOtherData(
            ApiClient.apiService.getModuleChart(patientId, moduleId, time, "0"),
            object : LoadCallback<ResultData> {
                override fun onSubscribe(d: Disposable?) {
                    addDisposable(d)
                }

                override fun onSuccess(data: ResultData?) {
                    // If the view is gone by the time the response arrives, the result is dropped.
                    val chartView = view?.findViewById<IndicatorsChartView>(R.id.chart_view) ?: return
                    chartView.setData(data?.resultData)
                    showState(loading = false, hasData = chartView.hasData())
                }

                override fun onError(message: String?) {
                    AppLog.logWithTag("chartTag", "message:$message")
                    // The chart keeps any earlier data on error, so the previous curves stay
                    // visible. The empty view shows only when the chart has none.
                    showState(loading = false, hasData = view?.findViewById<IndicatorsChartView>(R.id.chart_view)?.hasData() == true)
                }
            })
    }

    /**
     * Exactly one of the three views is visible: loading first, otherwise the chart when it has
     * data, otherwise the empty view.
     */
    private fun showState(loading: Boolean, hasData: Boolean) {
        view?.findViewById<RelativeLayout>(R.id.rl_loading)?.visibility = if (loading) View.VISIBLE else View.GONE
        view?.findViewById<IndicatorsChartView>(R.id.chart_view)?.visibility = if (!loading && hasData) View.VISIBLE else View.GONE
        view?.findViewById<LinearLayout>(R.id.rl_empty)?.visibility = if (!loading && !hasData) View.VISIBLE else View.GONE
    }

    override fun onTimeChanged(time: String?) {
        this.time = time ?: ""
        // Before the view exists, initView will load with the stored time.
        if (view != null) loadChartData()
    }

    companion object {
        fun newInstance(patientId: String?, moduleId: String?): IndicatorsChatFragment {
            val fragment = IndicatorsChatFragment()
            val args = Bundle()
            // The ids go into the arguments bundle, which survives the fragment being recreated.
            args.putString("patientId", patientId)
            args.putString("moduleId", moduleId)
            fragment.arguments = args
            return fragment
        }
    }
}
