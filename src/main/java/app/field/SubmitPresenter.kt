/*
 * Runs the network work for the after-submission screen: loading question tabs, listing, adding
 * and deleting module images, uploading photo files and passing all tasks. Each request takes
 * project, role and user IDs from AppConstants.ProjectStore. It takes visit, module, data and
 * patient IDs from the shared SubmitIntentDataManager, whose questionMode may be null, so those
 * IDs may be sent as null. Calls go through DataRequester with a LoadCallback that registers its
 * disposable with the activity. Most calls show a loading dialog first and dismiss it in both
 * onSuccess and onError. submitImageList adds the new images before deleting the replaced old
 * path.
 */
package app.field

import app.callback2.FileTransferListener
import app.callback2.LoadCallback
import app.common.AppConstants
import app.common.AppLog
import app.common.FilePushManager
import app.common.PushFileRouteType
import app.common.ToastUtils
import app.common2.UploadImage
import app.model4.PatientApproval
import app.network.ApiClient
import app.network.DataRequester
import questionnaire.TabBean
import app.task.QuestionMode
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.submit.activity.AfterSubmissionActivity

/**
 * Keeps no state beyond the activity and the intent data manager; every result is pushed back into
 * the activity through its methods.
 */
class SubmitPresenter(
    val activity: AfterSubmissionActivity,
    val submitIntentDataManager: SubmitIntentDataManager
) {

    /**
     * Only the first entry of the project's role list is used. With no roles, the role ID and name
     * are sent as empty strings, and a null ID also becomes an empty string. For example, roles
     * [{id=null, roleName="A"}] send id "" and roleName "A". The returned tabs build the
     * fragments, and an error message is shown as a toast.
     */
    fun loadQuestionList() {
        activity.showLoadingDialog()
        val projectConfig = AppConstants.ProjectStore.getProject()
        var roleName = ""
        var id = ""
        val roleList = projectConfig?.roleList
        if (!roleList.isNullOrEmpty()) {
            val roleId = roleList[0].id
            id = if (roleId.isNullOrEmpty()) "" else roleId
            val roleNameTemp = roleList[0].roleName
            if (!roleNameTemp.isNullOrEmpty()) {
                roleName = roleNameTemp
            }
        }
        // The last argument is the localized R.string.all text, so the value sent follows the
        // device language.
        DataRequester.instance
            .loadWithSimpleListener(
                ApiClient.apiService.getColNum(
                    projectConfig?.id,
                    submitIntentDataManager.questionMode?.visitId,
                    submitIntentDataManager.questionMode?.moduleId,
                    id,
                    roleName,
                    submitIntentDataManager.questionMode?.dataId,
                    AppConstants.ProjectStore.getLoginInfo()?.userId,
                    submitIntentDataManager.questionMode?.patientId,
                    activity.getString(R.string.all)
                ),
                object : LoadCallback<List<TabBean>> {
                    override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                        activity.addSubscription(disposable)
                    }

                    override fun onSuccess(data: List<TabBean>?) {
                        activity.dismissLoadingDialog()
                        activity.setupFragments(data)
                    }

                    override fun onError(msg: String?) {
                        activity.dismissLoadingDialog()
                        ToastUtils.show(msg)
                    }
                })
    }

    /**
     * Sends the same getColNum request as loadQuestionList, but on success only the tab titles are
     * set. On error the dialog is dismissed without any toast.
     */
    fun loadAnswerList() {
        activity.showLoadingDialog()
        val projectConfig = AppConstants.ProjectStore.getProject()
        var roleName = ""
        var id = ""
        val roleList = projectConfig?.roleList
        if (!roleList.isNullOrEmpty()) {
            val roleId = roleList[0].id
            id = if (roleId.isNullOrEmpty()) "" else roleId
            val roleNameTemp = roleList[0].roleName
            if (!roleNameTemp.isNullOrEmpty()) {
                roleName = roleNameTemp
            }
        }


        DataRequester.instance
            .loadWithSimpleListener(
                ApiClient.apiService.getColNum(
                    projectConfig?.id,
                    submitIntentDataManager.questionMode?.visitId,
                    submitIntentDataManager.questionMode?.moduleId,
                    id,
                    roleName,
                    submitIntentDataManager.questionMode?.dataId,
                    AppConstants.ProjectStore.getLoginInfo()?.userId,
                    submitIntentDataManager.questionMode?.patientId,
                    activity.getString(R.string.all)
                ),
                object : LoadCallback<List<TabBean>> {
                    override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                        activity.addSubscription(disposable)
                    }

                    override fun onSuccess(data: List<TabBean>?) {
                        activity.dismissLoadingDialog()
                        activity.setTabTitles(data)
                    }

                    override fun onError(msg: String?) {
                        activity.dismissLoadingDialog()
                    }
                })
    }

    /**
     * Deletes a server image by its full path, using the first role's ID. A missing dataId or
     * moduleId is sent as an empty string rather than null. On success the item at adapterPosition
     * is dropped from the photo adapter, so that position must still point at the same item when
     * the response arrives.
     */
    fun deleteImage(adapterPosition: Int, fullUrlPath: String?) {
        activity.showLoadingDialog()
        val projectConfig = AppConstants.ProjectStore.getProject()
        var id=""
        val roleList = projectConfig?.roleList
        if (!roleList.isNullOrEmpty()) {
            val roleId = roleList[0].id
            id = if (roleId.isNullOrEmpty()) "" else roleId
        }
        val questionMode = submitIntentDataManager.questionMode
        AppLog.logWithTag(
            "submitTag",
            "dataId:" + questionMode?.dataId + ",moduleId:" + questionMode?.moduleId
        )
        DataRequester.instance
            .loadWithSimpleListener(
                ApiClient.apiService.deleteImages(
                    fullUrlPath,
                    AppConstants.ProjectStore.getLoginInfo()?.userId,
                    projectConfig?.id,
                    id,
                    questionMode?.dataId ?: "",
                    questionMode?.moduleId ?: ""
                ),
                object : LoadCallback<Any?> {
                    override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                        activity.addSubscription(disposable)
                    }

                    override fun onSuccess(data: Any?) {
                        activity.dismissLoadingDialog()
                        // Skipped when imageAdapter has not been assigned; the toast still shows.
                        submitIntentDataManager.imageAdapter?.deletePhoto(adapterPosition)
                        ToastUtils.show("删除成功")
                    }

                    override fun onError(msg: String?) {
                        activity.dismissLoadingDialog()
                        ToastUtils.show(msg)
                    }
                })
    }

    /**
     * Runs without a loading dialog, and errors are ignored. Each returned PatientApproval is
     * wrapped into an UploadImage that carries its imgUrl twice and the record itself as the last
     * argument.
     */
    fun loadImageList() {
        DataRequester.instance
            .loadWithSimpleListener(
                ApiClient.apiService.getModuleVisitImages(
                    AppConstants.ProjectStore.getLoginInfo()?.userId,
                    submitIntentDataManager.questionMode?.dataId,
                    submitIntentDataManager.questionMode?.moduleId
                ),
                object : LoadCallback<List<PatientApproval>?> {
                    override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                        activity.addSubscription(disposable)
                    }

                    override fun onSuccess(data: List<PatientApproval>?) {
                        val uploadImages: MutableList<UploadImage> = ArrayList()
                        // A null response leaves the list empty, so setPhotoList receives an empty
                        // list rather than null.
                        data?.forEach {
                            AppLog.logWithTag("valueTag","Img_Url:${it.imgUrl}")
                            uploadImages.add(
                                UploadImage(
                                    100,
                                    "",
                                    it.imgUrl,
                                    it.imgUrl,
                                    1,
                                    2,
                                    it
                                )
                            )
                        }
                        activity.setPhotoList(uploadImages)
                    }

                    override fun onError(msg: String?) {}
                })
    }

    /**
     * Sends passAllTasks with the same first-role selection as the loaders. On success the
     * activity's onVisitPassSuccess runs; on error the message is shown as a toast.
     */
    fun submitAnswer() {
        activity.showLoadingDialog()
        val projectConfig = AppConstants.ProjectStore.getProject()
        var roleName = ""
        var id = ""
        val roleList = projectConfig?.roleList
        if (!roleList.isNullOrEmpty()) {
            val roleId = roleList[0].id
            id = if (roleId.isNullOrEmpty()) "" else roleId
            val roleNameTemp = roleList[0].roleName
            if (!roleNameTemp.isNullOrEmpty()) {
                roleName = roleNameTemp
            }
        }

        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.passAllTasks(
                projectConfig?.id,
                submitIntentDataManager.questionMode?.patientId,
                submitIntentDataManager.questionMode?.dataId,
                submitIntentDataManager.questionMode?.moduleId,
                AppConstants.ProjectStore.getLoginInfo()?.userId,
                id,
                roleName
            ),
            object : LoadCallback<Any?> {
                override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                    activity.addSubscription(disposable)
                }

                override fun onSuccess(data: Any?) {
                    activity.dismissLoadingDialog()
                    activity.onVisitPassSuccess()
                }

                override fun onError(msg: String?) {
                    activity.dismissLoadingDialog()
                    ToastUtils.show(msg)
                }
            })
    }

    /**
     * Uses the passed questionMode instead of the manager's, and it is non-null here, so its IDs
     * are read without safe calls.
     */
    fun submitImageList(
        imageList: List<String>,
        oldPath: String?,
        questionMode: QuestionMode
    ) {
        activity.showLoadingDialog()
        // The paths are joined with commas, and the trailing comma is then cut. For example,
        // ["a.jpg","b.jpg"] builds "a.jpg,b.jpg," and then "a.jpg,b.jpg". An empty list leaves "".
        var imgPath = ""
        for (item in imageList) {
            imgPath += "$item,"
        }
        if (imgPath.endsWith(",")) {
            imgPath = imgPath.substring(0, imgPath.length - 1)
        }

        val projectConfig = AppConstants.ProjectStore.getProject()
        var id = ""
        val roleList = projectConfig?.roleList
        if (!roleList.isNullOrEmpty()) {
            val roleId = roleList[0].id
            id = if (roleId.isNullOrEmpty()) "" else roleId
        }
        DataRequester.instance
            .loadWithSimpleListener(
                ApiClient.apiService.addImages(
                    questionMode.visitId,
                    imgPath,
                    questionMode.moduleId,
                    projectConfig?.id,
                    questionMode.dataId,
                    AppConstants.ProjectStore.getLoginInfo()?.userId,
                    questionMode.patientId,
                    id
                ),
                object : LoadCallback<Any?> {
                    override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                        activity.addSubscription(disposable)
                    }

                    // The old path is deleted only after the new images are added, so a failed add
                    // never removes the image it was meant to replace.
                    override fun onSuccess(data: Any?) {
                        activity.dismissLoadingDialog()
                        activity.markUploadingPhotos()
                        submitOldPath(oldPath)
                    }

                    override fun onError(msg: String?) {
                        activity.dismissLoadingDialog()
                        ToastUtils.show(msg)
                    }
                })
    }

    /**
     * Does nothing for a null or empty path. Otherwise it deletes that path using dataId and
     * moduleId read from the manager itself, not from questionMode. The outcome is only logged: no
     * dialog, toast or adapter change.
     */
    private fun submitOldPath(oldPath: String?) {
        AppLog.logWithTag("submitTag", "oldPath:$oldPath")
        if (oldPath.isNullOrEmpty()) {
            return
        }

        val project = AppConstants.ProjectStore.getProject()
        var roleId = ""
        val roleList = project?.roleList
        if (!roleList.isNullOrEmpty()) {
            val id = roleList[0].id
            roleId = if (id.isNullOrEmpty()) "" else id
        }
        DataRequester.instance
            .loadWithSimpleListener(
                ApiClient.apiService.deleteImages(
                    oldPath,
                    AppConstants.ProjectStore.getLoginInfo()?.userId,
                    project?.id,
                    roleId,
                    submitIntentDataManager.dataId ?: "",
                    submitIntentDataManager.moduleId ?: ""
                ), object : LoadCallback<Any?> {
                    override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                    }

                    override fun onSuccess(data: Any?) {
                        AppLog.logWithTag("submitTag", "data:$data")
                    }

                    override fun onError(msg: String?) {
                        AppLog.logWithTag("submitTag", "message:$msg")
                    }
                })
    }

    /**
     * pushPhoto sets status to 0 while pushing, 1 on success and 2 on failure. So this retries
     * only failed items with itemType 0, skipping ones already pushed or still in flight.
     */
    fun pushPendingPhotos(photoList: List<UploadImage>?) {
        if (photoList.isNullOrEmpty()) return
        photoList.forEach {
            // Any status other than 0 or 1 is retried, for example 2. Items whose itemType is not
            // 0 are never pushed here. Each retry passes null as oldPath, which then reaches
            // autoSave.
            if (it.itemType == 0 && it.status != 1 && it.status != 0) {
                pushPhoto(it, null)
            }
        }
    }

    /**
     * Sets status 0 and progress 0 before the upload starts, so pushPendingPhotos skips the item
     * while it is in flight. The file at url is uploaded through FilePushManager using
     * isCheckOriginal and the item's current route. Each callback updates the item and then calls
     * imageAdapter.removePhoto with it.
     */
    fun pushPhoto(updatePic: UploadImage, oldPath: String?) {
        AppLog.logWithTag("submitTag", "pushPhoto-oldPath:$oldPath")
        updatePic.status = 0
        updatePic.progress = 0
        submitIntentDataManager.imageAdapter?.removePhoto(updatePic)

        FilePushManager.pushFromActivity(activity, updatePic.url, object :
                FileTransferListener {
                override fun onPathReady(path: String) {
                    // The returned path replaces both url and value, and the item is marked done
                    // with status 1 and progress 100. oldPath is then handed to the activity's
                    // autoSave.
                    updatePic.url = path
                    updatePic.value = path
                    updatePic.status = 1
                    updatePic.progress = 100
                    updatePic.isSaveIng = false
                    AppLog.logWithTag("updateTag", "path:$path")
                    submitIntentDataManager.imageAdapter?.removePhoto(updatePic)
                    activity.autoSave(oldPath)
                }

                override fun onProgress(value: Int) {
                    // Stores the reported progress as given, without clamping.
                    updatePic.progress = value
                    submitIntentDataManager.imageAdapter?.removePhoto(updatePic)
                }

                override fun onError(msg: String?) {
                    // Status 2 makes the item eligible for pushPendingPhotos again. progress is
                    // set to 100, as on success.
                    updatePic.status = 2
                    updatePic.progress = 100
                    updatePic.isSaveIng = false
                    // switch to another upload route for the next attempt
                    updatePic.pushFromTypeEnum = when (updatePic.pushFromTypeEnum) {
                        // Routes rotate from ALI to NET to TEN and then back to ALI, and any other
                        // value goes to ALI. For example, a failure on NET makes the next attempt
                        // use TEN.
                        PushFileRouteType.PUSH_FILE_TO_NET -> PushFileRouteType.PUSH_FILE_TO_TEN
                        PushFileRouteType.PUSH_FILE_TO_ALI -> PushFileRouteType.PUSH_FILE_TO_NET
                        else -> PushFileRouteType.PUSH_FILE_TO_ALI
                    }
                    submitIntentDataManager.imageAdapter?.removePhoto(updatePic)
                }
            },
            updatePic.isCheckOriginal,
            updatePic.pushFromTypeEnum
        )
    }
}
