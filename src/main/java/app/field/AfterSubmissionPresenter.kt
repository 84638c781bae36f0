/*
 * Handles the photo interactions of the after-submission screen for its activity, while the scan,
 * dropdown, table and OCR-photo callbacks do nothing. Every photo handler that proceeds first
 * records the touched picker in dataManager.imageAdapter, which later steps such as handleResult
 * act on. Taking, previewing, deleting and opening doubt photos are refused with a toast when
 * editStatus is 3. Picked files return through handleResult, which fills the picker and passes the
 * photos to the submit presenter.
 */
package app.field

import android.app.Activity
import android.content.Intent
import app.common.DensityUtils
import app.common.PhotoPickHelper
import app.common.RoleChecker
import app.common.ToastUtils
import app.common2.InputTableRow
import app.common2.UploadImage
import app.common2.ViewColumn
import app.config.BasePhotoPresenter
import app.photo.PhotoPicker
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.lordator.red.trail.ui.parse.weight.ChDrownTextView
import com.lordator.red.trail.ui.parse.weight.ChScan
import com.lordator.red.trail.ui.parse.weight.ChTableView
import com.lordator.red.trail.ui.submit.activity.AfterSubmissionActivity
import com.lordator.red.trail.ui.task.activity.DoubtPhotoActivity

/**
 * 提交后页面 Presenter
 *
 * 处理照片相关操作。
 */
class AfterSubmissionPresenter(
    activity: AfterSubmissionActivity,
    submitDataManager: SubmitIntentDataManager
) : BasePhotoPresenter<AfterSubmissionActivity, SubmitIntentDataManager>(activity, submitDataManager) {

    override fun onTakePhoto(chPhotoView: PhotoPicker, isOcr: Boolean, viewColumn: ViewColumn?) {
    }

    override fun onTakePhoto(chPhotoView: PhotoPicker) {
        // A null questionMode makes this comparison false, so editing is allowed when no mode was
        // passed.
        if (dataManager.questionMode?.editStatus == 3) {
            toastNoEdit()
            return
        }
        // handleResult writes to whatever imageAdapter holds, so the picker must be recorded
        // before the source dialog opens.
        dataManager.imageAdapter = chPhotoView
        activity.showPhotoSourceDialog()
    }

    override fun onPreviewPhoto(
        chPhotoView: PhotoPicker,
        isShowMosaic: Boolean,
        position: Int,
        imageList: ArrayList<String>
    ) {
        if (dataManager.questionMode?.editStatus == 3) {
            toastNoEdit()
            return
        }
        dataManager.imageAdapter = chPhotoView
        // The viewer allows setting changes only when neither RoleChecker.isCra nor
        // RoleChecker.isPm is true.
        val isCanChangeSetting = !RoleChecker.isCra && !RoleChecker.isPm
        PhotoViewActivity.startForResult(
            activity, isCanChangeSetting, position, imageList, 11
        )
    }

    override fun onScanClick(scanView: ChScan) {
    }

    override fun onDeletePhoto(chPhotoView: PhotoPicker, position: Int) {
        if (dataManager.questionMode?.editStatus == 3) {
            toastNoEdit()
            return
        }
        dataManager.imageAdapter = chPhotoView
        // The photo is looked up through the adapter just stored; a null result ends the call
        // without deleting anything.
        val photo = dataManager.imageAdapter?.getPhoto(position) ?: return
        // Photos with itemType 2 go through the activity's delete dialog; every other type is
        // removed from the picker at once.
        when (photo.itemType) {
            2 -> activity.showDeleteDialog(position, photo)
            else -> chPhotoView.deletePhoto(position)
        }
    }

    override fun onDrownTextClick(
        chDrownTextView: ChDrownTextView,
        drownList: List<String>,
        normalStr: String?,
        hintStr: String?
    ) {
    }

    override fun onTableDataChanged(chTableView: ChTableView, data: InputTableRow?) {
    }

    override fun onTableEdit(chTableView: ChTableView) {
    }

    // 状态为 3 时页面不可编辑
    override fun canEdit(): Boolean {
        return dataManager.questionMode?.editStatus != 3
    }

    override fun onUpdatePhoto(chPhotoView: PhotoPicker, updatePic: UploadImage) {
        // Unlike the other photo handlers, this one skips the editStatus check and only requires a
        // network connection.
        if (!DensityUtils.isNetworkConnected()) {
            ToastUtils.show("\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5")
            return
        }
        dataManager.imageAdapter = chPhotoView
        // Status and progress are both zeroed before activity.refreshPic receives the image.
        updatePic.status = 0
        updatePic.progress = 0
        activity.refreshPic(updatePic)
    }

    override fun openDoubtPhoto(
        chPhotoView: PhotoPicker,
        updatePic: UploadImage?,
        position: Int
    ) {
        // A missing image is ignored silently, before the edit check.
        if (updatePic == null) return
        if (dataManager.questionMode?.editStatus == 3) {
            toastNoEdit()
            return
        }
        dataManager.imageAdapter = chPhotoView
        // Patient name, number and visit come from the question mode, while patient id, module,
        // approval type, remark and image fields come from imgsBean; a null source passes null
        // values.
        val topic = dataManager.questionMode
        val approval = updatePic.imgsBean
        DoubtPhotoActivity.LAUNCHER.startForResult(
            activity,
            topic?.patientName,
            approval?.patientId,
            topic?.patientNumber,
            topic?.visitName,
            approval?.moduleName,
            approval?.approveTypeStr,
            approval?.remark,
            approval?.imgUrl,
            approval?.imgId,
            true,
            position
        )
    }

    /**
     * 处理图片选择结果
     */
    fun handleResult(resultCode: Int, data: Intent?, submitPresenter: SubmitPresenter?) {
        // A cancelled pick or a missing intent leaves the picker unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }

        PhotoPickHelper.handlePickResult(data) { paths, isOriginal ->
            if (paths.isNullOrEmpty()) {
                // A null or empty path list returns before anything is replaced, so the existing
                // photos stay.
                return@handlePickResult
            }

            // Each path becomes a new UploadImage carrying the original-quality choice; two paths
            // with isOriginal true give two images both marked original.
            val photoList = paths.map { path ->
                UploadImage().apply {
                    setCheckOriginal(isOriginal)
                    setUrl(path)
                }
            }

            // When no picker was recorded, only submitPresenter receives the list.
            dataManager.imageAdapter?.replacePhotos(photoList)
            submitPresenter?.pushPendingPhotos(photoList)
        }
    }

    private fun toastNoEdit() {
        ToastUtils.show("\u5f53\u524d\u9875\u9762\u4e0d\u53ef\u7f16\u8f91")
    }
}
