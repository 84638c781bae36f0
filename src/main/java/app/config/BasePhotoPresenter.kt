/*
 * Activity-side base presenter for pages with photos and tables. OCR results, table cell edits and
 * doubt-photo opening are all checked against the subclass's canEdit first; when editing is off, a
 * toast is shown and nothing else happens. Photo action codes 1 to 4 go to abstract or overridable
 * handlers, and loading show and hide map onto the activity's dialog.
 */
package app.config

import app.common.AppLog
import app.common.ToastUtils
import app.common2.InputTableRow
import app.common2.UploadImage
import app.common2.ViewColumn
import app.listener.ParseListener
import app.photo.PhotoPicker
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.ocr.OcrDataResultActivity
import com.lordator.red.trail.ui.parse.weight.ChTableView
import com.lordator.red.trail.ui.task.activity.DoubtPhotoActivity

/**
 *     desc   : 处理照片关联的逻辑
 */
abstract class BasePhotoPresenter<T, K : IntentParams> : ParseListener where T : BaseActivity {
    val activity: T
    val dataManager: K

    private fun reset() {

    }

    constructor(activity: T, dataManager: K) {
        this.activity = activity
        this.dataManager = dataManager
    }

    override fun onDemoClick() {
        AppLog.logWithTag("patientTag", "demoClick")
    }

    /**
     * Unlike the edit check, the OCR string is not filtered, so null or empty text still opens the
     * result screen when the page is editable.
     */
    override fun onOcrResult(str: String?) {
        AppLog.logWithTag("ocrResultTag", "str:${str}")
        val isDataEdit = canEdit()
        if (!isDataEdit) {
            ToastUtils.show("当前页面不可编辑")
            return
        }
        OcrDataResultActivity.Launcher.start(activity, str)
    }

    override fun onTableCellClick(
        chTableView: ChTableView,
        dataColumn: ViewColumn?,
        data: InputTableRow?,
        position: Int
    ) {
        // The edit check runs before the null-column check, so a read-only page shows the toast
        // even for a null column; only an editable page with a non-null column reaches
        // onTableEdit.
        val isDataEdit = canEdit()
        if (!isDataEdit) {
            ToastUtils.show("当前页面不可编辑")
            return
        }
        if (dataColumn == null) {
            return
        }
        onTableEdit(chTableView)
    }

    override fun onPhotoAction(
        chPhotoView: PhotoPicker,
        type: Int,
        updatePic: UploadImage?,
        position: Int
    ) {
        AppLog.logWithTag("patientTag", "chPhotoView:${chPhotoView}")
        AppLog.logWithTag("patientTag", "type:${type}")
        AppLog.logWithTag("patientTag", "updatePic:${updatePic}")
        // Type 2 opens the doubt photo with the image, which may be null. Codes other than 1 to 4
        // are ignored, and type 4 with a null image is dropped.
        when (type) {
            1 -> {
                onTakePhoto(chPhotoView)
            }
            2 -> {
                openDoubtPhoto(chPhotoView, updatePic, position)
            }
            3 -> {
                onDeletePhoto(chPhotoView, position)
            }
            4 -> {
                if (updatePic == null) {
                    return
                }
                onUpdatePhoto(chPhotoView, updatePic)
            }
        }
    }

    /**
     * 是否可编辑
     * */
    abstract fun canEdit(): Boolean

    /**
     * 删除图片
     * */
    abstract fun onDeletePhoto(chPhotoView: PhotoPicker, position: Int)

    /**
     * 补充图片
     * */
    open fun openDoubtPhoto(chPhotoView: PhotoPicker, updatePic: UploadImage?, position: Int) {
        // The edit check is repeated here, so a call that comes straight from onPhotoAction type 2
        // is still blocked on a read-only page.
        val isDataEdit = canEdit()
        if (!isDataEdit) {
            ToastUtils.show("当前页面不可编辑")
            return
        }
        if (updatePic == null) {
            return
        }
        // When imgsBean is null, each value read from it below is passed as null, while
        // updatePic.patientName is still passed.
        val patientApproval = updatePic.imgsBean
        DoubtPhotoActivity.LAUNCHER.start(
            activity, updatePic.patientName, patientApproval?.patientId,
            "", "",
            patientApproval?.moduleName, patientApproval?.approveTypeStr,
            patientApproval?.remark, patientApproval?.imgUrl, patientApproval?.imgId, true
        )
    }

    /**
     * 拍摄照片
     * */
    abstract fun onTakePhoto(chPhotoView: PhotoPicker)

    /**
     *更新图片
     * */
    abstract fun onUpdatePhoto(chPhotoView: PhotoPicker, updatePic: UploadImage)

    /**
     * 交给子类进行处理
     * */
    abstract fun onTableEdit(chTableView: ChTableView)

    override fun showLoading() {
        activity.showLoadingDialog()
    }

    override fun hideLoading() {
        activity.dismissLoadingDialog()
    }
}
