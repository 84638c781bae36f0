/*
 * Loads the question form's data, uploads its photos and submits its answer. submitRecord requests
 * the column JSON for the fragment and starts loadFieldList, which fills fieldList and
 * isDataLoaded for medicine-recycle questions. onFilesPicked puts picked files into the
 * PhotoPicker stored by the presenter and uploads them through uploadPhoto, which reports each
 * change of state back to that picker. validateAndSubmit checks the form against questionType and
 * the operate-type flag and then calls submitQuestion. Every request hands its Disposable to the
 * fragment.
 */
package app.field

import android.app.Activity
import android.content.Intent
import io.reactivex.disposables.Disposable
import app.callback2.FileTransferListener
import app.callback2.LoadCallback
import app.common.AppLog
import app.common.FilePushManager
import app.common.PhotoPickHelper
import app.common.AppConstants.ProjectStore
import app.common.PushFileRouteType
import app.common.ToastUtils
import app.common2.SelectOption
import app.common2.UploadImage
import app.config.BaseDataPresenter
import app.network.ApiClient
import app.network.DataRequester
import app.task.QuestionMode
import app.visit.MedRecycleData
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.submit.fragment.FieldCraQuesFragment
import java.net.URLEncoder

class FieldCraQuesSubmitter(baseFragment: FieldCraQuesFragment, baseDataManager: FieldCraQuesDataManager)
    : BaseDataPresenter<FieldCraQuesFragment, FieldCraQuesDataManager>(baseFragment, baseDataManager) {

    /**
     * Runs only when isMedicineRecycle is 1. It uses title, userId and remark as the request
     * parameters.
     */
    private fun loadFieldList() {
        val questionMode = dataManager.questionMode
        if (questionMode == null || questionMode.isMedicineRecycle != 1) {
            return
        }
        val request = ApiClient.apiService.getMedicineCodeOptions(
            dataManager.title,
            ProjectStore.loginInfo?.userId,
            dataManager.remark
        )
        DataRequester.instance.loadWithSimpleListener(request, object : LoadCallback<MedRecycleData> {
            override fun onSubscribe(d: Disposable?) {
                fragment.addDisposable(d)
            }

            // A failed load shows nothing and leaves fieldList and isDataLoaded as they were.
            override fun onError(errorMsg: String?) {
            }

            override fun onSuccess(data: MedRecycleData?) {
                dataManager.fieldList = data?.medRecycleList
                dataManager.isDataLoaded = true
                fragment.applyOptionsData()
            }
        })
    }

    private fun submitQuestion(
        questionMode: QuestionMode,
        value: String?,
        instructionStr: String?,
        questionType: Int,
        optionValue: String?,
    ) {
        // The loading indicator opened here is closed in both onError and onSuccess.
        fragment.showLoading()
        val session = ProjectStore
        val project = session.project
        val projectId = project?.id ?: ""
        var roleId = ""
        var roleName = ""
        val roleList = project?.roleList
        // Only the first role of the project is sent. Role id and name stay "" when there is no
        // project or the role list is empty.
        if (!roleList.isNullOrEmpty()) {
            val role = roleList[0]
            roleId = role.id ?: ""
            roleName = role.roleName ?: ""
        }
        // The instruction text is form-encoded as UTF-8 before sending, so "a b" is sent as "a+b".
        val request = ApiClient.apiService.submitTaskQuestion(
            roleName, projectId, questionMode.moduleId, questionMode.patientId,
            roleId, questionType, questionMode.dataId, questionMode.visitId,
            questionMode.questionHistoryId, questionMode.columnId,
            URLEncoder.encode(instructionStr, "utf-8"), questionMode.mongoId,
            value, questionMode.rowId, session.loginInfo?.userId, optionValue
        )
        DataRequester.instance.loadWithSimpleListener(request, object : LoadCallback<Any> {
            override fun onSubscribe(d: Disposable?) {
                fragment.addDisposable(d)
            }

            override fun onError(errorMsg: String?) {
                fragment.dismissLoading()
                ToastUtils.show(errorMsg)
            }

            override fun onSuccess(data: Any?) {
                fragment.dismissLoading()
                // The fragment is told the save succeeded only after the loading indicator is
                // dismissed.
                fragment.onSaveSuccess()
            }
        })
    }

    private fun uploadPendingPhotos() {
        val tmpList: List<UploadImage>? = dataManager.photoView?.getPhotoList()
        if (tmpList.isNullOrEmpty()) {
            return
        }
        for (info in tmpList) {
            // Status 0 is set when an upload starts and 1 when it finishes. Only itemType 0
            // entries with any other status, such as the 2 set on failure, are sent.
            if (info.itemType == 0 && info.status != 1 && info.status != 0) {
                uploadPhoto(info)
            }
        }
    }

    /**
     * Starts two independent requests: the column JSON and, when isMedicineRecycle is 1, the field
     * list. Neither waits for the other, so loadTableContent and applyOptionsData may run in
     * either order.
     */
    fun submitRecord() {
        val project = ProjectStore.project
        var roleId: String? = ""
        val roleList = project?.roleList
        // roleId is the first role's id and may be null. It stays "" when there are no roles.
        if (!roleList.isNullOrEmpty()) {
            roleId = roleList[0].id
        }
        val request = ApiClient.apiService.getQuestionColumnJson(
            dataManager.questionMode?.fieldId,
            project?.id,
            dataManager.answer,
            dataManager.title,
            roleId
        )
        DataRequester.instance.loadWithSimpleListener(request, object : LoadCallback<String> {
            override fun onSubscribe(d: Disposable?) {
                fragment.addDisposable(d)
            }

            override fun onError(errorMsg: String?) {
                ToastUtils.show(errorMsg)
            }

            override fun onSuccess(data: String?) {
                fragment.loadTableContent(data)
            }
        })
        loadFieldList()
    }

    fun onFilesPicked(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        // Each picked path becomes a new UploadImage that carries the picker's original-image
        // flag. The list replaces the picker's photos, and uploadPendingPhotos then sends the
        // entries its status filter allows.
        PhotoPickHelper.pickFiles(data) { selectedList, originalOpen ->
            if (selectedList.isNullOrEmpty()) {
                return@pickFiles
            }
            val uploadImages = ArrayList<UploadImage>()
            for (imgPath in selectedList) {
                val info = UploadImage()
                info.url = imgPath
                info.isCheckOriginal = originalOpen
                uploadImages.add(info)
            }
            dataManager.photoView?.replacePhotos(uploadImages)
            uploadPendingPhotos()
        }
    }

    fun uploadPhoto(updatePic: UploadImage) {
        // The image is reset to 0/0 and the picker is refreshed through removePhoto at the start
        // and after each progress, success or error callback.
        updatePic.status = 0
        updatePic.progress = 0
        dataManager.photoView?.removePhoto(updatePic)
        FilePushManager.pushFromFragment(
            fragment, updatePic.url, object : FileTransferListener {
                override fun onPathReady(path: String) {
                    // On success both url and value take the returned path, and status 1 with
                    // progress 100 marks the image done.
                    updatePic.url = path
                    updatePic.value = path
                    updatePic.status = 1
                    updatePic.progress = 100
                    AppLog.logWithTag("updateTag", "path:$path")
                    dataManager.photoView?.removePhoto(updatePic)
                }

                override fun onError(msg: String?) {
                    // Status 2 with progress 100 marks a failure, which uploadPendingPhotos will
                    // send again.
                    updatePic.status = 2
                    updatePic.progress = 100
                    // Switch to another upload route for the next attempt
                    updatePic.pushFromTypeEnum = when (updatePic.pushFromTypeEnum) {
                        // Routes rotate NET to TEN, ALI to NET, and anything else (including TEN
                        // or none) to ALI. Starting from ALI, three failures give NET, then TEN,
                        // then ALI.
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
                    dataManager.photoView?.removePhoto(updatePic)
                }

                override fun onProgress(progress: Int) {
                    updatePic.progress = progress
                    dataManager.photoView?.removePhoto(updatePic)
                }
            }, updatePic.isCheckOriginal, updatePic.pushFromTypeEnum
        )
    }

    fun validateAndSubmit(instructionStr: String?, typeStr: String?, optionItem: SelectOption?) {
        val questionMode = dataManager.questionMode
        // Without a question mode nothing is validated or sent.
        if (questionMode == null) {
            return
        }
        AppLog.logWithTag("fieldTag", "questionMode:$questionMode")
        if (!dataManager.isOperateTypeSelected) {
            ToastUtils.show(fragment.getString(R.string.pls_select_operate_type))
            return
        }
        // Type 2 needs an instruction and a chosen type that is neither empty nor the "select"
        // placeholder text. Type 3 needs only an instruction. Any other type is not checked
        // further.
        when (dataManager.questionType) {
            2 -> {
                if (instructionStr.isNullOrEmpty()) {
                    ToastUtils.show(fragment.getString(R.string.fill_instruction))
                    return
                }
                if (typeStr.isNullOrEmpty() || typeStr == fragment.getString(com.facepp.library.R.string.select)) {
                    ToastUtils.show(fragment.getString(R.string.pls_select_question_type))
                    return
                }
            }
            3 -> {
                if (instructionStr.isNullOrEmpty()) {
                    ToastUtils.show(fragment.getString(R.string.fill_instruction))
                    return
                }
            }
            else -> {}
        }
        // The option's value is sent only when an option is given and questionType is not 1.
        // Otherwise it is "", as is a null or empty selectValue.
        val selectValue = if (optionItem != null && dataManager.questionType != 1) {
            if (optionItem.selectValue.isNullOrEmpty()) "" else optionItem.selectValue
        } else {
            ""
        }
        // The optionValue argument comes separately from selectedValueOption in the data manager,
        // not from optionItem.
        submitQuestion(
            questionMode,
            selectValue,
            instructionStr,
            dataManager.questionType,
            dataManager.selectedValueOption?.selectValue
        )
    }
}
