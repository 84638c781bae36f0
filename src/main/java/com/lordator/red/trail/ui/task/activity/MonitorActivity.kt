/*
 * Shows a paged list of visit records from listTasks for the visit status passed in the start
 * intent, filtered by a keyword typed into the search box. The status is read once from the intent
 * extra in initListener. The keyword is set by the Enter key, or reset to empty by
 * MonitorClearClickListener, which writes the internal keyword field and calls refreshView.
 * loadData sends both values with the current pageIndex and the logged-in user and project ids,
 * and results and failures return through handleListData and updateStateFromAdapter. Tapping a row
 * opens the visit editor for that record.
 */
package com.lordator.red.trail.ui.task.activity

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import app.callback2.LoadCallback
import app.common.AppConstants
import app.network.ApiClient
import app.network.DataRequester
import app.task.VisitRecord
import app.visit2.VisitNavigator
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseRecActivity
import com.lordator.red.trail.ui.task.adapter.MonitorCenterAdapter

class MonitorActivity : BaseRecActivity<VisitRecord>() {
    /**
     * Stays -1 until initListener reads the extra, and stays -1 when the intent carries no
     * visit_status; it is sent to listTasks as a string.
     */
    private var visitStatus = -1
    /**
     * Internal so that MonitorClearClickListener can reset it; it starts empty and is passed to
     * listTasks as it is.
     */
    internal var keyword: String = ""

    companion object {
        const val SPAN_COUNT = 4

        fun start(context: Context?, visitStatus: Int) {
            context?.startActivity(
                Intent(context, MonitorActivity::class.java).putExtra("visit_status", visitStatus)
            )
        }

        /**
         * Same as start but adds FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from
         * a non-Activity context; a null context does nothing.
         */
        fun startWithNewTask(context: Context?, visitStatus: Int) {
            context ?: return
            val intent = Intent(context, MonitorActivity::class.java).putExtra(
                "visit_status", visitStatus
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_monitor
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationIcon(R.drawable.ac_default_back)
            title = ""
            setSupportActionBar(this)
            setNavigationOnClickListener {
                this@MonitorActivity.onNavigationClick()
            }
        }
    }

    override fun initView2() {
        initToolbar()
        super.initView2()
    }

    override fun initData() {
        super.initData()
        // Only the key code is checked, and the listener returns false on every path, so the event
        // is never consumed. Blank input leaves the previous keyword in place, so only the clear
        // icon resets the search.
        findViewById<EditText>(R.id.et_express).setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                val text = findViewById<EditText>(R.id.et_express).text.toString().trim()
                if (text.isEmpty()) {
                    return@setOnKeyListener false
                } else {
                    keyword = text
                    hideKeyboard()
                    refreshView()
                }
            }
            false
        }
        // The icon is looked up as nullable, so a layout without it gets no clear handler; a click
        // within 300 ms of the last accepted one is dropped.
        val imageView = findViewById<ImageView?>(R.id.ig_clear)
        imageView?.setOnClickListener(
            MonitorClearClickListener(
                imageView, 300L,
                this
            )
        )
    }

    override fun initListener() {
        // loadData needs this value, so it must be read before the first load; otherwise the
        // request carries -1.
        this.visitStatus = this.intent.getIntExtra("visit_status", -1)
    }

    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(this)
    }

    override fun createAdapter(): MonitorCenterAdapter {
        return MonitorCenterAdapter()
    }

    override fun onItemClick2(position: Int) {
        // A position with no item does nothing; patientId fills two argument positions, and the
        // fixed 0 is passed as shown.
        getItem(position)?.let {
            VisitNavigator.startVisitWithEditStatus(
                this,
                it.patientId,
                it.hosId,
                it.dataId,
                it.visitName,
                it.mongoId,
                it.visitId,
                0,
                it.patientId,
                it.patientNumber
            )
        }
    }

    override fun loadData() {
        // Each request is registered through addSubscription in onSubscribe; on failure the
        // message is discarded and state is only refreshed from the adapter's current contents.
        DataRequester.getInstance()
            .loadWithSimpleListener(
                ApiClient.getInstance()
                    .getApiService().listTasks(
                        AppConstants.ProjectStore.loginInfo?.userId,
                        keyword, visitStatus.toString(), 10,
                        pageIndex,
                        AppConstants.ProjectStore.project?.id,
                    ), object : LoadCallback<List<VisitRecord>> {

                    override fun onSubscribe(subscription: io.reactivex.disposables.Disposable?) {
                        addSubscription(subscription)
                    }

                    override fun onSuccess(data: List<VisitRecord>?) {
                        handleListData(data)
                    }

                    override fun onError(message: String?) {
                        updateStateFromAdapter()
                    }
                })
    }
}
