/*
 * Presenter for a field-editing screen. It loads the field's JSON, range and condition settings,
 * linked column ids and medicine-recycle options from the API, and hands each result to the
 * fragment. On submit it reads the form, checks the reply text the page mode requires, and sends
 * either a single question reply or a multi-party reply. All shared state lives in dataManager:
 * questionMode, the flags isInitialized, isEditable, isLocked and isHasChanges, currentTag and
 * currentPhotoView. onSubmitClick sets isLocked and isHasChanges before submitReply reads them.
 * Every request hands its Disposable to fragment.addDisposable, and photo uploads move to another
 * route after each failure.
 */
package app.field

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import app.request.ChangeDataRequest
import app.callback2.FileTransferListener
import app.callback2.LoadCallback
import app.callback2.MessageResultCallback
import app.common.AppConstants
import app.common.AppLog
import app.common.FilePushManager
import app.common.PhotoPickHelper
import app.common.PushFileRouteType
import app.common.ToastUtils
import app.common2.UploadImage
import app.config.BaseDataPresenter
import app.config.JsonHelper
import app.listener.NullCheckListener
import app.network.ApiClient
import app.network.DataRequester
import app.photo.RangeConfig
import app.report.ReportDataHelper
import app.ui.ParseViewBuilder
import app.visit.MedRecycleData
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.submit.fragment.FieldHandleFragment
import java.net.URLEncoder

/**
 *
 * 字段管理（填写）
 *
 */
class FieldHandlePresenter(fragment: FieldHandleFragment, fieldManager: FieldDataManager) : BaseDataPresenter<FieldHandleFragment, FieldDataManager>(fragment, fieldManager) {

    /**
     * 提交多方回复
     *
     * @param result 表单最新的数据
     * @param currAction 当前的操作（提交）
     */
    private fun submitReply(result: String, currAction: Int, contentTen: String?, contentAsher: String?) {
        // Maps the page action to a reply role: 2 gives "1", 3 gives "2", and 4 depends on
        // isHasChanges. When onSubmitClick reaches here with action 4, it has just set
        // isHasChanges to true, so the role is "1". Any other action, such as 1, gives null, and
        // only a toast is shown.
        val role = when (currAction) {
            2 -> "1"

            3 -> "2"

            4 -> if (dataManager.isHasChanges) "1" else "2"

            else -> null
        }
        if (role.isNullOrEmpty()) {
            ToastUtils.show("获取回复角色失败")
        } else {
            fragment.showLoading()
            val projectBean = AppConstants.getProject()
            // The role comes from the first entry of the project's roleList. `isEmpty() != false`
            // is true when the project is null, the list is null or the list is empty, so all
            // three cases send "" instead of throwing.
            val roleId = if (projectBean?.roleList?.isEmpty() != false) "" else projectBean.roleList[0].id
            val roleName = if (projectBean?.roleList?.isEmpty() != false) "" else projectBean.roleList[0].roleName
            val api = ApiClient.getInstance().apiService
            val questionMode = dataManager.questionMode
            val loginInfo = AppConstants.getLoginInfo()
            // Sends the form JSON (empty when isInitialized is true) together with the question's
            // identifiers and both reply texts. isInitialized is sent as the string "true" or
            // "false" in two separate parameters.
            DataRequester.getInstance().loadWithSimpleListener(api.replyMultipleQuestion(
                projectBean?.id,
                questionMode?.dataId,
                questionMode?.mongoId,
                questionMode?.patientId,
                questionMode?.visitId,
                questionMode?.moduleId,
                questionMode?.columnId,
                questionMode?.rowId,
                "true",
                loginInfo?.userId,
                roleId, roleName,
                result,
                questionMode?.columnValue,
                fragment.getTableId(),
                dataManager.isInitialized.toString(),
                contentTen,
                fragment.getTitleText(),
                dataManager.isInitialized.toString(), contentAsher,
                role
            ), object : LoadCallback<Any> {
                // As in every request in this class, the subscription is passed to the fragment
                // through addDisposable.
                override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                    fragment.addDisposable(disposable)
                }

                // Loading is dismissed before the fragment finishes with a result, so the spinner
                // does not outlive the successful save.
                override fun onSuccess(data: Any?) {
                    fragment.dismissLoading()
                    ToastUtils.show("保存成功")
                    fragment.finishWithResult()
                }

                override fun onError(error: String?) {
                    fragment.dismissLoading()
                    ToastUtils.show(error)
                }

            })
        }
    }

    /**
     * 获取药品回收配置数据
     */
    private fun loadRecordDetail() {
        val questionMode = dataManager.questionMode
        // The elvis `return` leaves the method when questionMode or isMedicineRecycle is null.
        // Only the value 1 starts the options request.
        if ((questionMode?.isMedicineRecycle ?: return) == 1) {
            val api = ApiClient.getInstance().apiService
            val loginInfo = AppConstants.getLoginInfo()
            DataRequester.getInstance().loadWithSimpleListener(api.getMedicineCodeOptions(dataManager.title, loginInfo?.userId, dataManager.remark), object : LoadCallback<MedRecycleData> {
                override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                    fragment.addDisposable(disposable)
                }

                override fun onSuccess(data: MedRecycleData?) {
                    // fieldList and isValidated are set before applyOptionsData is called, so they
                    // are already in place when it runs.
                    dataManager.fieldList = data?.medRecycleList
                    dataManager.isValidated = true
                    fragment.applyOptionsData()
                }

                // A failure here shows no toast and leaves dataManager unchanged. No loading
                // indicator was shown, so there is nothing to dismiss.
                override fun onError(error: String?) {}
            })
        }
    }

    /**
     * 提交质疑回复
     *
     * @param result  表单数据
     * @param content 回复文字说明
     *
     */
    private fun submitFieldData(result: String, currColumn: String, content: String?) {
        // Single question reply. It sends the form JSON, the range JSON built by onSubmitClick and
        // the chosen reply text. Each value is logged first under "fieldTag".
        fragment.showLoading()
        val projectBean = AppConstants.getProject()
        val roleId = if (projectBean?.roleList?.isEmpty() != false) "" else projectBean.roleList[0].id
        val roleName = if (projectBean?.roleList?.isEmpty() != false) "" else projectBean.roleList[0].roleName
        val loginInfo = AppConstants.getLoginInfo()
        val questionMode = dataManager.questionMode
        AppLog.logWithTag("fieldTag", "projectBean:" + projectBean?.id)
        AppLog.logWithTag("fieldTag", "userId:" + loginInfo?.userId)
        AppLog.logWithTag("fieldTag", "roleId:$roleId")
        AppLog.logWithTag("fieldTag", "roleName:$roleName")
        AppLog.logWithTag("fieldTag", "HistoryId:" + questionMode?.questionHistoryId)
        AppLog.logWithTag("fieldTag", "jsonStr:$result")
        AppLog.logWithTag("fieldTag", "content:" + content + ",code:" + URLEncoder.encode(content, "utf-8"))
        AppLog.logWithTag("fieldTag", "type:" + dataManager.questionModeType)
        AppLog.logWithTag("fieldTag", "isRefuse:" + dataManager.isInitialized)
        AppLog.logWithTag("fieldTag", "columnValue:" + questionMode?.columnValue)
        AppLog.logWithTag("fieldTag", "fieldId:" + questionMode?.fieldId)
        AppLog.logWithTag("fieldTag", "dataId:" + questionMode?.dataId)
        AppLog.logWithTag("fieldTag", "moduleId:" + questionMode?.moduleId)
        AppLog.logWithTag("fieldTag", "patientId:" + questionMode?.patientId)
        AppLog.logWithTag("fieldTag", "visitId:" + questionMode?.visitId)
        AppLog.logWithTag("fieldTag", "rowId:" + questionMode?.rowId)
        AppLog.logWithTag("fieldTag", "rangeJson:$currColumn")
        AppLog.logWithTag("fieldTag", "relatedColumnIds:" + dataManager.currentTag)
        val api = ApiClient.getInstance().apiService
        // The reply text is URL-encoded as UTF-8, so for example "a b" becomes "a+b". A
        // questionModeType of 1 sends type "2" and any other value sends "3". currentTag arrives
        // here with its trailing comma already removed.
        DataRequester.getInstance().loadWithExtListener(api.replyQuestion(
            projectBean?.id,
            loginInfo?.userId,
            roleId,
            roleName,
            questionMode?.questionHistoryId,
            result,
            URLEncoder.encode(content, "utf-8"),
            if (dataManager.questionModeType == 1) "2" else "3",
            dataManager.isInitialized.toString(),
            questionMode?.columnValue,
            questionMode?.fieldId,
            questionMode?.dataId,
            questionMode?.moduleId,
            "0",
            questionMode?.patientId,
            questionMode?.visitId,
            questionMode?.rowId,
            currColumn,
            dataManager.currentTag
        ), object : MessageResultCallback<Any> {
            override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                fragment.addDisposable(disposable)
            }

            // The toast shows the server's own message rather than a fixed text, and then the
            // fragment finishes with a result.
            override fun onSuccessWithMessage(data: Any?, message: String?) {
                fragment.dismissLoading()
                ToastUtils.show(message)
                fragment.finishWithResult()
            }

            override fun onError(error: String?) {
                fragment.dismissLoading()
                ToastUtils.show(error)
            }

        })
    }

    /**
     * 对未同步到服务器的图片重新进行上传
     */
    private fun uploadUnsyncedPhotos() {
        // The list is read from the photo view held by dataManager. With no view, or an empty
        // list, nothing is uploaded.
        val photos = dataManager.currentPhotoView?.getPhotoList()
        if (!photos.isNullOrEmpty()) {
            for (photo in photos) {
                // Only photos with itemType 0 are considered. Among them, failed ones (status 2)
                // and any other unknown status are pushed again.
                if (photo.itemType == 0) {
                    // 跳过已上传(1)和上传中(0)的图片
                    if (photo.status != 1 && photo.status != 0) {
                        // uploadPhoto sets status to 0 at once. A photo already sent therefore
                        // matches the "uploading" status and is skipped if this scan runs again
                        // before the push ends.
                        uploadPhoto(photo)
                    }
                }
            }
        }
    }

    /**
     * 提交字段回复
     */
    fun onSubmitClick(
        parseBuilderImpl: ParseViewBuilder?,
        viewGroup: ViewGroup?,
        contentTen: String?,
        contentAsher: String?
    ) {
        // Without a questionMode nothing is checked or sent. Without a view group or a builder,
        // the method also does nothing.
        val questionMode = dataManager.questionMode ?: return
        AppLog.logWithTag("fieldTag", "questionMode:$questionMode")
        if (viewGroup != null && parseBuilderImpl != null) {
            var result = ""
            // The form is read and serialized only while isInitialized is false. Otherwise result
            // stays "", and that empty string is what gets submitted.
            if (!dataManager.isInitialized) {
                // The listener turns each message it receives into a toast and returns true. A
                // null result from findColumnViews then stops the submit.
                val columnViews = parseBuilderImpl.findColumnViews(viewGroup, object : NullCheckListener {
                    override fun onNull(value: String, line: Int): Boolean {
                        AppLog.logWithTag("fieldTag", "text:$value,type:$line")
                        ToastUtils.show(value)
                        return true
                    }

                })
                AppLog.logWithTag("fieldTag", "value:" + (columnViews == null))
                if (columnViews == null) {
                    return
                }
                // toJsonSafe may return null, which becomes "". Each "&br&" marker is then turned
                // into a newline, so "a&br&b" becomes "a" and "b" on two lines.
                result = JsonHelper.getInstance().toJsonSafe(ChangeDataRequest.create(columnViews, questionMode)).orEmpty()
                if (result.contains("&br&")) {
                    result = result.replace(Regex("&br&"), "\n")
                }
            }
            AppLog.logWithTag("fieldTag", "jsonStr:$result")
            // The page mode decides which texts are required. Mode 0 stops here. Mode 1 needs
            // contentTen. Mode 2 needs contentTen and sets changes and locked. Mode 3 needs
            // contentAsher, clears changes and sets locked. Mode 4 needs both texts and sets both
            // flags. Any other mode passes with no checks.
            val currAction = fragment.getPageMode()
            AppLog.logWithTag("fieldTag", "currAction:$currAction")
            when (currAction) {
                0 -> return

                1 -> {
                    if (contentTen.isNullOrEmpty()) {
                        ToastUtils.show(fragment.getString(R.string.fill_instruction))
                        return
                    }
                }

                2 -> {
                    if (contentTen.isNullOrEmpty()) {
                        ToastUtils.show(fragment.getString(R.string.tips_reply_cra))
                        return
                    }
                    dataManager.isHasChanges = true
                    dataManager.isLocked = true
                }

                3 -> {
                    if (contentAsher.isNullOrEmpty()) {
                        ToastUtils.show(fragment.getString(R.string.tips_reply_dm))
                        return
                    }
                    dataManager.isHasChanges = false
                    dataManager.isLocked = true
                }

                4 -> {
                    if (contentTen.isNullOrEmpty()) {
                        ToastUtils.show(fragment.getString(R.string.tips_reply_cra))
                        return
                    }
                    if (contentAsher.isNullOrEmpty()) {
                        ToastUtils.show(fragment.getString(R.string.tips_reply_dm))
                        return
                    }
                    dataManager.isLocked = true
                    dataManager.isHasChanges = true
                }

                else -> {}
            }
            // Without a current project the submit stops after the flags above have already been
            // changed.
            val projectBean = AppConstants.getProject() ?: return
            val questionLineType = projectBean.questionLineType
            AppLog.logWithTag("fieldTag", "questionLineType:" + questionLineType + ",type:" + dataManager.questionModeType + ",isClickRefuse:" + dataManager.isEditable)
            // A questionModeType of 1, or a questionLineType of 0 on an editable field, takes the
            // single-reply path. Otherwise a multi-party reply needs both isEditable and isLocked.
            // Mode 1 does not set isLocked here, so it only reaches submitReply if an earlier call
            // left isLocked set.
            if (dataManager.questionModeType == 1 || (questionLineType == 0 && dataManager.isEditable)) {
                // Modes 1 and 2 send contentTen. Every other mode sends contentAsher.
                var tenStr = contentTen
                if (currAction != 1 && currAction != 2) {
                    tenStr = contentAsher
                }
                // This drops a trailing comma from the stored tag, for example "a,b," becomes
                // "a,b". The trimmed value is written back, so a further submit leaves it as is.
                if (dataManager.currentTag.endsWith(",")) {
                    dataManager.currentTag = dataManager.currentTag.substring(0, dataManager.currentTag.length - 1)
                }
                AppLog.logWithTag("fieldTag", "content:$tenStr")
                // The current values of dataManager.viewColumns in the view group are collected
                // and turned into JSON with Gson. This becomes the range JSON that submitFieldData
                // sends.
                val json = JsonHelper.getInstance().gson.toJson(ReportDataHelper.collectJsonValues(dataManager.viewColumns, viewGroup))
                submitFieldData(result, json, tenStr)
            } else if (dataManager.isEditable && dataManager.isLocked) {
                submitReply(result, currAction, contentTen, contentAsher)
            } else if (!dataManager.isEditable) {
                // Editing is not allowed, so the user is only prompted. The check on isLocked
                // below is reached only when the field is editable.
                ToastUtils.show(fragment.getString(R.string.whether_or_not_to_make_any_changes))
            } else if (!dataManager.isLocked) {
                ToastUtils.show(fragment.getString(R.string.whether_reply_to))
            }
        }
    }

    /**
     * 联动列
     */
    fun loadSuggestions(conditionRelColumnStr: String?) {
        // Asks the server which columns are linked to the given condition string. A null hostIdStr
        // or title is sent as "".
        val api = ApiClient.getInstance().apiService
        val projectBean = AppConstants.getProject()
        val questionMode = dataManager.questionMode
        val loginInfo = AppConstants.getLoginInfo()
        DataRequester.getInstance().loadWithSimpleListener(api.getConditionColumns(projectBean?.id, questionMode?.hostIdStr
            ?: "", dataManager.title
            ?: "", loginInfo?.userId, conditionRelColumnStr), object : LoadCallback<List<String>?> {
            override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                fragment.addDisposable(disposable)
            }

            override fun onSuccess(linkedIds: List<String>?) {
                // The returned ids, which may be null, go straight to the fragment.
                fragment.addLinkedIds(linkedIds)
            }

            override fun onError(error: String?) {
                ToastUtils.show(error)
            }
        })
    }

    /**
     * 异常字段提醒
     */
    fun loadFieldOptions(baseView: BaseView) {
        // Sends the field's remark, unit, answer and title, together with its dataItems serialized
        // to JSON, so the server can return warning ranges. Null values are sent as "".
        val projectBean = AppConstants.getProject()
        val roleId = if (projectBean?.roleList?.isEmpty() != false) "" else projectBean.roleList[0].id
        val api = ApiClient.getInstance().apiService
        val questionMode = dataManager.questionMode
        val loginInfo = AppConstants.getLoginInfo()
        DataRequester.getInstance().loadWithSimpleListener(api.getRange(projectBean?.id,
            questionMode?.hostIdStr ?: "",
            dataManager.remark ?: "",
            dataManager.unit ?: "",
            questionMode?.mongoId ?: "",
            dataManager.answer ?: "",
            dataManager.title ?: "",
            "",
            loginInfo?.userId, roleId,
            JsonHelper.getInstance().gson.toJson(dataManager.dataItems)
        ), object : LoadCallback<List<RangeConfig.RangeItem>?> {
            override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                fragment.addDisposable(disposable)
            }

            override fun onSuccess(data: List<RangeConfig.RangeItem>?) {
                // Warning ranges are applied to the table content even when the list is null or
                // empty. commitEditText runs only when at least one range came back.
                ReportDataHelper.applyWarnRanges(data, fragment.getTableContent())
                if (!data.isNullOrEmpty()) {
                    ReportDataHelper.commitEditText(baseView)
                }
            }

            override fun onError(error: String?) {
                ToastUtils.show(error)
            }
        })
    }

    /**
     * 异常字段提醒
     */
    fun loadFieldDetail() {
        // Loads the field's range and condition settings and passes the result, which may be null,
        // to fragment.applyRange.
        val api = ApiClient.getInstance().apiService
        val projectBean = AppConstants.getProject()
        val questionMode = dataManager.questionMode
        val loginInfo = AppConstants.getLoginInfo()
        DataRequester.getInstance().loadWithSimpleListener(api.loadRangeAndCondition(projectBean?.id, questionMode?.hostIdStr
            ?: "",
            dataManager.title ?: "", questionMode?.mongoId ?: "", loginInfo?.userId), object : LoadCallback<RangeConfig?> {
            override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                fragment.addDisposable(disposable)
            }

            override fun onSuccess(data: RangeConfig?) {
                fragment.applyRange(data)
            }

            override fun onError(error: String?) {
                ToastUtils.show(error)
            }
        })
    }

    /**
     * 获取字段内容并加载药品回收配置
     */
    fun saveFieldAndRefresh() {
        // Fetches the field's column JSON for the fragment to render, using the same first-role
        // rule as the other requests.
        val projectBean = AppConstants.getProject()
        val roleId = if (projectBean?.roleList?.isEmpty() != false) "" else projectBean.roleList[0].id
        val api = ApiClient.getInstance().apiService
        val questionMode = dataManager.questionMode
        DataRequester.getInstance().loadWithSimpleListener(
            api.getQuestionColumnJson(
                questionMode?.fieldId,
                projectBean?.id,
                dataManager.answer,
                dataManager.title,
                roleId
            ), object :
                LoadCallback<String?> {
                override fun onSubscribe(disposable: io.reactivex.disposables.Disposable?) {
                    fragment.addDisposable(disposable)
                }

                override fun onSuccess(data: String?) {
                    fragment.loadFieldJson(data)
                }

                override fun onError(error: String?) {
                    ToastUtils.show(error)
                }
            }
        )
        // This is called right after the column JSON request is issued, not from its callback.
        // Nothing here sets the order in which the two results arrive.
        loadRecordDetail()
    }

    /**
     * 多媒体存在的情况，回调函数
     */
    fun onActivityResult(resultCode: Int, data: Intent?) {
        // Only a RESULT_OK result that carries an Intent is handled. A cancel or a missing Intent
        // leaves the photos unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            PhotoPickHelper.handleResult(data) { selectList, isOriginal ->
                if (selectList.isNullOrEmpty()) return@handleResult

                // Each chosen path becomes a new UploadImage that keeps the "original" choice.
                // uploadPhoto later uses that flag for the push.
                val tempList = selectList.map { chosen ->
                    UploadImage().apply {
                        this.url = chosen
                        this.isCheckOriginal = isOriginal
                    }
                }
                // The photo view's list is replaced first, because uploadUnsyncedPhotos scans the
                // view's list, not tempList.
                dataManager.currentPhotoView?.replacePhotos(tempList)
                uploadUnsyncedPhotos()
            }
        }
    }

    /**
     * 图片上传各项回调
     */
    fun uploadPhoto(updatePic: UploadImage) {
        // The status and progress are reset before the push starts. The view's removePhoto is
        // called after every change to status or progress in this method.
        updatePic.status = 0
        updatePic.progress = 0
        dataManager.currentPhotoView?.removePhoto(updatePic)
        FilePushManager.pushFromFragment(fragment,
            updatePic.url, object : FileTransferListener {
                // On success both url and value take the path returned by the push, with status 1
                // and progress 100. From then on, uploadUnsyncedPhotos skips this photo.
                override fun onPathReady(filePath: String) {
                    updatePic.apply {
                        url = filePath
                        value = filePath
                        status = 1
                        progress = 100
                        AppLog.logWithTag("updateTag", "path:$filePath")
                        dataManager.currentPhotoView?.removePhoto(this)
                    }
                }

                override fun onProgress(progress: Int) {
                    updatePic.progress = progress
                    dataManager.currentPhotoView?.removePhoto(updatePic)
                }

                // A failure marks the photo with status 2 so a later scan pushes it again. It also
                // moves it to the next route: NET becomes TEN, ALI becomes NET, and anything else,
                // including TEN or null, becomes ALI. Repeated failures therefore cycle ALI, NET,
                // TEN, ALI. The new route is the last argument of the next push.
                override fun onError(errorMessage: String?) {
                    updatePic.apply {
                        status = 2
                        progress = 100
                        pushFromTypeEnum = when (pushFromTypeEnum) {
                            PushFileRouteType.PUSH_FILE_TO_NET -> PushFileRouteType.PUSH_FILE_TO_TEN
                            PushFileRouteType.PUSH_FILE_TO_ALI -> PushFileRouteType.PUSH_FILE_TO_NET
                            else -> PushFileRouteType.PUSH_FILE_TO_ALI
                        }
                        dataManager.currentPhotoView?.removePhoto(this)
                    }
                }
            }, updatePic.isCheckOriginal, updatePic.pushFromTypeEnum)
    }
}
