/*
 * Sends patient requests, filling in the current project and user from AppConstants.ProjectStore.
 * uploadData hands its call to DataRequester. loadPatientVisit subscribes directly, using RxJava
 * schedulers. The shared instance is created lazily the first time the companion getter is read.
 */
package app.patient3

import app.callback2.LoadCallback
import app.callback2.MessageResultCallback
import app.common.AppConstants
import app.common.AppLog
import app.network.ApiClient
import app.network.DataRequester
import medical.visit.response.VisitResponse

/**
 * 患者相关请求
 */
class PatientRepository {

    // 获取完善报告信息
    fun uploadData(dataId: String?, loadListener: MessageResultCallback<Any?>?) {
        val dataStore = AppConstants.ProjectStore
        var roleId: String? = null
        val proConfig = dataStore.project
        // When the project is null, roleList is null too, so the check fails and the `!!` is never
        // reached. Only the first role's roleName is used.
        if (!proConfig?.roleList.isNullOrEmpty()) {
            roleId = proConfig!!.roleList!![0].roleName
        }

        // Ensures the request always carries a non-null role, empty when no role was found.
        if (roleId.isNullOrEmpty()) {
            roleId = ""
        }

        val userId = dataStore.loginInfo?.userId
        val data = DataRequester.getInstance()

        val call = ApiClient.instance.apiService.getPerfectReportInfo(
            dataId,
            userId,
            roleId
        )

        data.loadWithExtListener(call, loadListener)
    }

    // 获取就诊模块
    fun loadPatientVisit(
        patientId: String?,
        visitId: String?,
        loadListener: LoadCallback<VisitResponse.VisitData?>?
    ) {
        // The request runs on the IO scheduler and results arrive on the Android main thread. The
        // Disposable reaches the caller only through onSubscribe.
        ApiClient.instance.apiService.getPatientVisitModule(
            AppConstants.ProjectStore.project?.id,
            AppConstants.ProjectStore.loginInfo?.userId,
            patientId,
            visitId
        )
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(PatientVisitCallback(loadListener))

    }


    companion object {
        @get:JvmName("createdInstance")
        private var instance: PatientRepository? = null
            get() {
                // Every access logs the current value, and the first access creates the
                // repository.
                AppLog.logWithTag("dbTag", "PatientMode:${field}")
                if (field == null) field = PatientRepository()
                return field
            }

        fun getInstance(): PatientRepository {
            // The getter creates the instance when it is missing, so this never yields null.
            return instance!!
        }

    }
}
