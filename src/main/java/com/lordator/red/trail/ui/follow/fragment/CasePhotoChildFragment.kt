/*
 * Lists the image groups of one module for a patient. requestData calls getModuleImages with the
 * patientId and moduleId from the arguments and passes resultData to onDataLoaded. The adapter
 * reports clicks on single images back through onChildClick, which opens a video player or a photo
 * viewer depending on the URL. CasePhotoFragment calls refresh2 whenever this page becomes the
 * selected one.
 */
package com.lordator.red.trail.ui.follow.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback2.LoadCallback
import app.model2.ImageGroup
import app.network.ApiClient
import app.network.DataRequester
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.fragment.BaseRecFragment
import com.lordator.red.trail.ui.camera.activity.VideoPlayerActivity
import com.lordator.red.trail.ui.follow.adapter.CasePhotoAdapter
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import medical.visit.model.ApiResult
import app.common.MediaTypeUtils

/**
 * @description : 影像子页面
 * @classname : CasePhotoChildFragment
 */
class CasePhotoChildFragment : BaseRecFragment<ImageGroup>() , CasePhotoAdapter.ChildItemListener {

    private var patientId: String? = null
    private var moduleId: String? = null

    override fun getLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(context)
    }

    override fun createAdapter(): BaseRecAdapter<ImageGroup>? {
        // The fragment registers itself as the child listener, so clicks on images inside a group
        // reach onChildClick.
        return CasePhotoAdapter().apply { attachChildItemListener(this@CasePhotoChildFragment) }
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    /**
     * Group rows react to nothing; only child image clicks are handled.
     */
    override fun onItemClick(position: Int) {
    }

    override fun requestData() {
        DataRequester.getInstance().loadOtherData(ApiClient.apiService.getModuleImages(patientId, moduleId),
            object : LoadCallback<ApiResult<MutableList<ImageGroup>>?>{
            override fun onSubscribe(d: io.reactivex.disposables.Disposable?) {
                addDisposable(d)
            }

            override fun onSuccess(t: ApiResult<MutableList<ImageGroup>>?) {
                onDataLoaded(t?.resultData)
            }

            override fun onError(message: String?) {
                // On failure only the state view is updated.
                updateStateView()
            }

        })
    }
    /**
     * CasePhotoFragment calls this to reload the page when its tab is selected.
     */
    fun refresh2(){
        refresh()
    }

    override fun onChildClick(groupPosition: Int, childPosition: Int) {
        getItem(groupPosition)?.let { it ->
            it.imageDatas?.run imageDatas@{
                // Out-of-range positions are ignored. Example: a group with 3 images and
                // childPosition 3 returns without doing anything.
                if (isNullOrEmpty() || childPosition >= this.size || childPosition < 0) return
                val imgUrl = get(childPosition).imgUrl
                if (imgUrl.isNullOrEmpty()) return
                // MediaTypeUtils.isVideo on the URL picks the viewer; a photo opens in
                // PhotoViewActivity as a one-item list starting at index 0.
                if (MediaTypeUtils.isVideo(imgUrl)) {
                    VideoPlayerActivity.start(context, imgUrl)
                } else {
                    PhotoViewActivity.start(context, 0, arrayListOf(imgUrl))
                }
            }
        }
    }

    override fun initArgs() {
        arguments?.let {
            patientId = it.getString("patientId")
            moduleId = it.getString("moduleId")
        }
    }

    companion object{
        /**
         * CasePhotoFragment passes its record id here as patientId.
         */
        fun newInstance(patientId: String?, moduleId: String?): CasePhotoChildFragment {
            val fragment = CasePhotoChildFragment()
            val bundle = Bundle().apply {
                putString("patientId", patientId)
                putString("moduleId", moduleId)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
