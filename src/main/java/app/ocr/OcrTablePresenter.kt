/*
 * Presents a form screen that captures photos, uploads them and sends the uploaded image URL to
 * one of four OCR endpoints, then writes the results back into the activity's form views.
 * Photo-widget callbacks such as onTakePhoto store the active PhotoPicker, map name, column value
 * and remark in dataManager. dispatchOcr later reads dataManager.pendingValue to pick the
 * endpoint, so those fields must be set before an OCR result arrives. pushPhoto either adds the
 * file to the picker and uploads it with per-image status and a rotating upload route, or uploads
 * it on the ALI route and passes the returned path to dispatchOcr. Each request registers its
 * Disposable with the activity, and results reach the screen through fillOcrMap, fillOcrList or
 * setOcrValue on matched views.
 */
package app.ocr

import com.google.gson.reflect.TypeToken
import android.content.Intent
import app.callback2.FilePathListener
import app.callback2.FileTransferListener
import app.common.AppLog
import app.common.DensityUtils
import app.common.PhotoPickHelper
import app.common.PushFileRouteType
import app.common.ToastUtils
import app.common2.UploadImage
import app.config.JsonHelper
import app.form.FormValidator
import app.forms.FormViewHelper
import app.forms.ViewVisibilityManager
import app.photo.PhotoPicker
import com.lordator.red.trail.ui.camera.activity.CameraOcrActivity
import com.lordator.red.trail.ui.parse.activity.AutoTextActivity
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.lordator.red.trail.ui.parse.activity.TableActivity
import com.lordator.red.trail.ui.parse.weight.ChDrownTextView
import com.lordator.red.trail.ui.parse.weight.ChScan
import com.lordator.red.trail.ui.parse.weight.ChTableView
import ocr.model.OcrDataBean

/**
 * Binds TableActivity and TableDataManager through BasePhotoPresenter; activity is always reached
 * with a safe call, so UI steps are skipped whenever it is null.
 */
class OcrTablePresenter(activity: TableActivity, dataManager: TableDataManager) :
    app.config.BasePhotoPresenter<TableActivity, TableDataManager>(activity, dataManager) {

    /**
     * Sends the recognized text and the uploaded image path to the scale endpoint, and parses the
     * JSON reply into string pairs for fillOcrMap. A null or empty moduleId or ocrText is sent as
     * an empty string, while supplier and remark go as stored. No loading dialog is shown for this
     * request.
     */
    private fun runScaleOcr(resultStr: String, imagePath: String) {
        app.network.DataRequester.getInstance().loadWithSimpleListener(
            app.network.ApiClient.getApiService().getOcrScaleResult(
                if (dataManager.ocrText.isNullOrEmpty()) "" else dataManager.ocrText,
                app.common.AppConstants.getProject()?.id,
                if (dataManager.moduleId.isNullOrEmpty()) "" else dataManager.moduleId,
                "",
                dataManager.ocrSupplier,
                app.common.AppConstants.getLoginInfo()?.userId,
                imagePath,
                resultStr,
                dataManager.remark
            ),
            object : app.callback2.LoadCallback<String> {
                override fun onSuccess(data: String?) {
                    AppLog.logWithTag("ocrResultTag", "data:" + data)
                    // An empty body skips fillOcrMap entirely, while a body that fails to parse is
                    // logged and fillOcrMap receives null; for example data "[1]" is not a JSON
                    // object, so mapData stays null.
                    if (!data.isNullOrEmpty()) {
                        var mapData: HashMap<String, String>? = null
                        try {
                            mapData = JsonHelper.getInstance().getGson()
                                .fromJson(data, object : TypeToken<HashMap<String, String>>() {}.type)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        activity?.fillOcrMap(mapData)
                    }
                }

                override fun onError(message: String?) {
                    AppLog.logWithTag("ocrResultTag", "message:$message")
                    ToastUtils.show(message)
                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable?) {
                    // Hands the Disposable to the activity so this request is tracked with its
                    // other subscriptions.
                    activity?.addSubscription(d)
                }
            })
    }

    /**
     * 表格识别
     *
     * @param imagePath
     */
    private fun runTableOcr(imagePath: String) {
        // The loading dialog opened here is closed by both onSuccess and onError; this endpoint
        // gets only the image path and not the client-side result string.
        activity?.showLoadingDialog()
        AppLog.logWithTag("ocrTableTag", "imagePath:$imagePath")
        app.network.DataRequester.getInstance().loadWithSimpleListener(
            app.network.ApiClient.getApiService().getOcrTableResult(
                app.common.AppConstants.getProject()?.id,
                if (dataManager.moduleId.isNullOrEmpty()) "" else dataManager.moduleId,
                "",
                app.common.AppConstants.getLoginInfo()?.userId,
                if (dataManager.ocrText.isNullOrEmpty()) "" else dataManager.ocrText,
                dataManager.ocrSupplier,
                imagePath,
                dataManager.remark
            ), object : app.callback2.LoadCallback<List<app.common2.FieldValueItem>> {
                override fun onSuccess(data: List<app.common2.FieldValueItem>?) {

                    AppLog.logWithTag("ocrTableTag", "data:$data")
                    activity?.dismissLoadingDialog()
                    if (data == null) {
                        return
                    }
                    // isReady acts as a one-shot flag: it is cleared here, and the first ready
                    // view found in contentLayout gets onPositionSelected(99) only when that view
                    // is not editable.
                    if (dataManager.isReady) {
                        dataManager.isReady = false
                        val readyView = FormValidator.findReadyView(activity?.contentLayout)
                        if (readyView != null && !readyView.isEditable()) {
                            readyView.onPositionSelected(99)
                        }
                    }
                    // Each returned field is applied to every view in contentLayout whose field id
                    // matches, so one item can fill several views, and items with no matching view
                    // are skipped.
                    for (ocrDataBean in data) {
                        val valueByFieldId = ViewVisibilityManager.collectViewsByFieldId(
                            ocrDataBean.fieldId,
                            activity?.contentLayout
                        )
                        AppLog.logWithTag("radioButtonTag", "valueByFieldId:$valueByFieldId")
                        if (valueByFieldId != null) {
                            for (baseView in valueByFieldId) {
                                val viewColumnData = baseView.viewColumnData
                                val columnValue = app.common2.ColumnValue()
                                columnValue.inputKey = ""
                                columnValue.currentUnit = ocrDataBean.fieldUnit
                                columnValue.fieldID = ocrDataBean.fieldId
                                // Views without column data get input type 0, and the field name
                                // comes from the view's title rather than from the OCR item.
                                columnValue.fieldInputType = if (viewColumnData != null) viewColumnData.inputType else 0
                                columnValue.fieldName = baseView.getTitle()
                                // Group-type inputs expect fieldValue to be a JSON array of table
                                // rows; for example a fieldValue holding two row objects becomes a
                                // two-row inputTableValue with an empty inputValue. An empty
                                // fieldValue leaves inputTableValue as the ColumnValue constructor
                                // set it.
                                if (viewColumnData != null && FormViewHelper.isType9Group(viewColumnData.inputType)) {
                                    columnValue.inputValue = ""
                                    if (!ocrDataBean.fieldValue.isNullOrEmpty()) {
                                        var mutableList: MutableList<app.common2.InputTableRow>
                                        try {
                                            mutableList = JsonHelper.getInstance().getGson().fromJson(
                                                ocrDataBean.fieldValue,
                                                object : TypeToken<MutableList<app.common2.InputTableRow>>() {
                                                }.type)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            // This return exits onSuccess itself, so after a table
                                            // value that fails to parse, no later views or fields
                                            // from this response are filled.
                                            return
                                        }
                                        columnValue.inputTableValue = mutableList
                                    }
                                } else {
                                    // Plain fields take the text value directly, together with an
                                    // empty row list.
                                    columnValue.inputValue = ocrDataBean.fieldValue
                                    columnValue.inputTableValue = ArrayList()
                                }
                                AppLog.logWithTag("tableBugTag", "InputTableValue:" + columnValue.inputTableValue)
                                baseView.setOcrValue(columnValue)
                            }
                        }
                    }
                }

                override fun onError(message: String?) {
                    // On failure only the dialog is closed and no toast is shown, unlike the other
                    // endpoints.
                    AppLog.logWithTag("ocrTableTag", "message:$message")
                    activity?.dismissLoadingDialog()
                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable?) {
                    activity?.addSubscription(d)
                }
            })
    }

    /**
     * 表格识别
     *
     * @param resultStr
     */
    private fun runAllOcr(resultStr: String, imagePath: String) {
        // Saves the client-side result string with the image path and a fixed "1" argument. The
        // server's list of OcrDataBean items is passed to fillOcrList as a mutable copy, or as
        // null when the body is null.
        AppLog.logWithTag(
            "ocrTableResultTag",
            "ocrSupplier:${dataManager.ocrSupplier},oriMapName:${dataManager.searchText}"
        )
        AppLog.logWithTag("ocrTableResultTag", "imagePath:$imagePath,resultStr:$resultStr")
        app.network.DataRequester.getInstance().loadWithSimpleListener(
            app.network.ApiClient.getApiService().saveOcrResult(
                app.common.AppConstants.getProject()?.id,
                if (dataManager.moduleId.isNullOrEmpty()) "" else dataManager.moduleId,
                "",
                app.common.AppConstants.getLoginInfo()?.userId,
                if (dataManager.ocrText.isNullOrEmpty()) "" else dataManager.ocrText,
                dataManager.ocrSupplier,
                resultStr,
                imagePath,
                "1",
                dataManager.remark
            ),
            object : app.callback2.LoadCallback<List<OcrDataBean>> {
                override fun onSuccess(data: List<OcrDataBean>?) {
                    AppLog.logWithTag("ocrTableResultTag", "data:$data")
                    activity?.fillOcrList(data?.toMutableList())
                }

                override fun onError(message: String?) {
                    ToastUtils.show(message)
                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable?) {
                    activity?.addSubscription(d)
                }
            })
    }

    /**
     * 主键识别
     *
     * @param resultStr
     */
    private fun runOcr(resultStr:String?, imagePath: String) {
        // Main-key recognition sends resultStr (null becomes an empty string) together with
        // searchText, the map name recorded in onTakePhoto. The reply is parsed as a string map
        // the same way as in runScaleOcr.
        AppLog.logWithTag(
            "ocrResultTag",
            "ocrSupplier:${dataManager.ocrSupplier},oriMapName:${dataManager.searchText}"
        )
        app.network.DataRequester.getInstance().loadWithSimpleListener(
            app.network.ApiClient.getApiService().getOcrMainKey(
                if (dataManager.moduleId.isNullOrEmpty()) "" else dataManager.moduleId,
                app.common.AppConstants.getProject()?.id,
                "",
                if (resultStr.isNullOrEmpty()) "" else resultStr,
                app.common.AppConstants.getLoginInfo()?.userId,
                if (dataManager.ocrText.isNullOrEmpty()) "" else dataManager.ocrText,
                imagePath,
                dataManager.ocrSupplier,
                dataManager.searchText,
                dataManager.remark
            ),
            object : app.callback2.LoadCallback<String> {
                override fun onSuccess(data: String?) {
                    AppLog.logWithTag("ocrResultTag", "data:$data")
                    if (!data.isNullOrEmpty()) {
                        var mapData: Map<String, String>? = null
                        try {
                            mapData =
                                JsonHelper.getInstance().getGson().fromJson(data, object : TypeToken<Map<String?, String?>>() {}.type)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Logs true when parsing failed or produced an empty map.
                        AppLog.logWithTag("ocrResultTag", "mapData:" + (mapData == null || mapData.isEmpty()))
                        activity?.fillOcrMap(mapData)
                    }
                }

                override fun onError(message: String?) {
                    AppLog.logWithTag("ocrResultTag", "message:$message")
                    ToastUtils.show(message)
                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable?) {
                    activity?.addSubscription(d)
                }
            })
    }

    /**
     * 处理ocr
     *
     * @param resultStr
     */
    fun dispatchOcr(resultStr: String,originStr:String?, imagePath: String) {
        // pendingValue was copied from the view column's columnValue in onTakePhoto and selects
        // the endpoint. "allocr", "tableocr" and "scaleocr" map to their own requests, and "ocr"
        // sends originStr instead of resultStr. Any other value, including "", falls back to
        // runOcr with resultStr; for example, pendingValue "" with resultStr "abc" calls
        // runOcr("abc", imagePath).
        val columnActivityName = dataManager.pendingValue
        AppLog.logWithTag("ocrResultTag", "columnActivityName:$columnActivityName")
        when (columnActivityName) {
            "allocr" ->  //表格识别和配置化表单ocr识别
                runAllOcr(resultStr, imagePath)
            "tableocr" -> runTableOcr(imagePath)
            "scaleocr" -> runScaleOcr(resultStr, imagePath)
            "ocr" -> runOcr(originStr, imagePath)
            else -> runOcr(resultStr, imagePath)
        }
    }

    override fun onPreviewPhoto(chPhotoView: PhotoPicker, isShowMosaic: Boolean, position: Int, imageList: java.util.ArrayList<String>) {
        PhotoViewActivity.start(activity, position, imageList)
    }

    override fun onTakePhoto(chPhotoView: PhotoPicker, isOcr: Boolean, viewColumn: app.common2.ViewColumn?) {
        // These four fields are stored before the camera or picker opens, because dispatchOcr,
        // handleImagePickResult and the upload callbacks read them once results come back. A null
        // viewColumn leaves pendingValue as "" and remark as null.
        dataManager.tableBean = chPhotoView
        dataManager.searchText = chPhotoView.getMapName()
        dataManager.pendingValue = viewColumn?.columnValue?:""
        dataManager.remark = viewColumn?.remark
        if (isOcr) {
            // The boolean passed to the camera is true only when the column value is exactly
            // "ocr".
            CameraOcrActivity.start(
                activity,
                dataManager.pendingValue == "ocr",
                dataManager.title,
                4112
            )
        } else {
            activity?.showPickerDialog()
        }
    }

    override fun onScanClick(scanView: ChScan) {
        dataManager.scanView = scanView
        PhotoPickHelper.startScan(activity, requestCode = 8233)
    }

    override fun onDrownTextClick(chDrownTextView: ChDrownTextView, drownList: List<String>, normalStr: String?, hintStr: String?) {
        dataManager.drownView = chDrownTextView
        AutoTextActivity.start(activity, drownList, normalStr, hintStr)
    }

    override fun onTakePhoto(chPhotoView: PhotoPicker) {
        dataManager.tableBean = chPhotoView
        activity?.showPickerDialog()
    }

    override fun onDeletePhoto(chPhotoView: PhotoPicker, position: Int) {
        chPhotoView.deletePhoto(position)
    }

    override fun onUpdatePhoto(chPhotoView: PhotoPicker, updatePic: UploadImage) {
        // Re-upload is refused without a network connection; otherwise the image is reset to
        // status 0 and progress 0 before it is handed to the activity.
        if (!DensityUtils.isNetworkConnected) {
            ToastUtils.show("请检查网络连接")
            return
        }
        dataManager.tableBean = chPhotoView
        updatePic.status = 0
        updatePic.progress = 0
        activity?.updatePicture(updatePic)
    }

    /**
     * 处理图片选择结果
     */
    fun handleImagePickResult(resultCode: Int, data: Intent?,parseDataManager: TablePresenter?) {
        // -1 is Activity.RESULT_OK. Cancelled picks and null intents are ignored, and so is an
        // empty selection inside the callback.
        if (resultCode == -1 && data != null) {
            PhotoPickHelper.obtainPickResult(data) { pickedPaths, isOriginal ->
                if (pickedPaths == null || pickedPaths.isEmpty()) {
                    return@obtainPickResult
                }
                val pickedImages: MutableList<UploadImage> = ArrayList()
                for (pickedPath in pickedPaths) {
                    val uploadImage = UploadImage()
                    uploadImage.url = pickedPath
                    uploadImage.isCheckOriginal = isOriginal
                    pickedImages.add(uploadImage)
                    AppLog.logWithTag("updateTag", "url:$pickedPath")
                }
                // The picked images replace the photos of the picker stored in tableBean, and then
                // the other presenter uploads them; if tableBean was never set, the replacement is
                // skipped but the upload call still runs.
                dataManager.tableBean?.replacePhotos(pickedImages)
                parseDataManager?.uploadPendingPhotos()
            }
        }
    }

    fun pushPhoto(isPush: Boolean, data: String?,originStr:String?,filePath: String?) {
        // A null or empty file path does nothing. With isPush the file joins the stored picker and
        // goes through uploadPhoto. Otherwise it is uploaded on the ALI route, and once a remote
        // path exists OCR runs with data as resultStr; this step is skipped when data is empty.
        // The loading dialog is closed on both outcomes.
        if (filePath.isNullOrEmpty()) {
            return
        }
        if (isPush) {
            val uploadImage = UploadImage()
            uploadImage.url = filePath
            dataManager.tableBean?.addPhoto(uploadImage)
            uploadPhoto(uploadImage)
        } else {
            activity?.showLoadingDialog()
            uploadToAli(filePath, object : FilePathListener {
                override fun onPathReady(path: String) {
                    activity?.dismissLoadingDialog()
                    if (!data.isNullOrEmpty()) {
                        dispatchOcr(data,originStr, path)
                    }
                }

                override fun onError(error: String?) {
                    activity?.dismissLoadingDialog()
                }
            })
        }
    }

    /**
     * 上传图片
     *
     * @param updatePic
     */
    fun uploadPhoto(updatePic: UploadImage) {
        // Progress and outcome are written onto the same UploadImage object. The picker therefore
        // sees status 0 while uploading, then status 1 with the remote path on success or status 2
        // on failure, with progress 100 in both end states.
        updatePic.status = 0
        updatePic.progress = 0
        dataManager.tableBean?.removePhoto(updatePic)
        app.common.FilePushManager.pushFromActivity(activity, updatePic.url, object : FileTransferListener {
            override fun onPathReady(path: String) {
                // Both url and value take the remote path, so after success the image no longer
                // holds the local file path.
                updatePic.url = path
                updatePic.value = path
                updatePic.status = 1
                updatePic.progress = 100
                AppLog.logWithTag("updateTag", "path:$path")
                dataManager.tableBean?.removePhoto(updatePic)
            }

            override fun onError(error: String?) {
                updatePic.status = 2
                updatePic.progress = 100
                // The route is rotated for the next upload of this image, because uploadPhoto
                // passes pushFromTypeEnum back to pushFromActivity. NET becomes TEN, ALI becomes
                // NET, and TEN or any other route becomes ALI, so repeated failures starting from
                // ALI cycle through ALI, NET, TEN and back to ALI.
                val from = updatePic.pushFromTypeEnum
                val pushType: PushFileRouteType =
                    when (from) {
                        PushFileRouteType.PUSH_FILE_TO_NET -> {
                            PushFileRouteType.PUSH_FILE_TO_TEN
                        }

                        PushFileRouteType.PUSH_FILE_TO_ALI -> {
                            PushFileRouteType.PUSH_FILE_TO_NET
                        }

                        else -> {
                            PushFileRouteType.PUSH_FILE_TO_ALI
                        }
                    }
                updatePic.pushFromTypeEnum = pushType
                dataManager.tableBean?.removePhoto(updatePic)
            }

            override fun onProgress(progress: Int) {
                updatePic.progress = progress
                dataManager.tableBean?.removePhoto(updatePic)
            }
        }, updatePic.isCheckOriginal, updatePic.pushFromTypeEnum)
    }

    /**
     * 上传到阿里
     *
     * @param url
     * @param ocrPhotoPushListener
     */
    fun uploadToAli(url: String, ocrPhotoPushListener: FilePathListener?) {
        // Always uses the ALI route without the original-image option. The optional listener is
        // wrapped so that progress is dropped and only the path or the error reaches it.
        app.common.FilePushManager.pushFromActivity(
            activity,
            url,
            PushCallbackAdapter(ocrPhotoPushListener),
            false,
            PushFileRouteType.PUSH_FILE_TO_ALI
        )
    }

    override fun onTableCellClick(chTableView: ChTableView, dataColumn: app.common2.ViewColumn?, data: app.common2.InputTableRow?, position: Int) {
    }

    override fun onTableDataChanged(chTableView: ChTableView, data: app.common2.InputTableRow?) {
    }

    override fun canEdit(): Boolean {
        // Editing is always allowed for this presenter.
        return true
    }

    override fun onTableEdit(chTableView: ChTableView) {
    }

    /**
     * Forwards the path and the error to a listener that may be null, in which case both are
     * dropped.
     */
    class PushCallbackAdapter(private val listener: FilePathListener?) : FileTransferListener {
        override fun onPathReady(path: String) {
            listener?.onPathReady(path)
        }

        override fun onError(error: String?) {
            listener?.onError(error)
        }

        override fun onProgress(progress: Int) {
            // no-op
        }
    }
}
