/*
 * Shows the operation log for one data id as a single, non-paged list, using the list scaffolding
 * of BaseRecActivity. start puts the id into the launching intent and initListener reads it back
 * into dataId. loadData then requests the log for the logged-in user and that id, so it depends on
 * initListener having run first. A successful result goes to handleListData; an error only calls
 * updateStateFromAdapter. Rows are drawn by OperateAdapter, and tapping a row does nothing.
 */
package com.lordator.red.trail.ui.operate.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.LoadCallback
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseRecActivity
import com.lordator.red.trail.ui.operate.adapter.OperateAdapter
import app.common.AppConstants
import app.common.DensityUtils
import io.reactivex.disposables.Disposable
import app.operation.OperateItem
import app.operation.OperateListResult
import app.network.ApiClient
import app.network.DataRequester

class OperateHistoryActivity : BaseRecActivity<OperateItem>() {

    companion object {
        /**
         * The same key is used by start to write the id and by initListener to read it.
         */
        const val EXTRA_DATA_ID = "data_id"

        /**
         * @param context 上下文
         */
        fun start(context: Context, dataId: String?) {
            context.startActivity(Intent(context, OperateHistoryActivity::class.java).apply {
                putExtra(EXTRA_DATA_ID, dataId)
            })
        }
    }

    /**
     * Stays null until initListener runs, and is passed to the request unchanged, so a launch
     * without the extra sends a null id.
     */
    private var dataId:String? = null

    override fun initView2() {
        super.initView2()
        findViewById<RecyclerView>(R.id.rv_data).apply {
            DensityUtils.apply {
                // Adds 5 dp of space above and below the list and none at the sides, converted to
                // pixels for the current screen density.
                setPadding(0, dpToPx(5f), 0, dpToPx(5f))
            }
        }
    }

    override fun createLayoutManager(): LinearLayoutManager = LinearLayoutManager(this)

    override fun initListener() {
        dataId = intent.getStringExtra(EXTRA_DATA_ID)
    }

    override fun getTitleText(): String {
        return getString(R.string.operate_history)
    }

    override fun createAdapter(): OperateAdapter = OperateAdapter()

    override fun loadData() {
        DataRequester.getInstance().loadWithSimpleListener(
            ApiClient.apiService.getOperationLog(
                AppConstants.ProjectStore.loginInfo?.userId,
                dataId
            ),
            object : LoadCallback<OperateListResult?> {
                override fun onSubscribe(disposable: Disposable?) {
                    // Hands the request's disposable to addSubscription so the activity can track
                    // it with its other subscriptions.
                    addSubscription(disposable)
                }

                override fun onError(message: String?) {
                    updateStateFromAdapter()
                }

                override fun onSuccess(data: OperateListResult?) {
                    // A null result or a null list is passed on to handleListData as null.
                    handleListData(data?.list)
                }
            }
        )
    }

    override fun onItemClick2(position: Int) {

    }

    /**
     * The request carries no page parameters, so the whole log comes in one response and load-more
     * stays off.
     */
    override fun isLoadMoreEnabled(): Boolean = false
}
