/*
 * Sends the form screen's requests to the server: real-time column saves, patient lookup,
 * show/hide rules, duplicate checks, randomization, medicine lists and saves, table calculation,
 * dropdown options and file upload. Each request method reads its ids from dataManager, and
 * project or login data from AppConstants.ProjectStore. It then builds a call on
 * ApiClient.instance.apiService and hands it to DataRequester with an anonymous callback. That
 * callback first registers the subscription with the fragment, then passes the result or error on
 * to the caller's callback. Methods that call showLoading call dismissLoading again in each of
 * their success, error and status-code handlers.
 */
package app.config

import app.listener.ContentCallback
import app.listener.DrugDataListener
import app.listener.ParseDataCallback
import app.listener.ParseDataListener
import app.listener.ParseResultCallback
import app.listener.RandomCallback
import app.listener.RandomListCallback
import app.listener.ValueSaveListener
import app.listener.ShowHideListener
import app.callback2.FileTransferListener
import app.callback2.LoadCallback
import app.callback2.RealTimeCallback
import app.callback2.ResultCallback
import app.common.AppConstants
import app.common.AppLog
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
import io.reactivex.disposables.Disposable
import app.network.ApiClient
import app.network.DataRequester
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.fragment.BaseFragment

/**
 * Every request started here passes its subscription to fragment.addDisposable, so its
 * lifetime stays tied to the fragment. Ids come from dataManager: title is the module, answer
 * the visit, remark the patient and unit the data record.
 */
abstract class BaseDataPresenter<T : BaseFragment, K : QuestionArguments>(
    val fragment: T,
    val dataManager: K
) : ParseDataListener {

    /**
     * 请求实时更新接口
     * @param columnId 当前字段id
     * @param valueList 当前列值
     * @param callback 回调
     */
    override fun saveColumnValue(columnId: String?, valueList: List<TableCell>?, callback: RealTimeCallback?) {
        // The ids are read now, so a later change to dataManager does not affect this request.
        val data = PatientVisitData().also {
            it.conditionFields = valueList
            it.dataId = dataManager.unit
            it.patientId = dataManager.remark
            it.moduleId = dataManager.title
            it.visitId = dataManager.answer
            // The body carries the changed column's cells, the record, patient, module and visit
            // ids, and the id of the column that triggered the call; a null columnId is sent as
            // null.
            it.triggerColumnId = columnId
        }
        AppLog.logWithTag("realTag", "columnId:$columnId")
        // Unlike the other methods, which use loadWithSimpleListener or loadWithStatusListener,
        // this one uses loadOtherData, but its callback has the same onSubscribe, onSuccess and
        // onError shape.
        DataRequester.instance.loadOtherData(
            ApiClient.instance.apiService.sendRealTimeDvp(data), object : LoadCallback<ResultWrapper> {
                override fun onError(message: String?) {
                    AppLog.logWithTag("realTag", "message:$message")
                    callback?.onError(message)
                }

                override fun onSubscribe(disposable: Disposable?) {
                    fragment.addDisposable(disposable)
                }

                override fun onSuccess(data: ResultWrapper?) {
                    AppLog.logWithTag("realTag", "data:${data == null}")
                    // A null wrapper reaches the caller as onSuccess(null), not as an error, so
                    // callers must accept null here; otherwise only resultData is passed on.
                    if (data == null) {
                        callback?.onSuccess(null)
                        return
                    }
                    callback?.onSuccess(data.resultData)
                }

            })
    }

    /**
     * 搜索患者
     * @param patientName 病人筛选编号
     * @param callback 回调
     */
    override fun searchPatient(patientName: String?, callback: ContentCallback?) {
        // With no project stored, project?.id is null and null is passed as the project id.
        val project = AppConstants.ProjectStore.project
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.instance.apiService.getShortName(project?.id, patientName), object : LoadCallback<String> {
                override fun onError(message: String?) {
                    callback?.onError(message)
                }

                override fun onSubscribe(disposable: Disposable?) {
                    fragment.addDisposable(disposable)
                }

                override fun onSuccess(data: String?) {
                    // The returned string is passed on unchanged, including null.
                    callback?.onSuccess(data)
                }
            })

    }

    /**
     * 调用接口 查询列筛选条件
     * @param columnId 当前字段id
     * @param valueListString 当前列值
     * @param callback 回调
     */
    override fun parseShowHide(columnId: String?, valueListString: String?, callback: ShowHideListener?) {
        // title, unit and remark go from null to an empty string, and an empty one stays empty;
        // answer (the visit id), columnId and valueListString are passed as they are.
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.instance.apiService.getMultiShowHide(
                dataManager.answer, columnId,
                if (dataManager.title.isNullOrEmpty()) "" else dataManager.title,
                if (dataManager.unit.isNullOrEmpty()) "" else dataManager.unit,
                if (dataManager.remark.isNullOrEmpty()) "" else dataManager.remark,
                valueListString
            ),
            object : LoadCallback<VisibilityRule> {
                // Any failure, whatever its message, is reported with the localized data_is_empty
                // text, the same text used for a null result below, so the caller cannot tell the
                // two cases apart.
                override fun onError(message: String?) {
                    callback?.onError(
                        fragment.getString(R.string.data_is_empty)
                    )
                }

                override fun onSubscribe(disposable: Disposable?) {
                    fragment.addDisposable(disposable)
                }

                override fun onSuccess(data: VisibilityRule?) {
                    if (data == null) {
                        callback?.onError(
                            fragment.getString(R.string.data_is_empty)
                        )
                        return
                    }
                    callback?.onSuccess(data)
                }
            })
    }

    /**
     * 保存当前map值 去除重复值
     * @param mapName 当前字段id
     * @param value 当前列值
     * @param callback 回调
     */
    override fun saveMapValue(mapName: String, value: String, callback: ParseResultCallback?) {
        // The duplicate check is scoped by project id and patient id (remark); mapName and value
        // are the field and the value being checked.
        val project = AppConstants.ProjectStore.project
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.instance.apiService.checkPatientRepeat(
                project?.id, dataManager.remark,
                mapName, value
            ),
            object : LoadCallback<Message2> {
                override fun onError(message: String?) {
                    callback?.onError(message)
                }

                override fun onSubscribe(disposable: Disposable?) {
                    fragment.addDisposable(disposable)
                }

                // The Message2 result, null included, goes to the caller unchanged, and deciding
                // whether the value is a duplicate is left to the callback.
                override fun onSuccess(data: Message2?) {
                    callback?.onSuccess(data)
                }
            })
    }

    /**
     * 提交数据 生成随机分组
     * @param callback 回调
     */
    override fun submitData(callback: RandomCallback?) {
        // The loading indicator shown here is hidden again in both onSuccess and onCodeResult.
        fragment.showLoading()
        val projectConfig = AppConstants.ProjectStore.project
        // A missing project, or a role list that is null or empty, gives an empty string, and only
        // the first role is used; userId is left null when no login is stored.
        val projectId = projectConfig?.id ?: ""
        val roleId = projectConfig?.roleList?.firstOrNull()?.id ?: ""
        val userId = AppConstants.ProjectStore.loginInfo?.userId
        DataRequester.instance.loadWithStatusListener(
            ApiClient.instance.apiService.randomizeGroup(
                dataManager.remark, dataManager.unit, projectId,
                userId, roleId, dataManager.title
            ), object : ResultCallback<FieldResult> {
                override fun onSuccess(data: FieldResult?) {
                    fragment.dismissLoading()
                    if (data == null) {
                        return
                    }
                    // showBtn becomes a flag by comparing it with 1: showBtn 1 gives true, while
                    // 0, 2 or any other value gives false.
                    callback?.onSuccess(data.fieldValue, data.showBtn == 1)
                }

                override fun onSubscribe(disposable: Disposable?) {
                    fragment.addDisposable(disposable)
                }

                // Status-code results arrive here instead of in onSuccess; after the indicator is
                // hidden, the code and message go to the caller untouched.
                override fun onCodeResult(result: Int, message: String?) {
                    fragment.dismissLoading()
                    callback?.onCodeResult(result, message)
                }

            })
    }


    /**
     * 获取未服用药品 已服用药品
     * @param callback 回调
     */
    override fun fetchDetail(callback: RandomListCallback?) {
        fragment.showLoading()
        // The body is a map keyed by field names; a null userId is stored as a null entry, which
        // HashMap<String, Any?> allows.
        val map = HashMap<String, Any?>().also {
            it["patientId"] = dataManager.remark
            it["dataId"] = dataManager.unit
            it["userId"] = AppConstants.ProjectStore.loginInfo?.userId
        }
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.instance.apiService.getUntreatedMedicine(
                map
            ),
            object : LoadCallback<FieldResult> {
                override fun onError(message: String?) {
                    fragment.dismissLoading()
                    callback?.onError(message)
                }

                override fun onSubscribe(disposable: Disposable?) {
                    fragment.addDisposable(disposable)
                }

                override fun onSuccess(data: FieldResult?) {
                    fragment.dismissLoading()
                    // A null FieldResult arrives as onSuccess(null) for resultData, not as an
                    // error.
                    callback?.onSuccess(data?.resultData)
                }
            })
    }

    /**
     * 获取药品列表
     * @param callback 回调
     */
    override fun fetchAllItems(callback: DrugDataListener?) {
        val project = AppConstants.ProjectStore.project
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.instance.apiService.getDrugConfig(project?.id),
            object : LoadCallback<List<DrugCategory>> {
                override fun onError(message: String?) {
                    callback?.onError(message)
                }

                override fun onSubscribe(disposable: Disposable?) {
                    fragment.addDisposable(disposable)
                }

                override fun onSuccess(data: List<DrugCategory>?) {
                    // A null list is reported as an error with an empty message, while an empty
                    // list still reaches onSuccess.
                    if (data == null) {
                        callback?.onError("")
                        return
                    }
                    callback?.onSuccess(data)
                }
            })
    }

    /**
     * 保存已选药品
     * @param saveData 已选药品数据
     * @param callback 回调
     */
    override fun saveMedicines(saveData: List<String>, callback: RandomCallback?) {
        fragment.showLoading()
        // Compared with fetchDetail, this body also carries the visit and module ids, plus
        // medicineCodes, which is the caller's list of chosen codes.
        val map = HashMap<String, Any?>().also {
            it["patientId"] = dataManager.remark
            it["dataId"] = dataManager.unit
            it["visitId"] = dataManager.answer
            it["moduleId"] = dataManager.title
            it["userId"] = AppConstants.ProjectStore.loginInfo?.userId
            it["medicineCodes"] = saveData
        }
        DataRequester.instance.loadWithStatusListener(
            ApiClient.instance.apiService.saveUntreatedMedicine(
                map
            ), object : ResultCallback<FieldResult> {
                override fun onSuccess(data: FieldResult?) {
                    fragment.dismissLoading()
                    if (data == null) {
                        return
                    }
                    // Same mapping as in submitData: showBtn 1 gives true, and any other value
                    // gives false.
                    callback?.onSuccess(data.fieldValue, data.showBtn == 1)
                }

                override fun onSubscribe(disposable: Disposable?) {
                    fragment.addDisposable(disposable)
                }

                override fun onCodeResult(result: Int, message: String?) {
                    fragment.dismissLoading()
                    callback?.onCodeResult(result, message)
                }
            })
    }

    /**
     * 研究中心分配随机组
     * @param callback 回调
     */
    override fun saveRoleData(callback: RandomCallback?) {
        fragment.showLoading()
        // The ids match the arguments of submitData but are sent as a map; here projectId stays
        // null when no project is stored, whereas submitData sends an empty string.
        val map = HashMap<String, Any?>().also {
            it["patientId"] = dataManager.remark
            it["dataId"] = dataManager.unit
            val projectConfig = AppConstants.ProjectStore.project
            it["projectId"] = projectConfig?.id
            it["userId"] = AppConstants.ProjectStore.loginInfo?.userId
            it["moduleId"] = dataManager.title
            // The roleId falls back to an empty string when there is no project or no roles, and
            // only the first role is taken.
            val roleId = AppConstants.ProjectStore.project?.roleList?.firstOrNull()?.id ?: ""
            it["roleId"] = roleId
        }
        DataRequester.instance.loadWithStatusListener(
            ApiClient.instance.apiService.randomizeMedicine(map),
            object : ResultCallback<FieldResult> {
                override fun onSuccess(data: FieldResult?) {
                    fragment.dismissLoading()
                    if (data == null) {
                        return
                    }
                    callback?.onSuccess(data.fieldValue, data.showBtn == 1)
                }

                override fun onSubscribe(disposable: Disposable?) {
                    fragment.addDisposable(disposable)
                }

                override fun onCodeResult(result: Int, message: String?) {
                    fragment.dismissLoading()
                    callback?.onCodeResult(result, message)
                }
            })
    }

    /**
     * 计算表格数据
     * @param tableId 表格字段Id
     * @param valueList 表格数据
     * @param callback 回调
     */
    override fun requestValueSave(tableId: String?, valueList: String?, callback: ValueSaveListener?) {

        val projectConfig = AppConstants.ProjectStore.project
        // The roleId is the first role's id, or an empty string when roleList is null or empty;
        // the !! runs only after that check has ruled out a null list.
        val roleId = if (projectConfig?.roleList.isNullOrEmpty()) "" else projectConfig?.roleList!![0].id
        // Each dataManager id is sent as an empty string when null; for example, a null answer
        // gives an empty visitId. The projectId and userId are not changed this way and may be
        // null.
        val visitId = if (dataManager.answer.isNullOrEmpty()) "" else dataManager.answer
        val moduleId = if (dataManager.title.isNullOrEmpty()) "" else dataManager.title
        val dataId = if (dataManager.unit.isNullOrEmpty()) "" else dataManager.unit
        val patientId = if (dataManager.remark.isNullOrEmpty()) "" else dataManager.remark
        val projectId = AppConstants.ProjectStore.project?.id
        val userId = AppConstants.ProjectStore.loginInfo?.userId

        // The valueList is sent exactly as the string the caller gives.
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.instance.apiService.pageCalculate(
                visitId, moduleId, dataId, patientId, projectId, userId, roleId, valueList
            ),
            object : LoadCallback<List<FieldInfo>> {
                override fun onError(message: String?) {
                    // A null or empty error message becomes an empty string, so this callback
                    // never passes null to onError.
                    if (message.isNullOrEmpty()) {
                        callback?.onError("")
                    } else {
                        callback?.onError(message)
                    }
                }

                override fun onSubscribe(disposable: Disposable?) {
                    fragment.addDisposable(disposable)
                }

                // The calculated field list is passed on as is, whether null, empty or filled.
                override fun onSuccess(data: List<FieldInfo>?) {
                    callback?.onSuccess(data)
                }
            })
    }

    /**
     * 加载下拉组件
     * @param columnId 当前字段id
     * @param callback 回调
     */
    override fun loadColumns(columnId: String?, callback: ParseDataCallback?) {
        val userId = AppConstants.ProjectStore.loginInfo?.userId
        // Only the record id (unit) goes from null to an empty string; userId and columnId may be
        // null.
        DataRequester.instance.loadWithSimpleListener(
            ApiClient.instance.apiService.getDropDownConfig(
                userId,
                if (dataManager.unit.isNullOrEmpty()) "" else dataManager.unit,
                columnId
            ),
            object : LoadCallback<OptionList> {
                override fun onError(message: String?) {
                    // The server message is dropped: a failed request and a missing or empty
                    // option list both give the same fixed failure text.
                    callback?.onError("获取列表失败")
                }

                override fun onSubscribe(disposable: Disposable?) {
                    fragment.addDisposable(disposable)
                }

                override fun onSuccess(data: OptionList?) {
                    val list = data?.option
                    if (list.isNullOrEmpty()) {
                        callback?.onError("获取列表失败")
                        return
                    }
                    callback?.onSuccess(list)
                }

            })
    }

    /**
     * 上传文件
     * @param filePath 文件路径
     * @param isCheckOriginal 是否原图
     * @param aLiOssPushListener 监听
     */
    override fun uploadFile(filePath: String?, isCheckOriginal: Boolean, aLiOssPushListener: FileTransferListener?) {
        // The upload is handed to FilePushManager together with the fragment, the listener and the
        // original-image flag, and the route is always PUSH_FILE_TO_ALI; no disposable is added to
        // the fragment here.
        FilePushManager.pushFromFragment(
            fragment, filePath, aLiOssPushListener, isCheckOriginal,
            PushFileRouteType.PUSH_FILE_TO_ALI
        )
    }

    /**
     * Does nothing by default; since it is an override, it stays open, so a subclass can act on
     * column changes.
     */
    override fun onColumnChanged(columnId: String?) {}
}
