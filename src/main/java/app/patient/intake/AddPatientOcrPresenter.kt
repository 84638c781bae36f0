/*
 * Calls the server for the subject-entry page and writes each answer back through baseActivity and
 * the shared dataManager. dataManager holds the ids every request sends and the data gathered
 * along the way. loadData comes first, and the record it stores is later used to build the save
 * data. onPageReady fires the rule, option and range requests once the form exists. Saving runs
 * submitRecord, then randomGroup when the server asks for randomisation, then the page's
 * commitVisit. Each network request registers its subscription with the activity.
 */
package app.patient.intake

import android.app.Activity
import android.content.Intent
import app.callback2.DualDataCallback
import app.callback2.FilePathListener
import app.callback2.FileTransferListener
import app.callback2.LoadCallback
import app.callback2.MessageResultCallback
import app.callback2.ResultCallback
import app.common.AppConstants.ProjectStore
import app.common.AppLog
import app.common.FilePushManager
import app.common.PushFileRouteType
import app.common.ToastUtils
import app.common2.ColumnGroup
import app.common2.ColumnValue
import app.common2.FieldResult
import app.common2.FieldValueItem
import app.common2.UploadImage
import app.common2.VisitRecord
import app.config.BaseDataPresenter2
import app.config.JsonHelper
import app.forms.ViewVisibilityManager
import app.network.ApiClient
import app.network.DataRequester
import app.patient.PatientSession
import app.photo.RangeConfig
import app.report.ReportDataHelper
import app.visit.ButtonListData
import app.visit.ConfigChildEntity
import app.visit.MedRecycleData
import com.google.gson.reflect.TypeToken
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.parse.weight.ChVisitSelectView
import com.lordator.red.trail.ui.patient.activity.AddPatientActivity
import io.reactivex.disposables.Disposable
import ocr.model.OcrDataBean

/**
 * 受试者录入的数据层：表单配置（Config/ColumnConfig）、范围与联动、初始值、图片上传与识别、
 * 保存（Visit/Save）、随机入组（Patient/RandomGroup）和模块提交（Visit/ModuleSave）。
 * 表单控件的请求（ParseDataListener）由 BaseDataPresenter2 完成。
 */
class AddPatientOcrPresenter(activity: AddPatientActivity, dataManager: PatientIntakeActivity) :
    BaseDataPresenter2<AddPatientActivity, PatientIntakeActivity>(activity, dataManager) {

    /**
     * These are getters, so every request reads the current project and login from ProjectStore
     * rather than values captured when the presenter was built.
     */
    private val projectId: String? get() = ProjectStore.project?.id
    private val userId: String? get() = ProjectStore.loginInfo?.userId
    /**
     * This is the project's first role. When the list is empty or missing, role?.id and
     * role?.roleName go to the server as null.
     */
    private val role get() = ProjectStore.project?.roleList?.firstOrNull()

    /** Hands every request's subscription to the activity. */
    private abstract inner class Callback<T> : LoadCallback<T> {
        override fun onSubscribe(d: Disposable?) {
            baseActivity.addSubscription(d)
        }

        // This is the default for every subclass that does not override onError: it closes the
        // loading dialog and toasts the message.
        override fun onError(message: String?) {
            baseActivity.dismissLoadingDialog()
            ToastUtils.show(message)
        }
    }

    // ========== 表单 ==========

    /** Loads the module's form configuration; the record is kept for building the save data. */
    fun loadData() {
        // The session's loader reports through this presenter's Callback, so its subscription is
        // registered just like the direct requests.
        PatientSession.holder.getSession().loadPatientData(
            dataManager.moduleId, dataManager.patientId, dataManager.dataId,
            object : Callback<ConfigChildEntity>() {
                override fun onSuccess(data: ConfigChildEntity?) {
                    // A null configuration leaves nothing to build, so the empty state is shown
                    // instead of the form.
                    if (data == null) {
                        baseActivity.showEmpty()
                        return
                    }
                    // The record is stored before dataFetchSuccess, so it is already in place
                    // while the page builds and later when submitRecord assembles the save data.
                    dataManager.visitRecord = data
                    baseActivity.dataFetchSuccess(data)
                }

                // Overrides the default so that a failed load also shows the empty state, and it
                // dismisses no loading dialog.
                override fun onError(message: String?) {
                    ToastUtils.show(message)
                    baseActivity.showEmpty()
                }
            })
    }

    /**
     * The form is built: loads the normal ranges and their trigger fields, the show/hide rules and
     * button settings, and (for medicine modules) the fields' options; each is applied on arrival.
     */
    fun onPageReady() {
        // Two or three requests start together and may finish in any order. Each callback sets its
        // own data and flag on dataManager and applies only its own part.
        DataRequester.instance.loadPaged(
            ApiClient.apiService.initColumnShowHide(dataManager.dataId, dataManager.moduleId, dataManager.patientId),
            object : DualDataCallback<List<ColumnGroup>, ButtonListData> {
                override fun onSubscribe(d: Disposable?) {
                    baseActivity.addSubscription(d)
                }

                // hasVisibilityRules becomes true even when data is null, which marks that the
                // answer has arrived.
                override fun onSuccessWithData(data: List<ColumnGroup>?, resultData: ButtonListData?) {
                    dataManager.visibilityRules = data
                    dataManager.checkItems = resultData?.BtnList
                    dataManager.hasVisibilityRules = true
                    baseActivity.applyVisibilityRules()
                }

                // A failure is only logged: there is no toast, and hasVisibilityRules stays unset.
                override fun onError(error: String?) {
                    AppLog.logWithTag("patientTag", "showHide:$error")
                }
            })
        // Any other value skips the request and leaves hasOptions untouched.
        if (dataManager.loadMedicine == 1) {
            DataRequester.instance.loadWithSimpleListener(
                ApiClient.apiService.getMedicineCodeOptions(dataManager.moduleId, userId, dataManager.patientId),
                object : Callback<MedRecycleData>() {
                    override fun onSuccess(data: MedRecycleData?) {
                        dataManager.itemList = data?.medRecycleList
                        dataManager.hasOptions = true
                        baseActivity.applyOptions()
                    }
                })
        }
        // A missing hostId or sqlId is sent as an empty string rather than null.
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.loadRangeAndCondition(projectId, dataManager.hostId ?: "", dataManager.moduleId, dataManager.sqlId ?: "", userId),
            object : Callback<RangeConfig>() {
                override fun onSuccess(data: RangeConfig?) {
                    baseActivity.applyRange(data)
                }
            })
    }

    /** Fields whose values decide the range of trigger field rangeId. */
    fun loadRange(rangeId: String?) {
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.getConditionColumns(projectId, dataManager.hostId ?: "", dataManager.moduleId, userId, rangeId),
            object : Callback<List<String>>() {
                override fun onSuccess(data: List<String>?) {
                    // The returned list, null included, is handed unchanged to
                    // baseActivity.deletePhotos.
                    baseActivity.deletePhotos(data)
                }
            })
    }

    /** A condition field changed: asks for the ranges that now apply and checks the edited value. */
    fun queryFieldValue(baseView: BaseView) {
        // The whole medicalRecords collection is serialised to JSON on every call, and an empty
        // string fills the slot between moduleId and userId.
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.getRange(
                projectId, dataManager.hostId ?: "", dataManager.patientId, dataManager.dataId, dataManager.sqlId,
                dataManager.visitId, dataManager.moduleId, "", userId, role?.id,
                JsonHelper.getInstance().gson.toJson(dataManager.medicalRecords)
            ),
            object : Callback<List<RangeConfig.RangeItem>>() {
                override fun onSuccess(data: List<RangeConfig.RangeItem>?) {
                    // The warn ranges are applied to the whole content view first, even for a null
                    // or empty list.
                    ReportDataHelper.applyWarnRanges(data?.toMutableList(), baseActivity.getContentView())
                    // The edited field is committed only when at least one range came back.
                    if (!data.isNullOrEmpty()) {
                        ReportDataHelper.commitEditText(baseView)
                    }
                }
            })
    }

    /** Values the server fills in when an existing module is opened. */
    fun loadFieldInitValues() {
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.initModuleFillInValue(projectId, dataManager.patientId, dataManager.visitId, dataManager.moduleId, dataManager.dataId),
            object : Callback<List<FieldValueItem>>() {
                override fun onSuccess(data: List<FieldValueItem>?) {
                    // With nothing to fill, recordOriginalData is skipped as well.
                    if (data.isNullOrEmpty()) return
                    fillFieldValues(data)
                    // The filled values are the page's starting point, not unsaved edits.
                    baseActivity.recordOriginalData()
                }
            })
    }

    /**
     * Builds one ColumnValue per item and matching view, and hands it to setOcrValue, the same
     * path that recognition results take. A field id with no views is skipped. A field shown in
     * several places receives the value in each of them.
     */
    private fun fillFieldValues(items: List<FieldValueItem>) {
        for (item in items) {
            val views = ViewVisibilityManager.collectViewsByFieldId(item.fieldId, baseActivity.getContentView()) ?: continue
            for (baseView in views) {
                val columnValue = ColumnValue()
                // The key and the table value stay empty. Only the unit, id and value come from
                // the item, and the input type and title come from the view, with input type 0
                // when the view has no column data.
                columnValue.inputKey = ""
                columnValue.currentUnit = item.fieldUnit
                columnValue.fieldID = item.fieldId
                columnValue.fieldInputType = baseView.viewColumnData?.inputType ?: 0
                columnValue.fieldName = baseView.getTitle()
                columnValue.inputValue = item.fieldValue
                columnValue.inputTableValue = ArrayList()
                baseView.setOcrValue(columnValue)
            }
        }
    }

    /** A skip-visit field changed: saves as draft with that column, which opens the skipped visit. */
    override fun onColumnChanged(columnId: String?) {
        baseActivity.saveData(false, columnId)
    }

    // ========== 图片 ==========

    /** Status 0 uploading, 1 done, 2 failed; a failure moves the image to the next route. */
    fun uploadPhoto(updatePic: UploadImage) {
        // The status is reset to uploading before the push starts, so uploadPendingPhotos, which
        // skips status 0 and 1, cannot start a second upload of this image.
        updatePic.status = 0
        updatePic.progress = 0
        // patientInfo.removePhoto is called with the image after every state change: at the start,
        // on progress, on success and on failure.
        dataManager.patientInfo?.removePhoto(updatePic)
        FilePushManager.pushFromActivity(baseActivity, updatePic.url, object : FileTransferListener {
            override fun onPathReady(path: String) {
                // The uploaded path replaces the local one in both url and value. submitRecord
                // later sends only the urls of images with status 1.
                updatePic.url = path
                updatePic.value = path
                updatePic.status = 1
                updatePic.progress = 100
                dataManager.patientInfo?.removePhoto(updatePic)
            }

            override fun onError(error: String?) {
                updatePic.status = 2
                // Progress reaches 100 on failure too, so only status tells success apart from
                // failure.
                updatePic.progress = 100
                // Each failure rotates the route for the next attempt: ALI goes to NET, NET goes
                // to TEN, and anything else, TEN included, goes back to ALI. Three failures in a
                // row starting from ALI therefore end on ALI again.
                updatePic.pushFromTypeEnum = when (updatePic.pushFromTypeEnum) {
                    PushFileRouteType.PUSH_FILE_TO_ALI -> PushFileRouteType.PUSH_FILE_TO_NET
                    PushFileRouteType.PUSH_FILE_TO_NET -> PushFileRouteType.PUSH_FILE_TO_TEN
                    else -> PushFileRouteType.PUSH_FILE_TO_ALI
                }
                dataManager.patientInfo?.removePhoto(updatePic)
            }

            override fun onProgress(progress: Int) {
                updatePic.progress = progress
                dataManager.patientInfo?.removePhoto(updatePic)
            }
        }, updatePic.isCheckOriginal, updatePic.pushFromTypeEnum)
    }

    /** Uploads the current picker's images that are neither done nor uploading. */
    fun uploadPendingPhotos() {
        val photos = dataManager.patientInfo?.getPhotoList() ?: return
        for (photo in photos) {
            // Only images whose status is neither 0 nor 1 are pushed, and each retries on the
            // route its last failure chose.
            if (photo.status != 1 && photo.status != 0) {
                uploadPhoto(photo)
            }
        }
    }

    /** Uploads an image taken for recognition (ALI route, compressed). */
    fun pushPhoto(path: String, listener: FilePathListener) {
        // Unlike uploadPhoto, this tracks no status and rotates no routes. Progress is ignored,
        // and the path or the error goes straight to the caller's listener.
        FilePushManager.pushFromActivity(baseActivity, path, object : FileTransferListener {
            override fun onPathReady(path: String) {
                listener.onPathReady(path)
            }

            override fun onError(error: String?) {
                listener.onError(error)
            }

            override fun onProgress(progress: Int) {
            }
        }, false, PushFileRouteType.PUSH_FILE_TO_ALI)
    }

    /**
     * Maps the recognised text of the uploaded image at imgUrl onto the form, by page mode:
     * allocr whole form, tableocr table, scaleocr scale, ocr key fields from the original text.
     */
    fun recognizeImage(result: String?, originResult: String?, imgUrl: String) {
        // A missing hostId is sent as an empty string, and scanResult supplies the column id in
        // every mode.
        val hostId = dataManager.hostId ?: ""
        val columnId = dataManager.scanResult
        val api = ApiClient.apiService
        // activityName picks both the endpoint and how the answer is applied. allocr fills a
        // result list, tableocr fills fields through fillFieldValues, and scaleocr and the
        // fallback both expect a JSON map. The fallback sends originResult only when the mode is
        // exactly ocr, and sends result for any other unmatched mode.
        when (dataManager.activityName) {
            "allocr" -> DataRequester.instance.loadWithSimpleListener(
                api.saveOcrResult(projectId, dataManager.moduleId, hostId, userId, dataManager.dataId, dataManager.ocrSupplier, result, imgUrl, "1", columnId),
                object : Callback<List<OcrDataBean>>() {
                    override fun onSuccess(data: List<OcrDataBean>?) {
                        baseActivity.fillOcrResultList(data?.toMutableList())
                    }
                })

            "tableocr" -> {
                // Only table mode shows the loading dialog. Success hides it here, and a failure
                // hides it through the default onError.
                baseActivity.showLoadingDialog()
                DataRequester.instance.loadWithSimpleListener(
                    api.getOcrTableResult(projectId, dataManager.moduleId, hostId, userId, dataManager.dataId, dataManager.ocrSupplier, imgUrl, columnId),
                    object : Callback<List<FieldValueItem>>() {
                        override fun onSuccess(data: List<FieldValueItem>?) {
                            baseActivity.dismissLoadingDialog()
                            // Unlike loadFieldInitValues, recordOriginalData is not called after
                            // filling.
                            if (!data.isNullOrEmpty()) fillFieldValues(data)
                        }
                    })
            }

            "scaleocr" -> DataRequester.instance.loadWithSimpleListener(
                api.getOcrScaleResult(dataManager.dataId, projectId, dataManager.moduleId, hostId, dataManager.ocrSupplier, userId, imgUrl, result, columnId),
                MapCallback()
            )

            else -> DataRequester.instance.loadWithSimpleListener(
                api.getOcrMainKey(
                    dataManager.moduleId, projectId, hostId,
                    if (dataManager.activityName == "ocr") originResult else result,
                    userId, dataManager.dataId, imgUrl, dataManager.ocrSupplier, dataManager.recordType, columnId
                ),
                MapCallback()
            )
        }
    }

    /** A JSON object of map name to value; text that does not parse gives null. */
    private inner class MapCallback : Callback<String>() {
        override fun onSuccess(data: String?) {
            // A null payload and an unparsable one both give a null map, and fillOcrResults
            // receives it either way. The raw text is logged only when parsing throws.
            val map: HashMap<String, String>? = try {
                JsonHelper.getInstance().gson.fromJson(data, object : TypeToken<HashMap<String, String>>() {}.type)
            } catch (e: Exception) {
                AppLog.logWithTag("ocrResultTag", "data:$data")
                null
            }
            baseActivity.fillOcrResults(map)
        }
    }

    // ========== 保存与提交 ==========

    /**
     * Saves the form (Visit/Save) with the uploaded images. A linked visit chosen on the page
     * takes the place of the record id. A record to randomise asks first; otherwise the page
     * goes on to commit or finish.
     */
    fun submitRecord(columnId: String?, photoList: List<UploadImage>?, valueList: List<ColumnValue>, isCommit: Boolean) {
        val contentView = baseActivity.getContentView()
        var selectVisitDataId: String? = null
        // Only direct children of the content view are checked. When several ChVisitSelectView
        // exist, the last one's value wins.
        for (i in 0 until contentView.childCount) {
            val child = contentView.getChildAt(i)
            if (child is ChVisitSelectView) selectVisitDataId = child.getValue()
        }
        // An unset visitRecord is replaced with an empty ConfigChildEntity, so buildReportEntity
        // always receives a record.
        val dataJson = JsonHelper.getInstance().toJsonSafe(
            ReportDataHelper.buildReportEntity(valueList.toMutableList(), dataManager.visitRecord ?: ConfigChildEntity())
        )
        val rangeJson = JsonHelper.getInstance().toJsonSafe(ReportDataHelper.collectJsonValues(dataManager.prescriptions, contentView))
        // Only images with status 1 are sent, as urls joined by commas, and any other status is
        // left out. For example, three images with statuses 1, 2 and 1 send the two done urls. No
        // images gives an empty string.
        val img = photoList?.filter { it.status == 1 }?.mapNotNull { it.url }?.joinToString(",") ?: ""
        baseActivity.showLoadingDialog()
        DataRequester.instance.loadWithExtListener(
            ApiClient.apiService.saveVisit(
                projectId, dataManager.patientId, dataManager.sqlId, selectVisitDataId ?: dataManager.dataId,
                dataManager.visitId, dataManager.moduleId, userId, role?.id, dataManager.hostId,
                dataManager.sceneCode, img, dataJson, rangeJson, columnId ?: "", dataManager.currentStep
            ),
            object : MessageResultCallback<VisitRecord> {
                override fun onSubscribe(d: Disposable?) {
                    baseActivity.addSubscription(d)
                }

                override fun onSuccessWithMessage(data: VisitRecord?, message: String?) {
                    baseActivity.dismissLoadingDialog()
                    // With no record back, only the message is shown and no follow-up step runs.
                    if (data == null) {
                        ToastUtils.show(message)
                        return
                    }
                    // The returned dataId replaces the stored one, so after a first save of a new
                    // record, later saves and checkCommit address that record.
                    if (!data.dataId.isNullOrEmpty()) dataManager.dataId = data.dataId
                    // An isRandom of exactly 1 diverts to the random dialog. Every other value
                    // goes straight to commitVisit with the same arguments.
                    if (data.isRandom == 1) {
                        baseActivity.showRandomDialog(selectVisitDataId, data, message, isCommit)
                    } else {
                        baseActivity.commitVisit(selectVisitDataId, columnId, data, message, isCommit)
                    }
                }

                override fun onError(error: String?) {
                    baseActivity.dismissLoadingDialog()
                    ToastUtils.show(error)
                }
            })
    }

    /** "Some images failed, continue?": saves with the images that did upload. */
    fun retryUpload(columnId: String?, photoList: List<UploadImage>?, valueList: List<ColumnValue>, isCommit: Boolean) {
        // Behaves exactly like submitRecord, where the status filter drops the images that failed.
        submitRecord(columnId, photoList, valueList, isCommit)
    }

    /** Randomises the saved subject into a group, then goes on to commit. */
    fun randomGroup(selectVisitDataId: String?, saveVisit: VisitRecord, isCommit: Boolean) {
        baseActivity.showLoadingDialog()
        // The saved record's patientId is preferred, and the page's patientId is used when the
        // server returned none.
        DataRequester.instance.loadWithStatusListener(
            ApiClient.apiService.randomizeGroup(
                saveVisit.patientId ?: dataManager.patientId, saveVisit.dataId, projectId, userId, role?.id, dataManager.moduleId
            ),
            object : ResultCallback<FieldResult> {
                override fun onSubscribe(d: Disposable?) {
                    baseActivity.addSubscription(d)
                }

                override fun onSuccess(data: FieldResult?) {
                    baseActivity.dismissLoadingDialog()
                    ToastUtils.show("随机成功!")
                    // At this point the column id and message are passed as null, unlike the
                    // direct path from submitRecord.
                    baseActivity.commitVisit(selectVisitDataId, null, saveVisit, null, isCommit)
                }

                override fun onCodeResult(code: Int, msg: String?) {
                    baseActivity.dismissLoadingDialog()
                    // Code 2 gets an error dialog, and any other code only a toast. Neither path
                    // commits.
                    if (code == 2) baseActivity.showErrorDialog(msg) else ToastUtils.show(msg)
                }
            })
    }

    /** Commits the saved module (Visit/ModuleSave). */
    fun checkCommit(callback: LoadCallback<Any>) {
        // The dialog opens here, but only the caller's callback can close it, so that callback
        // must dismiss it on both outcomes. This request sends the role name, where the others
        // send the role id.
        baseActivity.showLoadingDialog()
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.saveModule(dataManager.dataId, dataManager.moduleId, userId, projectId, role?.roleName),
            callback
        )
    }

    /**
     * After saving a module opened from a visit: a skip-visit save opens the visit to skip to
     * (one) or the visit list (several); otherwise the page closes with RESULT_OK and the saved
     * record's ids (data_id, mango_id), which the visit reloads with.
     */
    fun saveVisit(
        selectVisitDataId: String?,
        columnId: String?,
        saveVisit: VisitRecord,
        message: String?,
        isCommit: Boolean,
        viewGroup: android.view.ViewGroup?
    ) {
        // Any message is toasted first, whichever path follows.
        if (!message.isNullOrEmpty()) ToastUtils.show(message)
        val skips = saveVisit.appSkipVisitData
        // The skip path needs both a column id and skip data. If either is missing, the page
        // closes normally.
        if (!columnId.isNullOrEmpty() && !skips.isNullOrEmpty()) {
            if (skips.size == 1) {
                // With a single target, that target's column id is used when present, and
                // otherwise the column id that triggered the save.
                val skip = skips[0]
                baseActivity.openEditVisit(
                    skip.patientId, skip.hosId, skip.dataId, skip.mongoId, skip.visitId,
                    skip.editStatus, skip.columnId ?: columnId, skip.vistName, skip.visitType
                )
            } else {
                baseActivity.openVisitPage()
            }
            // The skip path neither sets a result nor finishes this page.
            return
        }
        // Both extras are put on the intent even when the ids are null.
        baseActivity.setResult(Activity.RESULT_OK, Intent()
            .putExtra("data_id", saveVisit.dataId).putExtra("mango_id", saveVisit.mongoId))
        baseActivity.finish()
    }
}
