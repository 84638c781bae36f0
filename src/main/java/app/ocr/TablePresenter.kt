/*
 * Drives the table screen's two network jobs: pushing picked images through FilePushManager and
 * submitting the edited row. Upload callbacks update each UploadImage's url, status and progress.
 * On failure they move the image to another push route, which a later uploadPendingPhotos retry
 * then uses. submitTableValues uses buildSubmitMap to wrap the row into one change request, shows
 * a loading dialog while it runs, and calls finishWithOk on success. All state comes from the
 * shared TableDataManager.
 */
package app.ocr

import app.callback2.FileTransferListener
import app.callback2.LoadCallback
import app.common.AppConstants
import app.common.AppLog
import app.common.FilePushManager
import app.common.PushFileRouteType
import app.common.ToastUtils
import app.common2.ColumnValue
import app.common2.InputTableRow
import app.common2.UploadImage
import app.config.BaseDataPresenter2
import app.config.JsonHelper
import app.network.ApiClient
import app.network.DataRequester
import app.photo.PhotoPicker
import app.report.ReportDataHelper
import app.request.ChangeDataRequest
import app.task.QuestionMode
import com.lordator.red.trail.ui.parse.activity.TableActivity
import java.util.UUID

/**
 * 表格Presenter
 * 负责图片上传与表格提交
 */
class TablePresenter(tableActivity: TableActivity, tableDataManager: TableDataManager) :
    BaseDataPresenter2<TableActivity, TableDataManager>(tableActivity, tableDataManager) {

    /**
     * 构建提交表格的请求数据Map
     */
    private fun buildSubmitMap(valueList: List<ColumnValue>): HashMap<String, Any?> {
        // Role id and name come from the project's first role; with no project or no roles, both
        // stay empty strings.
        var roleId = ""
        var roleName = ""

        val project = AppConstants.ProjectStore.getProject()
        val roles = project?.roleList
        if (!roles.isNullOrEmpty() ) {
            roleId = roles[0]?.id ?: ""
            roleName = roles[0]?.roleName ?: ""
        }
        // The entered values are wrapped into a single row, which is then nested as the
        // inputTableValue of one ColumnValue for the table field.
        val inputTable: InputTableRow
        inputTable = InputTableRow()
        inputTable.fieldCollection = valueList.toMutableList()

        // Reusing the row id of the row the screen was opened with (valueData) keeps the submitted
        // row tied to it.
        val existingRowId = dataManager.valueData?.rowid
        // 判断现有的 rowId 是否为空，如果为空则生成新的 UUID
        val rowId = if (existingRowId.isNullOrEmpty()) {
            UUID.randomUUID().toString()
        } else {
            existingRowId
        }
        inputTable.rowid = rowId
        val sendTensor = ColumnValue()
        sendTensor.fieldID = dataManager.tableId
        // When no source column was passed, the input type falls back to 9 and fieldName stays
        // null.
        sendTensor.fieldInputType = dataManager.fromViewColumn?.fieldInputType ?: 9
        sendTensor.inputTableValue = mutableListOf(inputTable)
        sendTensor.fieldName = dataManager.fromViewColumn?.fieldName
        val requestInfo = buildRequestHeader()
        var sendInputString: String
        // A null serialisation result becomes an empty string, so ChangeDataJson is never null.
        // After that, every "&br&" in the JSON text becomes a newline; for example, "a&br&b" turns
        // into a and b on two lines.
        sendInputString = JsonHelper.getInstance().toJsonSafe(
            ChangeDataRequest.create(
                mutableListOf(sendTensor),

                requestInfo,

                )
        )?:""
        // 将 &br& 还原为换行
        sendInputString = if (sendInputString.contains("&br&")) Regex("&br&").replace(sendInputString, "\n")
        else sendInputString

        // rangeJson is built from the source column's columnValues together with the activity's
        // content layout; a null or empty result is sent as an empty string.
        val connForm = dataManager.fromViewColumn?.columnValues
        val fvcJsonArray = JsonHelper.getInstance().toJsonNullable(
            ReportDataHelper.collectJsonValues(
                connForm,
                this.baseActivity.contentLayout
            )
        )

        //直接构造parameter
        val projectId = project?.id
        val userId = AppConstants.ProjectStore.getLoginInfo()?.userId
        val dataId = dataManager.dataId
        val patientId = dataManager.patientId
        val visitId = dataManager.visitId
        val moduleId = dataManager.moduleId
        val tableId = dataManager.tableId
        // Most keys carry fixed values, and RowId is sent empty, so the row id reaches the server
        // only inside ChangeDataJson.
        val parameter = HashMap<String, Any?>()

        // 构建 parameter Map
        parameter["Id"] = ""
        parameter["ChangeDataJson"] = sendInputString
        parameter["ChangeType"] = "2"
        parameter["IsRefuse"] = false
        parameter["OldValue"] = ""
        parameter["RelatedColumnIds"] = ""
        parameter["focusimgId"] = ""
        parameter["projectId"] = projectId
        parameter["userId"] = userId
        parameter["roleId"] = roleId
        parameter["roleName"] = roleName
        parameter["rangeJson"] = if (fvcJsonArray.isNullOrEmpty()) "" else fvcJsonArray
        parameter["DataId"] = dataId
        parameter["MongoId"] = ""
        parameter["PatientId"] = patientId
        parameter["VisitId"] = visitId
        parameter["ModuleId"] = moduleId
        parameter["ColumnId"] = tableId
        parameter["RowId"] = ""
        parameter["OperationType"] = 0
        return parameter
    }

    /**
     * Module and visit ids fall back to empty strings, and moduleName falls back to empty when
     * there is no source column.
     */
    private fun buildRequestHeader(): QuestionMode {
        val header = QuestionMode()
        header.moduleId = dataManager.moduleId ?: ""
        header.visitId = dataManager.visitId ?: ""
        header.moduleName = dataManager.fromViewColumn?.moduleName ?: ""
        return header
    }

    // ========== 图片上传 ==========
    /**
     * 重新上传未成功的图片（状态 1 为成功，0 为上传中）
     */
    fun uploadPendingPhotos() {
        // Returns at once when no PhotoPicker is set or it has no photos.
        val callback = dataManager.tableBean
        val imageList = callback?.getPhotoList()
        if (imageList.isNullOrEmpty()) return
        for (i in imageList) {
            // Only itemType 0 images (not the add tile) are retried, and completed (1) or in-flight (0) ones are
            // skipped. A status of 2, set by onError, qualifies.
            if (i.itemType == 0 && i.status != 1 && i.status != 0) {
                restartUpload(i)
            }
        }
    }

    fun uploadPhoto(updatePic: UploadImage) {
        // The image's current pushFromTypeEnum picks the route, and isCheckOriginal is passed
        // through unchanged.
        FilePushManager.pushFromActivity(this.baseActivity, updatePic.url, object : FileTransferListener {
            override fun onPathReady(path: String) {
                updatePic.url = path
                updatePic.value = path
                // Status 1 with progress 100 marks the image finished, so uploadPendingPhotos
                // skips it from then on.
                updatePic.status = 1
                updatePic.progress = 100
                AppLog.logWithTag("updateTag", "path:" + path)
                val done = dataManager
                val bean: PhotoPicker? = done.tableBean
                bean?.removePhoto(updatePic)
            }

            override fun onError(msg: String?) {
                val err = updatePic
                // Status 2 is what lets uploadPendingPhotos pick this image up again.
                err.status = 2
                err.progress = 100
                // 上传失败后切换到下一个上传通道
                err.pushFromTypeEnum =
                    when (err.pushFromTypeEnum) {
                        // Routes cycle on repeated failures: ALI moves to NET, NET moves to TEN,
                        // and TEN or any other route moves to ALI. Three failures in a row
                        // starting from ALI therefore come back to ALI.
                        PushFileRouteType.PUSH_FILE_TO_NET -> PushFileRouteType.PUSH_FILE_TO_TEN
                        PushFileRouteType.PUSH_FILE_TO_ALI -> PushFileRouteType.PUSH_FILE_TO_NET
                        else -> PushFileRouteType.PUSH_FILE_TO_ALI
                    }
                val errBean = dataManager
                val bean: PhotoPicker? = errBean.tableBean
                bean?.removePhoto(updatePic)
            }

            override fun onProgress(step: Int) {
                val prog = updatePic
                prog.progress = step
                val proBean = dataManager
                val bean: PhotoPicker? = proBean.tableBean
                bean?.removePhoto(updatePic)
            }
        }, updatePic.isCheckOriginal, updatePic.pushFromTypeEnum)
    }

    fun restartUpload(updatePic: UploadImage) {
        // Setting status to 0 before the push keeps uploadPendingPhotos from starting a second
        // upload of the same image while this one runs. The callbacks below set the same fields as
        // those in uploadPhoto.
        updatePic.status = 0
        updatePic.progress = 0
        val restartBean = dataManager
        val bean: PhotoPicker? = restartBean.tableBean
        bean?.removePhoto(updatePic)
        FilePushManager.pushFromActivity(
            this.baseActivity,
            updatePic.url,
            object : FileTransferListener {
                override fun onPathReady(path: String) {
                    updatePic.url = path
                    updatePic.value = path
                    updatePic.status = 1
                    updatePic.progress = 100
                    AppLog.logWithTag("updateTag", "path:" + path)
                    val done = dataManager
                    val pb: PhotoPicker? = done.tableBean
                    pb?.removePhoto(updatePic)
                }

                override fun onError(msg: String?) {
                    updatePic.status = 2
                    updatePic.progress = 100
                    // 上传失败后切换到下一个上传通道
                    updatePic.pushFromTypeEnum =
                        when (updatePic.pushFromTypeEnum) {
                            // Same route rotation as in uploadPhoto; the next retry pushes through
                            // the route chosen here.
                            PushFileRouteType.PUSH_FILE_TO_NET -> PushFileRouteType.PUSH_FILE_TO_TEN
                            PushFileRouteType.PUSH_FILE_TO_ALI -> PushFileRouteType.PUSH_FILE_TO_NET
                            else -> PushFileRouteType.PUSH_FILE_TO_ALI
                        }
                    val restartBean = dataManager
                    val bean: PhotoPicker? = restartBean.tableBean
                    bean?.removePhoto(updatePic)
                }

                override fun onProgress(step: Int) {
                    updatePic.progress = step
                    val up = dataManager
                    val bean: PhotoPicker? = up.tableBean
                    bean?.removePhoto(updatePic)
                }
            },
            updatePic.isCheckOriginal,
            updatePic.pushFromTypeEnum
        )
    }

    fun submitTableValues(valueList: List<ColumnValue>) {

        AppLog.logWithTag(
            "tableResultTag",
            "patientId:" + dataManager.patientId + ",dataId:" + dataManager.dataId
                    + ",moduleId:" + dataManager.moduleId + ",visitId:" + dataManager.visitId
        )

        // The loading dialog is shown before the map is built and is dismissed on both the success
        // and the error path.
        this.baseActivity.showLoadingDialog()
        val parameter = buildSubmitMap(valueList)
        val result = ApiClient.apiService.addColumnTbRow(parameter)
        val listener: LoadCallback<Any> = object : LoadCallback<Any> {
            override fun onSuccess(result: Any?) {
                this@TablePresenter.baseActivity.dismissLoadingDialog()
                this@TablePresenter.baseActivity.finishWithOk()
            }

            override fun onError(msg: String?) {
                this@TablePresenter.baseActivity.dismissLoadingDialog()
                // On error nothing else happens besides the message, so the screen stays open and
                // the user can submit again.
                ToastUtils.show(msg)
            }

            override fun onSubscribe(subscription: io.reactivex.disposables.Disposable?) {
                this@TablePresenter.baseActivity.addSubscription(subscription)
            }
        }
        DataRequester.getInstance().loadWithSimpleListener(result, listener)
    }
}
