/*
 * Fragment-side base presenter for parse pages. It sends photo actions, by type code, to abstract
 * handlers that subclasses supply, starts the OCR result screen for a result, and maps loading
 * show and hide onto the fragment.
 */
package app.config

import app.common.AppLog
import app.common2.UploadImage
import app.listener.ParseListener
import app.photo.PhotoPicker
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.ocr.OcrDataResultActivity
import com.lordator.red.trail.ui.parse.weight.ChTableView

/**
 *     desc   : fragment特有处理
 */
abstract class BaseFragmentPresenter<T, K : QuestionArguments> : ParseListener where T : BaseFragment {
    val fragment: T
    val dataManager: K

    constructor(fragment: T, dataManager: K) {
        this.fragment = fragment
        this.dataManager = dataManager
    }


    override fun onDemoClick() {
        AppLog.logWithTag("patientTag", "demoClick")
    }

    /**
     * An empty or null OCR string opens nothing. Otherwise the screen is started from the fragment
     * with request code 2012, which the fragment's result handling has to match.
     */
    override fun onOcrResult(str: String?) {
        if (str.isNullOrEmpty()) {
            return
        }
        OcrDataResultActivity.Launcher.startForResult(fragment, 2012, str)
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
        // Type codes: 1 takes a photo, 3 deletes the photo at position, and 4 updates it. Any
        // other code, including 2, is ignored, as is type 4 with a null image.
        when (type) {
            1 -> {
                onTakePhoto(chPhotoView)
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
     * 拍摄照片
     * */
    abstract fun onTakePhoto(chPhotoView: PhotoPicker)

    /**
     * 删除图片
     * */
    abstract fun onDeletePhoto(chPhotoView: PhotoPicker, position: Int)

    /**
     *更新图片
     * */
    abstract fun onUpdatePhoto(chPhotoView: PhotoPicker, updatePic: UploadImage)

    /**
     * 交给子类进行处理
     * */
    abstract fun onTableClick(chTableView: ChTableView)

    override fun showLoading() {
        fragment.showLoading()
    }

    override fun hideLoading() {
        fragment.dismissLoading()
    }
}
