/*
 * Routes file uploads from screens and records each successful one on the server. push keeps one
 * FilePushUtils per lifecycle owner in a shared map, reuses it on later calls, and hands it a
 * callback that relays progress, the resulting url or failure to the caller's listener. The four
 * ids from setIds are shared state read by uploadLog. They must be set before any push whose
 * success should carry them, and they stay until clearIds runs.
 */
package app.common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import app.callback2.FileTransferListener
import app.callback2.LoadCallback
import app.network.ApiClient
import app.network.DataRequester
import com.lordator.red.trail.utils.FilePushUtils
import io.reactivex.disposables.Disposable

object FilePushManager {

    private var dataId: String? = null
    private var patientId: String? = null
    private var visitId: String? = null
    private var moduleId: String? = null

    /**
     * Holds each owner strongly until removeUtils drops it, in insertion order.
     */
    private val utilsByLifecycle = linkedMapOf<Any, FilePushUtils>()

    fun push(
        lifecycle: LifecycleOwner,
        imagePath: String?,
        isOriginal: Boolean,
        pushFromType: PushFileRouteType,
        weakLoading: FileTransferListener?
    ) {
        // Locking on the class makes the lookup-or-create of the per-owner entry atomic, so two
        // pushes from one owner share one FilePushUtils.
        synchronized(FilePushManager::class) {
            AppLog.logWithTag(
                "filePushTag",
                "lifecycle:$lifecycle"
            )
            val filePushModel = utilsByLifecycle[lifecycle]
                ?: FilePushUtils(lifecycle).also {
                    utilsByLifecycle[lifecycle] = it
                }
            AppLog.logWithTag(
                "filePushTag",
                "filePushModel:$filePushModel"
            )

            filePushModel.j(
                createOssPushCallback(lifecycle, weakLoading),
                imagePath,
                isOriginal,
                pushFromType
            )
        }
    }

    /**
     * The three lambdas forward progress, a url and failure to the listener. The url lambda
     * records the upload with log type 2 first, so with a null listener the upload is still
     * recorded.
     */
    private fun createOssPushCallback(
        lifecycle: LifecycleOwner,
        weakLoading: FileTransferListener?
    ): LiveDataObserver {
        val callback = LiveDataObserver()
        callback.d(lifecycle, { progress ->
            AppLog.logWithTag("liveDataTag", "pushProcess:$progress")
            weakLoading?.onProgress(progress)
        }, { url ->
            AppLog.logWithTag("liveDataTag", "pushSuccess:$url")
            uploadLog(2, url)//上传图片成功
            weakLoading?.onPathReady(url)
        }, {
            AppLog.logWithTag("liveDataTag", "上传失败")
            weakLoading?.onError("上传失败")
        })
        return callback
    }

    /**
     * Call this when an owner is finished; otherwise the map keeps it and its FilePushUtils alive.
     * A null owner is ignored.
     */
    fun removeUtils(lifecycle: LifecycleOwner?) {
        if (lifecycle == null) return
        utilsByLifecycle.remove(lifecycle)
    }

    /**
     * Fragment and FragmentActivity are both lifecycle owners, so both wrappers only reorder
     * arguments into push.
     */
    fun pushFromFragment(
        fragment: Fragment,
        imagePath: String?,
        ossPushListener: FileTransferListener?,
        isOriginal: Boolean,
        pushFromType: PushFileRouteType
    ) {
        push(fragment, imagePath, isOriginal, pushFromType, ossPushListener)
    }

    fun pushFromActivity(
        activity: FragmentActivity,
        imagePath: String?,
        ossPushListener: FileTransferListener?,
        isOriginal: Boolean,
        pushFromType: PushFileRouteType
    ) {
        push(activity, imagePath, isOriginal, pushFromType, ossPushListener)
    }

    /**
     * 记录图片保存日志所用的id
     * @param patientId 患者id
     */
    fun setIds(dataId: String?, patientId: String?, visitId: String?, moduleId: String?) {
        AppLog.logWithTag(
            "logSaveTag",
            "dataId:$dataId,patientId:$patientId,visitId:$visitId,moduleId:$moduleId"
        )
        this.dataId = dataId
        this.patientId = patientId
        this.visitId = visitId
        this.moduleId = moduleId
    }

    /**
     * 保存日志
     *
     * @param logType   日志类型 2：上传成功
     * @param url 地址
     */
    fun uploadLog(logType: Int, url: String?) {
        AppLog.logWithTag("logSaveTag","logPatientId:$patientId,logVisitId:$visitId,logModuleId:$moduleId,logDataId:$dataId,userId:${AppConstants.ProjectStore.loginInfo?.userId}")
        // Null ids, a missing login and a null url are sent as empty strings. The server reply is
        // only logged and never retried.
        DataRequester.getInstance()
            .loadWithSimpleListener(
                ApiClient.apiService.saveSubImageLog(
                    patientId ?: "",
                    visitId ?: "",
                    moduleId ?: "",
                    dataId ?: "",
                    AppConstants.ProjectStore.loginInfo?.userId ?: "",
                    logType,
                    url ?: ""
                ),
                object : LoadCallback<Any?> {
                    override fun onSuccess(data: Any?) {
                        AppLog.logWithTag("logSaveTag", "data:$data")
                    }

                    override fun onError(message: String?) {
                        AppLog.logWithTag("logSaveTag", "message:$message")
                    }

                    override fun onSubscribe(d: Disposable?) = Unit
                }
            )
    }

    /**
     * Resets the ids so a later upload is not logged against the previous patient or visit.
     */
    fun clearIds() {
        dataId=null
        patientId=null
        visitId=null
        moduleId=null
    }
}
