/*
 * Lists tasks for the current project, user and role on top of BaseRecFragment, with load-more
 * turned off so the list is one page. Each resume updates the title from the stored project and
 * calls refresh. requestData passes a non-null task list to onDataLoaded. A null response, null
 * taskData or an error falls through to updateStateView. Tapping a row opens its task details, and
 * the header icons open project selection or the message list.
 */
package com.lordator.red.trail.ui.main.fragment

import io.reactivex.disposables.Disposable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.callback2.LoadCallback
import app.callback2.throttleClick
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.fragment.BaseRecFragment
import com.lordator.red.trail.ui.main.activity.SelectProjectActivity
import com.lordator.red.trail.ui.main.adapter.TaskAdapter
import com.lordator.red.trail.ui.message.activity.MessageListActivity
import com.lordator.red.trail.ui.task.activity.TaskDetailsActivity
import app.common.AppConstants
import app.common.RoleChecker
import app.network.ApiClient
import app.network.DataRequester
import app.task.TaskItem
import app.task.TaskListResponse

/**
 * 任务列表
 */
class TaskFragment : BaseRecFragment<TaskItem>() {

    override fun getLayoutId() = R.layout.fg_home_task

    override fun getLayoutManager() = LinearLayoutManager(context)

    override fun createAdapter() = TaskAdapter()

    /**
     * If getItem returns null for the position, nothing is opened.
     */
    override fun onItemClick(position: Int) {
        getItem(position)?.run {
            TaskDetailsActivity.start(context, taskType, title)
        }
    }

    override fun isLoadMoreEnabled() = false

    /**
     * The base class's click handling runs first, then the two header buttons attached in
     * initData.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            com.lordator.anesthesia.R.id.iv_select_project -> SelectProjectActivity.start(context, 3)

            com.lordator.anesthesia.R.id.iv_right -> MessageListActivity.start(requireContext())

        }
    }

    /**
     * Resuming after project selection therefore shows the new project's title and tasks.
     */
    override fun onResume() {
        super.onResume()
        updateTitle()
        refresh()
    }

    private fun updateTitle() {
        AppConstants.ProjectStore.project?.projectName?.takeIf { it.isNotEmpty() }
            ?.let { title ->
                view?.findViewById<TextView>(R.id.tv_title)?.apply { text = title }
            }
    }

    override fun initData() {
        super.initData()
        view?.findViewById<ImageView>(R.id.iv_select_project)
            ?.throttleClick(this)
        view?.findViewById<ImageView>(R.id.iv_right)
            ?.throttleClick(this)
    }

    /**
     * The query sends the stored project id, the user id and the role code from RoleChecker.
     */
    override fun requestData() {
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.getTaskList(
                AppConstants.ProjectStore.project?.id,
                AppConstants.ProjectStore.loginInfo?.userId,
                RoleChecker.getRoleCode()
            ), object : LoadCallback<TaskListResponse> {
                override fun onSuccess(response: TaskListResponse?) {
                    // An empty list still reaches onDataLoaded; only a missing list goes to the
                    // state view.
                    val data = response?.taskData ?: run {
                        updateStateView()
                        return
                    }
                    onDataLoaded(data)
                }

                override fun onError(errorMessage: String?) {
                    updateStateView()
                }

                // The subscription is handed to addDisposable, so the base class holds the
                // request's disposable.
                override fun onSubscribe(disposable: Disposable?) {
                    addDisposable(disposable)
                }
            })
    }
}
