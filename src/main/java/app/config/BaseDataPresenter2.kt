/*
 * Presenter base for form pages. It turns each ParseDataListener request into a server call
 * through ApiClient.apiService and DataRequester, filling in ids from dataManager and the project
 * and login from ProjectStore. Each request hands its subscription to the host activity and
 * forwards the result to the caller's nullable callback, often turning null data into an error or
 * a null success. The submitting requests show the activity's loading dialog first and dismiss it
 * on every reply path. uploadFile hands the file to FilePushManager.
 */
package app.config

import io.reactivex.disposables.Disposable
import app.callback2.FileTransferListener
import app.callback2.LoadCallback
import app.callback2.RealTimeCallback
import app.callback2.ResultCallback
import app.common.AppLog
import app.common.AppConstants.ProjectStore
import app.common.FilePushManager
import app.common.PushFileRouteType
import app.common2.DrugCategory
import app.common2.FieldInfo
import app.common2.FieldResult
import app.common2.Message2
import app.common2.OptionList
import app.common2.PatientVisitData
import app.common2.ResultWrapper
import app.common2.TableCell
import app.common2.VisibilityRule
import app.listener.ContentCallback
import app.listener.DrugDataListener
import app.listener.ParseDataCallback
import app.listener.ParseDataListener
import app.listener.ParseResultCallback
import app.listener.ValueSaveListener
import app.listener.RandomCallback
import app.listener.RandomListCallback
import app.listener.ShowHideListener
import app.network.ApiClient
import app.network.DataRequester
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity

/**
 *     desc   : 专门处理数据加载
 */
abstract class BaseDataPresenter2<T, K : IntentParams> : ParseDataListener where T : BaseActivity {
    /**
     * Host activity. Every request gives its Disposable to it, and it also shows and hides the
     * loading dialog and supplies string resources.
     */
    val baseActivity: T
    /**
     * Holds the patient, data, module and visit ids. Requests read them at call time, so they must
     * be set before any request is made.
     */
    val dataManager: K

    constructor(baseActivity: T, baseDataManager: K) {
        this.baseActivity = baseActivity
        this.dataManager = baseDataManager
    }

    /**
     * Sends the given cells, the triggering column and the current ids to the real-time endpoint.
     * A null reply reaches the callback as onSuccess(null); otherwise only its resultData is
     * passed on.
     */
    override fun saveColumnValue(
        columnId: String?,
        valueList: List<TableCell>?,
        b: RealTimeCallback?
    ) {
        val visitData = PatientVisitData()
        visitData.conditionFields = valueList
        visitData.dataId = dataManager.dataId
        visitData.patientId = dataManager.patientId
        visitData.moduleId = dataManager.moduleId
        visitData.visitId = dataManager.visitId
        visitData.triggerColumnId = columnId
        AppLog.logWithTag("realTag", "columnId:$columnId")
        DataRequester.instance.loadOtherData(ApiClient.apiService.sendRealTimeDvp(visitData),
            object : LoadCallback<ResultWrapper> {
                override fun onError(message: String?) {
                    AppLog.logWithTag("realTag", "message:$message")
                    b?.onError(message)
                }

                override fun onSubscribe(subscription: Disposable?) {
                    baseActivity.addSubscription(subscription)
                }

                override fun onSuccess(data: ResultWrapper?) {
                    AppLog.logWithTag("realTag", "data:${data == null}")
                    if (data == null) {
                        b?.onSuccess(null)
                        return
                    }
                    b?.onSuccess(data.resultData)
                }
            })
    }

    override fun onColumnChanged(columnId: String?) {
    }

    /**
     * Looks up a short name from the current project id and the typed name. The string result and
     * any error message go to the callback unchanged; with no stored project, a null project id is
     * sent.
     */
    override fun searchPatient(patientName: String?, b: ContentCallback?) {
        val project = ProjectStore.project
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.getShortName(project?.id, patientName),
            object : LoadCallback<String> {
                override fun onError(message: String?) {
                    b?.onError(message)
                }

                override fun onSubscribe(subscription: Disposable?) {
                    baseActivity.addSubscription(subscription)
                }

                override fun onSuccess(data: String?) {
                    b?.onSuccess(data)
                }
            })

    }

    /**
     * Asks the server which fields to show or hide for a column, given the serialized values. A
     * failed request and a null rule both report the same localized empty-data message, so the
     * server's own error text never reaches the listener.
     */
    override fun parseShowHide(
        columnId: String?,
        valueListString: String?,
        b: ShowHideListener?
    ) {
        val visitId = dataManager.visitId
        // Null or empty ids become an empty string. The !! cannot throw because isNullOrEmpty has
        // already ruled out null. visitId is passed as it is and may be null.
        val moduleId = if (dataManager.moduleId.isNullOrEmpty()) "" else dataManager.moduleId!!
        val dataId = if (dataManager.dataId.isNullOrEmpty()) "" else dataManager.dataId!!
        val patientId = if (dataManager.patientId.isNullOrEmpty()) "" else dataManager.patientId!!
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.getMultiShowHide(
                visitId,
                columnId,
                moduleId,
                dataId,
                patientId,
                valueListString
            ), object : LoadCallback<VisibilityRule> {
                override fun onError(message: String?) {
                    b?.onError(baseActivity.getString(R.string.data_is_empty))
                }

                override fun onSubscribe(subscription: Disposable?) {
                    baseActivity.addSubscription(subscription)
                }

                override fun onSuccess(data: VisibilityRule?) {
                    if (data == null) {
                        b?.onError(baseActivity.getString(R.string.data_is_empty))
                        return
                    }
                    b?.onSuccess(data)
                }
            })
    }

    /**
     * Sends mapName and value, with the project and patient ids, to the patient repeat-check
     * endpoint. The Message2 reply and any error message are forwarded without being inspected.
     */
    override fun saveMapValue(mapName: String, value: String, b: ParseResultCallback?) {
        val project = ProjectStore.project
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.checkPatientRepeat(
                project?.id,
                dataManager.patientId,
                mapName,
                value
            ), object : LoadCallback<Message2> {
                override fun onError(message: String?) {
                    b?.onError(message)
                }

                override fun onSubscribe(subscription: Disposable?) {
                    baseActivity.addSubscription(subscription)
                }

                override fun onSuccess(data: Message2?) {
                    b?.onSuccess(data)
                }

            })
    }

    /**
     * Requests group randomization for the current patient and data under the loading dialog. Both
     * onSuccess and onCodeResult dismiss the dialog before calling back.
     */
    override fun submitData(b: RandomCallback?) {
        baseActivity.showLoadingDialog()
        val projectStore = ProjectStore
        val project = projectStore.project
        // Example: with no project, or with a null or empty id, an empty string is sent; an id of
        // "p1" is sent as "p1".
        val projectId = if (project?.id.isNullOrEmpty()) "" else project?.id
        var roleId = ""
        // Only the first role in the project's list is used. Example: roles [r1, r2] give roleId
        // r1, while an empty list or a first role with a null or empty id gives an empty string.
        val roleList = project?.roleList
        if (roleList.isNullOrEmpty()) {
            roleId = ""
        } else {
            val it1 = roleList[0].id
            if (it1.isNullOrEmpty()) {
                roleId = ""
            } else {
                roleId = it1
            }
        }
        val loginInfo = projectStore.loginInfo
        DataRequester.instance.loadWithStatusListener(
            ApiClient.apiService.randomizeGroup(
                dataManager.patientId,
                dataManager.dataId,
                projectId,
                loginInfo?.userId,
                roleId,
                dataManager.moduleId
            ), object : ResultCallback<FieldResult> {
                override fun onSuccess(data: FieldResult?) {
                    baseActivity.dismissLoadingDialog()
                    // A null payload dismisses the dialog but calls neither callback method, so
                    // the caller gets no notice.
                    if (data == null) {
                        return
                    }
                    // A showBtn of 1 becomes true; any other value, including 0 or null, becomes
                    // false.
                    b?.onSuccess(data.fieldValue, data.showBtn == 1)
                }

                override fun onSubscribe(subscription: Disposable?) {
                    baseActivity.addSubscription(subscription)
                }

                // Status results other than success arrive here with the server message, which is
                // passed through unchanged.
                override fun onCodeResult(resultCode: Int, message: String?) {
                    baseActivity.dismissLoadingDialog()
                    b?.onCodeResult(resultCode, message)
                }

            })
    }

    /**
     * Loads untreated-medicine detail for the current patient, data and user under the loading
     * dialog. A null reply passes a null resultData to onSuccess rather than an error.
     */
    override fun fetchDetail(b: RandomListCallback?) {
        baseActivity.showLoadingDialog()
        val map: MutableMap<String, Any?> = HashMap()
        map["patientId"] = dataManager.patientId
        map["dataId"] = dataManager.dataId
        map["userId"] = ProjectStore.loginInfo?.userId
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.getUntreatedMedicine(map),
            object : LoadCallback<FieldResult> {
                override fun onError(message: String?) {
                    baseActivity.dismissLoadingDialog()
                    b?.onError(message)
                }

                override fun onSubscribe(subscription: Disposable?) {
                    baseActivity.addSubscription(subscription)
                }

                override fun onSuccess(data: FieldResult?) {
                    baseActivity.dismissLoadingDialog()
                    b?.onSuccess((data?.resultData))
                }

            })
    }

    /**
     * Loads the drug categories set up for the current project. A null list is reported as an
     * error with an empty message rather than as an empty success.
     */
    override fun fetchAllItems(b: DrugDataListener?) {
        AppLog.logWithTag("drugBugTag", "loadDataListener:${b}")
        val project = ProjectStore.project
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.getDrugConfig(project?.id),
            object : LoadCallback<MutableList<DrugCategory>> {
                override fun onError(message: String?) {
                    AppLog.logWithTag("drugBugTag", "message:${message}")
                    b?.onError(message)
                }

                override fun onSubscribe(subscription: Disposable?) {
                    baseActivity.addSubscription(subscription)
                }

                override fun onSuccess(data: MutableList<DrugCategory>?) {
                    AppLog.logWithTag("drugBugTag", "data:${data}")
                    if (data == null) {
                        b?.onError("")
                        return
                    }
                    b?.onSuccess(data)
                }
            })
    }

    /**
     * Saves the chosen medicine codes, all four ids and the user id under the loading dialog.
     * saveData goes into the map under medicineCodes as given, and replies are handled the same
     * way as in submitData.
     */
    override fun saveMedicines(saveData: List<String>, b: RandomCallback?) {
        baseActivity.showLoadingDialog()
        val map: MutableMap<String, Any?> = HashMap()
        map["patientId"] = dataManager.patientId
        map["dataId"] = dataManager.dataId
        map["visitId"] = dataManager.visitId
        map["moduleId"] = dataManager.moduleId
        map["userId"] = ProjectStore.loginInfo?.userId
        map["medicineCodes"] = saveData
        DataRequester.instance.loadWithStatusListener(
            ApiClient.apiService.saveUntreatedMedicine(map),
            object : ResultCallback<FieldResult> {
                override fun onSuccess(data: FieldResult?) {
                    baseActivity.dismissLoadingDialog()
                    if (data == null) {
                        return
                    }
                    b?.onSuccess(data.fieldValue, data.showBtn == 1)
                }

                override fun onSubscribe(subscription: Disposable?) {
                    baseActivity.addSubscription(subscription)
                }

                override fun onCodeResult(resultCode: Int, message: String?) {
                    baseActivity.dismissLoadingDialog()
                    b?.onCodeResult(resultCode, message)
                }

            })
    }

    /**
     * Requests medicine randomization using the same ids and first-role rule as submitData, and
     * sends the result to the callback along the same reply paths.
     */
    override fun saveRoleData(b: RandomCallback?) {
        baseActivity.showLoadingDialog()
        val map: MutableMap<String, Any?> = HashMap()
        map["patientId"] = dataManager.patientId
        map["dataId"] = dataManager.dataId
        val projectStore = ProjectStore
        val project = projectStore.project
        map["projectId"] = project?.id
        val loginInfo = projectStore.loginInfo
        map["userId"] = loginInfo?.userId
        map["moduleId"] = dataManager.moduleId
        var roleId = ""
        val roleList = project?.roleList
        if (roleList.isNullOrEmpty()) {
            roleId = ""
        } else {
            val it1 = roleList[0].id
            if (it1.isNullOrEmpty()) {
                roleId = ""
            } else {
                roleId = it1!!
            }
        }
        map["roleId"] = roleId
        DataRequester.instance.loadWithStatusListener(
            ApiClient.apiService.randomizeMedicine(map),
            object : ResultCallback<FieldResult> {
                override fun onSuccess(data: FieldResult?) {
                    baseActivity.dismissLoadingDialog()
                    if (data == null) {
                        return
                    }
                    b?.onSuccess(data.fieldValue, data.showBtn == 1)
                }

                override fun onSubscribe(subscription: Disposable?) {
                    baseActivity.addSubscription(subscription)
                }

                override fun onCodeResult(resultCode: Int, message: String?) {
                    baseActivity.dismissLoadingDialog()
                    b?.onCodeResult(resultCode, message)
                }
            })
    }

    /**
     * Sends the serialized values for page calculation and passes the returned field list, or
     * null, to the listener.
     */
    override fun requestValueSave(tableId: String?, valueList: String?, b: ValueSaveListener?) {

        val projectStore = ProjectStore
        val project = projectStore.project
        val roleList = project?.roleList
        // roleId is the first role's id taken as is, so a first role with a null id sends null.
        val roleId = if (roleList.isNullOrEmpty()) "" else roleList[0].id
        // Null or empty ids become an empty string; any other value passes through.
        val visitId = if (dataManager.visitId.isNullOrEmpty()) "" else dataManager.visitId
        val moduleId = if (dataManager.moduleId.isNullOrEmpty()) "" else dataManager.moduleId
        val dataId = if (dataManager.dataId.isNullOrEmpty()) "" else dataManager.dataId
        val patientId = if (dataManager.patientId.isNullOrEmpty()) "" else dataManager.patientId
        val loginInfo = projectStore.loginInfo
        val userId = loginInfo?.userId
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.pageCalculate(
                visitId,
                moduleId,
                dataId,
                patientId,
                project?.id,
                userId,
                roleId,
                valueList
            ), object : LoadCallback<MutableList<FieldInfo>> {
                override fun onError(message: String?) {
                    AppLog.logWithTag("calculateTag", "message:$message")
                    // A null message is turned into an empty string, so the listener's onError
                    // never receives null.
                    if (message.isNullOrEmpty()) {
                        b?.onError("")
                        return
                    }
                    b?.onError(message)
                }

                override fun onSubscribe(subscription: Disposable?) {
                    baseActivity.addSubscription(subscription)
                }

                override fun onSuccess(data: MutableList<FieldInfo>?) {
                    b?.onSuccess(data)
                }

            })
    }

    /**
     * Fetches dropdown options for a column. A failed request, a null reply and an empty option
     * list all give the same fixed failure text, so onSuccess only ever receives a non-empty list.
     */
    override fun loadColumns(columnId: String?, b: ParseDataCallback?) {
        val userId = ProjectStore.loginInfo?.userId
        val dataId = if (dataManager.dataId.isNullOrEmpty()) "" else dataManager.dataId
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.apiService.getDropDownConfig(userId, dataId, columnId),
            object : LoadCallback<OptionList> {
                override fun onError(message: String?) {
                    b?.onError("获取列表失败")
                }

                override fun onSubscribe(subscription: Disposable?) {
                    baseActivity.addSubscription(subscription)
                }

                override fun onSuccess(data: OptionList?) {
                    val list = data?.option
                    if (list.isNullOrEmpty()) {
                        b?.onError("获取列表失败")
                        return
                    }
                    b?.onSuccess(list)
                }
            })
    }

    /**
     * Uploads the file from the host activity through FilePushManager on the push-to-Ali route.
     * isCheckOriginal is passed through, and progress and results go to the given listener.
     */
    override fun uploadFile(
        filePath: String?,
        isCheckOriginal: Boolean,
        aLiOssPushListener: FileTransferListener?
    ) {
        FilePushManager.pushFromActivity(
            baseActivity,
            filePath,
            aLiOssPushListener,
            isCheckOriginal,
            PushFileRouteType.PUSH_FILE_TO_ALI
        )
    }
}
