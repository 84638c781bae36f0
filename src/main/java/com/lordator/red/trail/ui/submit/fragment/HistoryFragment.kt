/*
 * Loads the answer history of one question and shows it as a plain vertical list through the base
 * list fragment. initArgs reads a QuestionMode from the arguments, and requestData sends the
 * current project id plus that mode's ids to listQuestionHistory. A successful result goes to
 * onDataLoaded, and an error only calls updateStateView. Pull-to-refresh and load-more are both
 * turned off.
 */
package com.lordator.red.trail.ui.submit.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable
import app.callback2.LoadCallback
import app.common.AppConstants.ProjectStore
import app.network.ApiClient
import app.network.DataRequester
import app.task.QuestionMode
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.fragment.BaseRecFragment
import com.lordator.red.trail.ui.submit.adapter.HistoryAdapter
import questionnaire.HistoryRecord

class HistoryFragment : BaseRecFragment<HistoryRecord>() {
    /**
     * Stays null when the arguments hold no "question_mode" entry, and then every id after the
     * project id is sent as null.
     */
    private var questionMode: QuestionMode? = null

    override fun createAdapter(): BaseRecAdapter<HistoryRecord>? {
        return HistoryAdapter()
    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fh_history
    }

    override fun onItemClick(position: Int) {}
    override fun getLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(context)
    }

    override fun requestData() {
        // The subscription is handed to addDisposable, so it is kept with the fragment's other
        // disposables.
        DataRequester.getInstance()
            .loadWithSimpleListener(
                ApiClient.apiService.listQuestionHistory(
                    ProjectStore.project?.id,
                    questionMode?.dataId,
                    questionMode?.patientId,
                    questionMode?.visitId,
                    questionMode?.moduleId,
                    questionMode?.fieldId,
                    questionMode?.rowId
                ),
                object : LoadCallback<List<HistoryRecord>?> {
                    override fun onError(msg: String?) {
                        updateStateView()
                    }

                    override fun onSubscribe(d: Disposable?) {
                        addDisposable(d)
                    }

                    override fun onSuccess(data: List<HistoryRecord>?) {
                        onDataLoaded(data)
                    }
                }
            )
    }

    override fun initArgs() {
        // A missing key leaves questionMode unchanged, but a stored value of another type makes
        // the cast throw.
        arguments?.getSerializable("question_mode")?.let {
            questionMode = it as QuestionMode
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
