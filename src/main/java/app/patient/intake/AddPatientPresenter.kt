/*
 * Drives the patient intake form: it receives widget events (photo pickers, scan, dropdown text,
 * tables), validates and submits the record, and merges changed values into the shared data
 * manager. Before opening another screen, each widget action stores the widget it came from,
 * either in dataManager (patientInfo, scanView, signatureView) or in activity.tableView. The
 * result handlers (onOcrResult, handleImageResult, handleTableResult) later write into that stored
 * widget, so the action must come before its result. submitRecord runs its checks in a fixed order
 * and hands the collected values and photos to AddPatientOcrPresenter. bindContentListeners
 * registers field ids, and its ContentChangeListener builds and updates dataManager.medicalRecords
 * as the user edits.
 */
package app.patient.intake

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup

import app.common.AppConstants
import app.common.AppLog
import app.common.FilePushManager
import app.common.PhotoPickHelper
import app.common.RoleChecker
import app.common.ToastUtils

import app.common2.InputTableRow
import app.common2.SelectOption
import app.common2.UploadImage
import app.common2.ViewColumn
import app.common2.VisibilityRule

import app.callback2.FilePathListener

import app.config.BasePhotoPresenter
import app.config.JsonHelper

import app.forms.FormViewHelper
import app.forms.ViewVisibilityManager

import app.ocr.TableNavigator

import app.photo.PhotoPicker

import app.report.ReportDataHelper

import app.ui.ParseViewBuilder

import app.visit.MedRecycleData

import app.listener.AfterChangedCallback
import app.listener.NullCheckListener
import app.listener.ShowHideListener

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.camera.activity.CameraOcrActivity
import com.lordator.red.trail.ui.parse.activity.AutoTextActivity
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.parse.weight.ChDrownTextView
import com.lordator.red.trail.ui.parse.weight.ChEditText
import com.lordator.red.trail.ui.parse.weight.ChScan
import com.lordator.red.trail.ui.parse.weight.ChTableView
import com.lordator.red.trail.ui.patient.activity.AddPatientActivity
import com.lordator.red.trail.ui.task.activity.DoubtPhotoActivity

/**
 * 受试者录入 Presenter 层 (MVP Pattern)
 *
 * 职责：业务逻辑编排、事件分发
 */
class AddPatientPresenter(
    activity: AddPatientActivity,
    patientDataManager: PatientIntakeActivity
) : BasePhotoPresenter<AddPatientActivity, PatientIntakeActivity>(activity, patientDataManager) {

    /**
     * 上传图片，需要时在上传后进行识别
     */
    fun onOcrResult(isPush: Boolean, ocrId: String?, eventId: String?, filePath: String?, parseDataManager: AddPatientOcrPresenter?) {
        // A null or empty path returns before any loading dialog opens, so nothing is left
        // showing.
        if (filePath.isNullOrEmpty()) return

        // With isPush, the local path is added to the stored picker and passed to the OCR
        // presenter straight away; otherwise the file is pushed first and only recognized once a
        // remote path comes back.
        if (isPush) {
            val uploadImage = UploadImage()
            uploadImage.url = filePath
            // patientInfo is the picker stored by the last photo action; if none is stored, the
            // image goes only to parseDataManager.
            dataManager.patientInfo?.addPhoto(uploadImage)
            parseDataManager?.uploadPhoto(uploadImage)
        } else {
            activity.showLoadingDialog()
            if (parseDataManager != null) {
                parseDataManager.pushPhoto(filePath, object : FilePathListener {
                    override fun onPathReady(path: String) {
                        // Recognition runs only when an ocrId is given; without one the dialog is
                        // closed here, and on the recognition path this method does not close it.
                        if (!ocrId.isNullOrEmpty()) {
                            parseDataManager.recognizeImage(ocrId, eventId, path)
                        } else {
                            activity.dismissLoadingDialog()
                        }
                    }

                    override fun onError(message: String?) {
                        activity.dismissLoadingDialog()
                    }
                })
            }
        }
    }

    /**
     * 提交录入数据
     */
    fun submitRecord(isCommit: Boolean, columnId: String?, parseDataManager: AddPatientOcrPresenter?, uiModeImpl: ParseViewBuilder, viewGroup: ViewGroup?) {
        AppLog.logWithTag("patientTag", "isCommit:$isCommit")

        // A null group returns before the loading dialog opens.
        if (viewGroup == null) return
        activity.showLoadingDialog()

        // sceneCode is set before any check, so it stays "1" even when validation stops the
        // submit.
        dataManager.sceneCode = "1"

        // The null-check callback sets this flag, and step 3 reads it so it skips its own toast
        // when step 2 has already shown a message dialog for an empty field.
        var fieldHasEmpty = false

        // 1. 检查是否有未选择关联的访视项
        if (ReportDataHelper.hasUnselectedVisitView(viewGroup)) {
            ToastUtils.show("请选择关联访视")
            activity.dismissLoadingDialog()
            return
        }

        // 2. 检查必填项
        val valueList = uiModeImpl.findColumnViews(viewGroup, object : NullCheckListener {
            override fun onNull(text: String, type: Int): Boolean {

                val result = ReportDataHelper.canProceed(dataManager, isCommit, type)
                if (result) {
                    activity.showMessageDialog(text)
                    fieldHasEmpty = true
                }
                return result
            }
        })

        AppLog.logWithTag("audioVoiceTag", "valueList:$valueList")

        // 3. 检查受试者录入特有字段
        if (dataManager.isAddNewPatientFlag) {
            // Each of the four hospital-related fields is looked up under both an English and a
            // Chinese map name.
            val checkStr: MutableList<String?> = ArrayList<String?>()
            checkStr.add("research center")
            checkStr.add("研究中心")
            checkStr.add("center No")
            checkStr.add("中心编号")
            checkStr.add("HosDept")
            checkStr.add("医院科室")
            checkStr.add("HosDeptDoctor")
            checkStr.add("医院科室医生")

            val hospitalList = FormViewHelper.findViewsByMapNames(checkStr, viewGroup)
            if (hospitalList != null) {
                // The first required field found empty stops the submit. For example, if a
                // required center number is blank and step 2 found nothing, the toast shows
                // field_can_not_be_empty formatted with that field's title.
                for (columnViewJson in hospitalList.filterNotNull()) {
                    val currentColumnViewJson = columnViewJson.getValue()
                    val value = currentColumnViewJson.inputValue
                    if (columnViewJson.isNeedFul && (value.isNullOrEmpty())) {
                        if (!fieldHasEmpty) {
                            val format = activity.getString(R.string.field_can_not_be_empty)
                            val message = String.format(format, columnViewJson.getTitle())
                            ToastUtils.show(message)
                        }
                        activity.dismissLoadingDialog()
                        return
                    }
                }
            }
        }

        AppLog.logWithTag("patientTag", "addNewPatient:${dataManager.isAddNewPatientFlag}")

        // A null valueList is checked only after step 3, so the hospital field checks still run
        // and report first.
        if (valueList == null) {
            activity.dismissLoadingDialog()
            return
        }

        // 4. 图片处理
        val photoList = uiModeImpl.getPhotoList2(viewGroup)
        // The photo status picks the branch: 1 and 2 stop with a toast, -1 opens the upload-fail
        // dialog with everything needed to submit later, and any other value submits through the
        // OCR presenter.
        val checkPush = ReportDataHelper.computeImageStatus(photoList)
        AppLog.logWithTag("patientTag", "checkPush:$checkPush")

        // On the submit branch this method leaves the loading dialog open.
        when (checkPush) {
            1 -> {
                activity.dismissLoadingDialog()
                ToastUtils.show(activity.getString(R.string.can_not_save_pic))
            }

            2 -> {
                activity.dismissLoadingDialog()
                ToastUtils.show(activity.getString(R.string.is_uploading_pic))
            }

            -1 -> {
                activity.dismissLoadingDialog()
                activity.showUploadFailDialog(columnId, photoList, valueList, isCommit)
            }

            else -> parseDataManager?.submitRecord(columnId, photoList, valueList, isCommit)
        }
    }

    /**
     * 绑定内容变化监听
     */
    fun bindContentListeners(idLists: List<String>?, viewGroup: ViewGroup, parseDataManager: AddPatientOcrPresenter?) {
        // A null or empty id list returns without registering anything.
        if (idLists.isNullOrEmpty()) return

        // Ids accumulate in pendingUploads so that the lazy record build covers every field bound so
        // far.
        for (eventId in idLists) {
            dataManager.pendingUploads.add(eventId)
            // Every view bound to this field id gets a new listener, which replaces any
            // afterChangedListener already set on it.
            val labelGroup = ViewVisibilityManager.collectViewsByFieldId(eventId, viewGroup)

            if (labelGroup != null) {
                for (baseView in labelGroup) {
                    // Each listener keeps the id it was bound for, so its changes touch only
                    // records that carry that id.
                    baseView.afterChangedListener = ContentChangeListener(eventId, this, viewGroup, parseDataManager)
                }
            }
        }
    }

    /**
     * 处理表格结果
     */
    fun handleTableResult(resultCode: Int, data: Intent?) {
        // The result is ignored unless a table view was stored earlier by onTableEdit, which
        // onTableCellClick also calls.
        if (activity.tableView == null) return

        if (resultCode == Activity.RESULT_OK && data != null) {
            // The edited row arrives as JSON under INTENT_TABLE; a missing request_position comes
            // through as -1 and is passed to setResultData unchanged.
            val tableJson = data.getStringExtra("INTENT_TABLE")
            val inputTableRow = JsonHelper.instance.fromJson2(tableJson, InputTableRow::class.java)

            AppLog.logWithTag("tableResultTag", "strToBean:$inputTableRow")

            if (inputTableRow != null) {
                val requestPosition = data.getIntExtra("request_position", -1)
                AppLog.logWithTag("tableResultTag", "requestPosition:$requestPosition")
                // tableView is a mutable property, so it is checked again right before the
                // non-null assertion.
                if (activity.tableView != null) activity.tableView!!.setResultData(inputTableRow, requestPosition)
            }
        }
    }

    // ========== 内部辅助类 ==========

    /**
     * 内容变化监听器
     */
    class ContentChangeListener(
        private val fieldId: String,
        private val presenter: AddPatientPresenter,
        private val parseLayout: ViewGroup,
        private val parseDataManager: AddPatientOcrPresenter?
    ) : AfterChangedCallback {
        override fun onAfterChanged(baseView: BaseView, content: String?, unit: String?) {
            // The record list is built lazily, on the first change after it is empty, from every
            // id registered in pendingUploads by bindContentListeners. Later changes only update
            // existing items.
            if (presenter.dataManager.medicalRecords.size == 0) {
                // Example: with two pending ids whose column lists have 3 items and 0 items,
                // medicalRecords ends up with 3. If every list is empty or null, the list stays
                // empty and the build runs again on the next change.
                for (eventId in presenter.dataManager.pendingUploads) {
                    val columnList = ReportDataHelper.buildColumnList(
                        eventId,
                        presenter.dataManager.sqlId,
                        presenter.dataManager.dataId,
                        presenter.dataManager.prescriptions
                    )

                    if (!columnList.isNullOrEmpty()) {
                        presenter.dataManager.medicalRecords.addAll(columnList)
                    }
                }
            }

            // A record matches on either fieldId or tableId; all matching records get the same
            // content and unit.
            for (item in presenter.dataManager.medicalRecords) {
                if ((item.fieldId == fieldId) || (item.tableId == fieldId)) {
                    item.value = content
                    item.unit = unit
                }
            }

            // The field value query runs only after the records are updated, so it sees the new
            // content.
            parseDataManager?.queryFieldValue(baseView)
        }
    }

    // ==================== 事件回调 ====================
    override fun onPreviewPhoto(chPhotoView: PhotoPicker, isShowMosaic: Boolean, position: Int, imageList: ArrayList<String>) {
        // editStatus 3 is the read-only state that canEdit reports; each editing entry point
        // repeats this check and shows a toast instead of acting.
        if (dataManager.editStatus == 3) {
            ToastUtils.show("当前页面不可编辑")
            return
        }
        // Remembers which picker started the action. Later results, such as handleImageResult and
        // onOcrResult, write into dataManager.patientInfo.
        dataManager.patientInfo = chPhotoView
        // The boolean argument is false when RoleChecker reports either the CRA or the PM role; 11
        // is the request code the activity's result handling gets back.
        PhotoViewActivity.startForResult(
            activity,
            !RoleChecker.isCra && !RoleChecker.isPm,
            position,
            imageList,
            11
        )
    }

    override fun onTakePhoto(chPhotoView: PhotoPicker) {
        if (dataManager.editStatus == 3) {
            ToastUtils.show("当前页面不可编辑")
            return
        }
        dataManager.patientInfo = chPhotoView
        // scanResult is cleared so a column id from an earlier OCR launch does not carry over to
        // this plain photo.
        dataManager.scanResult = null
        activity.openCameraOcr()
    }

    override fun onTakePhoto(chPhotoView: PhotoPicker, isOcr: Boolean, viewColumn: ViewColumn?) {
        if (dataManager.editStatus == 3) {
            ToastUtils.show("当前页面不可编辑")
            return
        }
        dataManager.patientInfo = chPhotoView
        // recordType and scanResult are taken from this picker and column before either screen
        // opens, so the later result can be tied to them.
        dataManager.recordType = chPhotoView.getMapName()
        dataManager.scanResult = viewColumn?.columnId

        if (isOcr) {
            // 识别构建参数
            val isOcrFlag = viewColumn?.photoType == "ocr"

            // 启动识别
            CameraOcrActivity.start(
                activity, isOcrFlag,
                dataManager.pageTitle, 4112
            )
        } else {
            activity.showPhotoPicker()
        }
    }

    override fun onDeletePhoto(chPhotoView: PhotoPicker, position: Int) {
        if (dataManager.editStatus == 3) {
            ToastUtils.show("当前页面不可编辑")
            return
        }
        // A log entry with code 3 is uploaded before the photo at this position is removed from
        // the picker.
        FilePushManager.uploadLog(
            3, null
        )
        chPhotoView.deletePhoto(position)
    }

    override fun onViewAllPhotos() {
        // The tags are copied into a new ArrayList, so the viewer gets its own list and not
        // dataManager's collection.
        val list = ArrayList<String>()
        for (s in dataManager.selectedTags) {
            list.add(s)
        }

        PhotoViewActivity.start(activity, 0, list)
    }

    override fun onDrownTextClick(
        chDrownTextView: ChDrownTextView,
        drownList: List<String>, normalStr: String?,
        hintStr: String?
    ) {
        // The dropdown view is stored before AutoTextActivity opens, so the chosen text can be
        // matched to it later.
        dataManager.signatureView = chDrownTextView
        AutoTextActivity.start(activity, drownList, normalStr, hintStr)
    }

    override fun onScanClick(scanView: ChScan) {
        if (dataManager.editStatus == 3) {
            ToastUtils.show("当前页面不可编辑")
            return
        }
        // The scan view is stored before the picker opens with request code 8233, and the returned
        // image is matched to it by that code.
        dataManager.scanView = scanView
        PhotoPickHelper.selectPhoto(
            activity,
            requestCode = 8233
        )
    }

    override fun onTableEdit(chTableView: ChTableView) {
        // This only records the table; handleTableResult later writes the returned row into it.
        activity.tableView = chTableView
    }

    override fun onUpdatePhoto(chPhotoView: PhotoPicker, updatePic: UploadImage) {
        dataManager.patientInfo = chPhotoView
        activity.uploadPhoto(updatePic)
    }

    override fun openDoubtPhoto(
        chPhotoView: PhotoPicker,
        updatePic: UploadImage?,
        position: Int
    ) {
        // Without an image nothing is stored or opened; the stored picker changes only when the
        // doubt screen is actually started.
        if (updatePic == null) return

        dataManager.patientInfo = chPhotoView
        val image = updatePic.imgsBean

        DoubtPhotoActivity.startForResult(
            activity,
            dataManager.patientName,
            image?.patientId,
            dataManager.patientNumber,
            dataManager.visitName,
            image?.moduleName,
            image?.approveTypeStr,
            image?.remark,
            image?.imgUrl,
            image?.imgId,
            true,
            position
        )
    }

    override fun onTableCellClick(
        chTableView: ChTableView, dataColumn: ViewColumn?, data: InputTableRow?,
        position: Int
    ) {
        if (dataManager.editStatus == 3) {
            ToastUtils.show("当前页面不可编辑")
            return
        }
        // Nothing opens without table columns, and the table view is left unchanged.
        if (dataColumn?.tableDataList == null || dataColumn.tableDataList!!.isEmpty()) return
        // The table is stored and the views refreshed before the table screen opens, so the
        // returned row has a target.
        onTableEdit(chTableView)
        activity.refreshViews()

        // 启动新页面
        TableNavigator.startTableActivity(
            activity,
            dataColumn.columnName,
            data,
            dataColumn.columnId,
            dataManager.visitId,
            dataManager.moduleId,
            dataManager.dataId,
            dataManager.patientId,
            position,
            dataManager.itemList,
            chTableView.getTableLists(),
            false,
            dataColumn,
            dataManager.ocrSupplier
        )
    }

    override fun onTableDataChanged(chTableView: ChTableView, data: InputTableRow?) {
        if (dataManager.editStatus == 3) {
            ToastUtils.show("当前页面不可编辑")
            return
        }

        // Options can only be merged into itemList entries, so a null row or an empty item list
        // ends the method.
        if (data == null || dataManager.itemList.isNullOrEmpty()) return

        val tableLists = data.fieldCollection
        if (tableLists != null) {
            // For each cell, the matching item gets the cell's value as a new option unless it
            // already has an option with that value, where only the text before '#' is compared.
            // For example, "Other#note" is checked as "Other" and, if missing, stored whole with
            // isOther 1.
            for (inputTableField in tableLists) {
                val prescription = findFieldById(inputTableField.fieldID)
                if (prescription != null) {
                    var selectData = prescription.selectData
                    if (selectData == null) {
                        selectData = ArrayList()
                    }
                    if (!hasSelectValue(
                            stripHashSuffix(inputTableField.inputValue),
                            selectData
                        )
                    ) {
                        val selectOption = SelectOption()
                        selectOption.selectValue = inputTableField.inputValue
                        selectOption.selectData = inputTableField.inputKey
                        selectOption.isOther = if (hasHashSuffix(inputTableField.inputValue)) 1 else 0
                        selectData.add(selectOption)
                    }
                    // The list is assigned back so that a newly created list gets attached to the
                    // item.
                    prescription.selectData = selectData
                }
            }
        }
    }

    // ==================== 内部工具 ====================
    private fun stripHashSuffix(inputValue: String?): String? {
        // Only the text before the first '#' is kept: "a#b#c" becomes "a", and a value with no '#'
        // comes back unchanged.
        var vValue = inputValue
        if (!vValue.isNullOrEmpty()) {
            if (vValue.contains("#")) {
                vValue = vValue.substring(0, vValue.indexOf("#"))
            }
        }
        return vValue
    }

    private fun findFieldById(fieldId: String?): MedRecycleData.MedRecycleItem? {
        val itemList = dataManager.itemList
        if (itemList != null) {
            for (medRecycleItem in itemList) {
                // Blank ids never match, and the first item with an equal fieldId is returned.
                if (!fieldId.isNullOrEmpty() && !medRecycleItem.fieldId.isNullOrEmpty() && fieldId == medRecycleItem.fieldId) {
                    return medRecycleItem
                }
            }
        }
        return null
    }

    private fun hasSelectValue(selectValue: String?, selectData: List<SelectOption>): Boolean {
        for (selectOption in selectData) {
            // A blank value never counts as present, so blank input is always treated as a new
            // option.
            if (!selectValue.isNullOrEmpty() && !selectOption.selectValue.isNullOrEmpty() && selectValue == selectOption.selectValue) {
                return true
            }
        }
        return false
    }

    private fun hasHashSuffix(inputValue: String?): Boolean {
        return !inputValue.isNullOrEmpty() && inputValue.contains("#")
    }

    /**
     * 检查字段是否可编辑（状态检查）
     */
    override fun canEdit(): Boolean {
        // This is the same read-only test the edit entry points use.
        return dataManager.editStatus != 3
    }

    fun handleImageResult(resultCode: Int, data: Intent?, parseDataManager: AddPatientOcrPresenter?) {
        // Cancelled results or results with no data are ignored.
        if (Activity.RESULT_OK != resultCode || data == null) return

        PhotoPickHelper.handleResult(data) { paths: List<String>?, isFromCamera: Boolean ->
            if (paths.isNullOrEmpty()) return@handleResult

            val uploadImages = ArrayList<UploadImage>()
            for (path in paths) {
                val item = UploadImage()
                item.url = path
                // Each image records whether it came from the camera, as reported by the helper.
                item.isCheckOriginal = isFromCamera
                uploadImages.add(item)
            }
            // The new images replace the stored picker's photos, and only then does the OCR
            // presenter upload pending photos.
            dataManager.patientInfo?.replacePhotos(uploadImages)

            parseDataManager?.uploadPendingPhotos()
        }
    }

    class ShowHideCallback(private val parseDataManager: AddPatientOcrPresenter?, private val group: ViewGroup) : ShowHideListener {
        override fun onSuccess(showHideEntity: VisibilityRule) {
            // The flag is switched off on both success and error, so after the first response
            // bindData skips the show/hide pass until the flag is set again; later responses are
            // still applied.
            ViewVisibilityManager.isEnabled = false
            AppLog.logTaggedError("SHOW", "onSucess: $showHideEntity")
            ViewVisibilityManager.applyShowHide(showHideEntity, group)
        }

        override fun onError(str: String) {
            ViewVisibilityManager.isEnabled = false
        }
    }

    fun bindData(uiModeImpl: ParseViewBuilder, viewGroup: ViewGroup, parseDataManager: AddPatientOcrPresenter?) {
        //数据回显
        AppLog.logWithTag("audioVoiceTag", "dataJson:" + dataManager.dataJson)
        // Saved data is filled in first, so the initial values, the locking and the show/hide pass
        // below act on the restored form.
        uiModeImpl.fillData(dataManager.dataJson, viewGroup)
        AppLog.logWithTag(
            "dataMnaager",
            "dataManager:" + dataManager.prescriptions?.firstOrNull()?.columnName
        )


        //  初始化值
        if (!dataManager.isAddNewPatientFlag) {
            // Initial field values are loaded only for an existing patient, not when adding a new
            // one.
            parseDataManager?.loadFieldInitValues()
        }


        //如果是CRA或者PM或者不可编辑状态，所有字段置灰不能点击
        if (RoleChecker.isCra || RoleChecker.isPm || dataManager.editStatus == 3) {
            // Fields are locked after they are filled, so CRA, PM or read-only users still see the
            // saved values.
            uiModeImpl.setUnClickable(viewGroup)
        }

        //新增患者时，设置收费科室
        if (dataManager.isAddNewPatientFlag) {
            val project = AppConstants.ProjectStore.getProject()
            uiModeImpl.bindChargeHospital(
                project?.hospitalDDL,
                viewGroup,
                dataManager.isAddNewPatientFlag,
                object : ChEditText.OptionSelectListener {
                    override fun onOptionSelected(option: SelectOption) {
                        // The chosen charge hospital's id is kept in hostId for later use.
                        dataManager.hostId = option.id
                    }
                })

            //拍摄身份证回填字段
            uiModeImpl.fillIdCard(
                dataManager.idCareName,
                dataManager.idCareCode,
                dataManager.idCareFolk,
                dataManager.idCareAddress,
                viewGroup
            )
        }

        //显示隐藏
        if (ViewVisibilityManager.isEnabled) {
            // One show/hide request is sent per value group, each with its own callback on the
            // same view group, and the first argument is always empty.
            val valueList = FormViewHelper.collectValueGroups(viewGroup)
            for (entities in valueList) {
                val json = JsonHelper.instance.gson.toJson(entities)
                parseDataManager?.parseShowHide("", json, ShowHideCallback(parseDataManager, viewGroup))
            }
        }
    }

    /**
     * 上传图片后进行识别
     */
    fun recognizeFile(filePath: String?, parseDataManager: AddPatientOcrPresenter?) {
        // Unlike onOcrResult, this variant closes the dialog as soon as the path is ready and
        // recognizes the image with empty ocr and event ids.
        if (filePath.isNullOrEmpty()) return

        activity.showLoadingDialog()
        if (parseDataManager != null) {
            parseDataManager.pushPhoto(filePath, object : FilePathListener {
                override fun onPathReady(path: String) {
                    activity.dismissLoadingDialog()
                    parseDataManager.recognizeImage("", "", path)
                }

                override fun onError(message: String?) {
                    activity.dismissLoadingDialog()
                }
            })
        }
    }
}
