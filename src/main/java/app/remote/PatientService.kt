package app.remote

import app.callback2.LoadCallback
import app.common.AppLog
import app.common.AppConstants.ProjectStore
import app.network.ApiClient
import app.network.DataRequester
import medical.visit.model.VisitRecord

class PatientService : DataRequester() {

    fun loadPatientList(
            searchText: String?,
            transformStatus: String?,
            groupId: String?,
            hospital: String?,

            patientDataStatus: String?,
            pageIndex: Int, pageSize: Int,
            orderType: String?,
            tableName: String?,
            isInGroup: String?,
            cureStatus: String?,
            treatStatus: String?,
            loadListener: LoadCallback<MutableList<VisitRecord>>?) {

        var realSearchText = searchText
        // A null or empty search is sent as "", so the request never carries null.
        if (searchText.isNullOrEmpty()) {
            realSearchText = ""
        }

        var realTransform = transformStatus
        // For transform status, group and in-group, "0" also means no filter. The other filters
        // treat the literal text "null" that way instead.
        if (transformStatus.isNullOrEmpty() || transformStatus == "0") {
            realTransform = "";
        }
        var realGroup = groupId
        if (groupId.isNullOrEmpty() || groupId == "0") {
            realGroup = "";
        }
        var realHospital = hospital
        if (hospital.isNullOrEmpty() || hospital == "null") {
            realHospital = "";
        }
        var realStatus = patientDataStatus
        if (patientDataStatus.isNullOrEmpty() || patientDataStatus == "null") {
            realStatus = "";
        }
        var realOrder = orderType
        if (orderType.isNullOrEmpty() || orderType == "null") {
            realOrder = "";
        }
        var realTableName = tableName
        if (tableName.isNullOrEmpty() || tableName == "null") {
            realTableName = "";
        }
        var realIsInGroup = isInGroup
        if (isInGroup.isNullOrEmpty() || isInGroup == "0") {
            realIsInGroup = "";
        }
        var realCureStatus = cureStatus
        if (cureStatus.isNullOrEmpty() || cureStatus == "null") {
            realCureStatus = "";
        }
        var realTreatStatus = treatStatus
        if (treatStatus.isNullOrEmpty() || treatStatus == "null") {
            realTreatStatus = "";
        }

        val projectStore: ProjectStore = ProjectStore
        // Arguments are positional, so keep this order. The tenth value is always sent empty.
        var loadMethod = ApiClient.apiService
                .listPatientsWithCure(projectStore.loginInfo?.userId
                    , projectStore.project?.id
                    , realSearchText //search text
                    , realTransform //transform status
                    , realGroup //group
                    , realHospital //hospital
                    , realStatus //status
                    , pageIndex
                    , pageSize
                    , ""
                    , realOrder
                    , realTableName
                    , realIsInGroup
                    , realCureStatus
                    , realTreatStatus)
        loadWithSimpleListener(loadMethod, loadListener)
    }

    fun loadPatientCount(loadListener: LoadCallback<Int>?) {
        val projectStore: ProjectStore = ProjectStore
        // This call passes project id before user id, the reverse of the list call. The "2" is
        // sent unchanged on every call.
        var call = ApiClient.apiService
                .getUnreadCount(projectStore.project?.id,
                    projectStore.loginInfo?.userId,
                    "2")

        loadDataItems(call, loadListener)
    }

    companion object {
        /**
         * The getter creates the instance on first read, so get() never meets null despite the !!.
         */
        private var instance: PatientService? = null
            get() {
                // Logs on every access. The first read logs null, before the instance exists.
                AppLog.logWithTag("dbTag", "PatientMode:" + field)
                if (field == null) {
                    field = PatientService()
                }

                return field
            }

        fun get(): PatientService {
            return instance!!
        }
    }
}
