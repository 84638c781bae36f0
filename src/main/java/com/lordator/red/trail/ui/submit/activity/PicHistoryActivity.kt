/*
 * Shows a read-only list of upload records for one question, fetched once from the server using
 * the project id and the patient, visit, module and data ids carried in the QuestionMode extra.
 * Refresh and paging are both off, so the single result from loadData fills the whole list through
 * the base class. Each record holds images. Tapping an image opens a video player or a photo
 * viewer depending on its URL, while taps on the record row itself do nothing.
 */
package com.lordator.red.trail.ui.submit.activity

import io.reactivex.disposables.Disposable
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.LoadCallback
import com.lordator.red.trail.ui.base.activity.BaseRecActivity
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.camera.activity.VideoPlayerActivity
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.lordator.red.trail.ui.submit.adapter.PicHistoryAdapter
import app.common.AppConstants
import app.common.MediaTypeUtils
import app.network.ApiClient
import app.network.DataRequester
import questionnaire.UploadRecord
import app.task.QuestionMode

/**
 * 图片历史页。
 */
class PicHistoryActivity : BaseRecActivity<UploadRecord>(), PicHistoryAdapter.ItemClickListener {

    /**
     * Stays null when the launching intent carried no mode, and then every question id in the
     * request is sent as null.
     */
    private var questionMode: QuestionMode? = null

    override fun initListener() {
        val extra = intent.getSerializableExtra(EXTRA_QUESTION_MODE)
        if (extra != null) {
            // If a value of another type were stored under this key, the cast would throw.
            questionMode = extra as QuestionMode
        }
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager? = LinearLayoutManager(this)

    override fun createAdapter(): BaseRecAdapter<UploadRecord> {
        return PicHistoryAdapter().apply { setItemChildListener(this@PicHistoryActivity) }
    }

    /**
     * Refresh and load-more are both off, so the only fetch is the one loadData makes.
     */
    override fun isRefreshEnabled() = false

    override fun isLoadMoreEnabled() = false

    override fun loadData() {
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.getVisitImageHistory(
                AppConstants.ProjectStore.project?.id,
                questionMode?.patientId,
                questionMode?.visitId,
                questionMode?.moduleId,
                questionMode?.dataId
            ),
            object : LoadCallback<List<UploadRecord>> {
                override fun onSubscribe(e: Disposable?) {
                    addSubscription(e)
                }

                // Errors are not shown to the user; the base class only updates its state from
                // whatever the adapter already holds.
                override fun onError(apiError: String?) {
                    updateStateFromAdapter()
                }

                override fun onSuccess(data: List<UploadRecord>?) {
                    handleListData(data)
                }
            }
        )
    }

    override fun getTitleText(): String = "图片历史"

    /**
     * Row clicks are ignored; only image clicks, handled in onChildClick, open anything.
     */
    override fun onItemClick2(position: Int) {}

    override fun onChildClick(groupPosition: Int, childPosition: Int) {
        val imageInfo = findChild(groupPosition, childPosition) ?: return
        val url = imageInfo.imgUrl
        if (url.isNullOrEmpty()) {
            return
        }
        // A video URL goes to the player. Anything else opens the photo viewer on a one-element
        // list at index 0, so the user sees only this image and not the other images in the
        // record.
        if (MediaTypeUtils.isVideo(url)) {
            VideoPlayerActivity.start(this, url)
        } else {
            PhotoViewActivity.start(this, 0, arrayListOf(url))
        }
    }

    /**
     * 历史记录支持“记录组 + 图片子项”的二级点击，因此二级索引直接映射图片列表。
     */
    private fun findChild(groupPosition: Int, childPosition: Int): UploadRecord.ImageInfo? {
        val record = getItem(groupPosition) ?: return null
        val images = record.imgContents
        // An index outside the list returns null, e.g. childPosition 3 on a record with three
        // images, so such a click opens nothing.
        if (images.isNullOrEmpty() || childPosition !in images.indices) {
            return null
        }
        return images[childPosition]
    }

    companion object navigator {
        const val EXTRA_QUESTION_MODE = "question_mode"

        fun start(context: Context, questionMode: QuestionMode?) {
            val intent = Intent(context, PicHistoryActivity::class.java)
                .putExtra(EXTRA_QUESTION_MODE, questionMode)
            context.startActivity(intent)
        }
    }
}
