/*
 * Shows the key indicators for one id in a pull-to-refresh list, and opens IndicatorsActivity for
 * that id when the "all" text is tapped. The id arrives through the fragment arguments written by
 * newInstance and is read in initArgs. initView builds the refresh layout and list, then calls
 * loadData. The isLoading flag is shared by loadData, finishRefreshing and the request callbacks,
 * so that only one request is in flight at a time. A successful response replaces the adapter's
 * rows rather than appending to them.
 */
package com.lordator.red.trail.ui.follow.fragment

import io.reactivex.disposables.Disposable
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.LoadCallback
import app.callback2.lastClickTime
import app.common.ToastUtils
import app.model2.CheckResult
import app.network.ApiClient
import app.network.DataRequester
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.follow.activity.IndicatorsActivity
import com.lordator.red.trail.ui.follow.adapter.KeyIndexAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * 关键指标
 */
class KeyIndexFragment : BaseFragment() {

    /**
     * Read from the "id" argument in initArgs; it stays null when no arguments were set, and it is
     * sent as is to getKeyIndicators and IndicatorsActivity.start.
     */
    private var keyId: String? = null
    /**
     * Set when a request starts and cleared only in finishRefreshing, which runs on both the error
     * and the success path.
     */
    private var isLoading = false
    
    /**
     * Created in initRecyclerView; until then updateAdapter's null-safe calls do nothing.
     */
    private var adapter: KeyIndexAdapter? = null

    private fun loadInitialData() {
        loadData()
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rec_data).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rec_data).isNestedScrollingEnabled = false
        adapter = KeyIndexAdapter()
        requireView().findViewById<RecyclerView>(R.id.rec_data).adapter = adapter
    }

    private fun initRefreshLayout() {
        // Each pull-down calls loadData; if a request is still pending, loadData only stops this
        // pull's spinner.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart)?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                loadData()
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.smart)?.setEnableRefresh(true)
        // Paging is off because one response fills the whole list.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart)?.setEnableLoadMore(false)
    }

    private fun initViews() {
        initRefreshLayout()
        initRecyclerView()
    }

    private fun loadData() {
        // Ends the refresh animation started by the extra pull; the pending request's callback
        // still updates the list.
        if (isLoading) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishRefresh()
            return
        }
        isLoading = true

        // onError and onSuccess both reach finishRefreshing, so isLoading is cleared however the
        // request ends; the subscription is handed to BaseFragment through addDisposable.
        DataRequester.getInstance().loadOtherData(ApiClient.getInstance().getApiService().getKeyIndicators(keyId), object : LoadCallback<List<CheckResult>> {
            override fun onError(message: String?) {
                finishRefreshing()
                ToastUtils.show(message)
            }

            override fun onSubscribe(disposable: Disposable?) {
                addDisposable(disposable)
            }

            override fun onSuccess(data: List<CheckResult>?) {
                updateAdapter(data)
            }
        })
    }

    private fun finishRefreshing() {
        isLoading = false
        // requireView throws IllegalStateException once the fragment has no view, so a callback
        // that arrives late is caught here instead of crashing.
        try {
            requireView().findViewById<SmartRefreshLayout>(R.id.smart)?.finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.smart)?.finishRefresh()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateAdapter(keyIndexBeans: List<CheckResult>?) {
        finishRefreshing()
        // The adapter's own list is cleared and refilled. A null or empty response therefore
        // empties the list: three rows shown and an empty reply leaves zero rows.
        val items = adapter?.getData() ?: mutableListOf()
        items.clear()
        if (keyIndexBeans != null && !keyIndexBeans.isEmpty()) {
            items.addAll(keyIndexBeans)
        }
        adapter?.setData(items)
    }

    override fun getLayoutId(): Int {
        return R.layout.fg_key_index
    }

    /**
     * The views are set up before loading, so the adapter and refresh layout exist when the
     * callback arrives.
     */
    override fun initView() {
        initViews()
        loadInitialData()
    }

    override fun initData() {
        requireView().findViewById<TextView>(R.id.tv_all)?.setOnClickListener(ThrottleClickListener(
            target = requireView().findViewById<TextView>(R.id.tv_all),
            throttleMillis = 300,
            fragment = this
        ) { v ->
            IndicatorsActivity.start(context, keyId)
        })
    }

    override fun initArgs() {
        arguments?.let {
            keyId = it.getString("id")
        }
    }

    /**
     * Runs onClick only when more than throttleMillis have passed since the last accepted click on
     * target, using the timestamp kept through lastClickTime; Checkable targets always pass. With
     * 300 ms, clicks at 1000, 1200 and 1400 ms: 1200 is dropped and keeps the stored 1000, so 1400
     * passes (400 > 300).
     */
    class ThrottleClickListener(
        private val target: View,
        private val throttleMillis: Long,
        private val fragment: KeyIndexFragment,
        private val onClick: (View) -> Unit
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - target.lastClickTime > throttleMillis || target is Checkable) {
                target.lastClickTime = currentTime
                onClick.invoke(v)
            }
        }
    }

    companion object {
        /**
         * Writes the id under the same "id" key that initArgs reads back.
         */
        fun newInstance(id: String?): KeyIndexFragment {
            val fragment = KeyIndexFragment()
            val args = Bundle()
            args.putString("id", id)
            fragment.arguments = args
            return fragment
        }
    }
}
