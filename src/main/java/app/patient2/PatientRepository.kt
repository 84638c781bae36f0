/*
 * Builds paged patient and visit queries and hands each service call to the inherited
 * loadWithSimpleListener, which delivers the result to a LoadCallback. Every loader reads the
 * project and login info from AppData.ProjectStore at call time and asks for pages of 10. Most
 * loaders pass the caller's listener straight through. loadPatientsByRole gets a TaskDetailWrapper
 * back, so CallbackWrapper turns it into a patient list first. One shared instance is created in
 * the companion object.
 */
package app.patient2

import app.callback2.LoadCallback
import app.common.AppConstants as AppData
import app.common.AppLog
import app.network.ApiClient
import app.network.DataRequester
import app.task.PatientVisitDetail
import app.task.TaskDetailWrapper
import io.reactivex.disposables.Disposable

class PatientRepository : DataRequester() {

    /**
     * Errors and subscriptions pass through as they are. On success only taskDetailData is passed
     * on, or null when the wrapper itself is null.
     */
    class CallbackWrapper(private val listener: LoadCallback<List<PatientVisitDetail>>) : LoadCallback<TaskDetailWrapper> {
        override fun onError(msg: String?) {
            listener.onError(msg)
        }

        override fun onSubscribe(call: Disposable?) {
            listener.onSubscribe(call)
        }

        override fun onSuccess(data: TaskDetailWrapper?) {
            listener.onSuccess(data?.taskDetailData)
        }
    }

    fun loadVisitRecords(
        visitId: String?,
        textValue: String?,
        completeStatus: String?,
        pageIndex: Int,
        columnStatus: String?,
        hosId: String?,
        superRoleType: String?,
        loadListener: LoadCallback<List<PatientVisitDetail>>
    ) {
        val store = AppData.ProjectStore
        val project = store.project
        val loginInfo = store.loginInfo

        // These start as empty strings, not null, so the service receives empty values when the
        // project has no id or no role data.
        var projectId: String? = ""

        var roleTypeName: String? = ""

        var roleTypeId: String? = ""

        project?.apply {
            if (!id.isNullOrEmpty()) projectId = id!!
            // Only the first role supplies the role name and id, and later entries are ignored. An
            // empty or null list leaves both values as empty strings.
            roleList?.apply {
                if (isNotEmpty()) {
                    if (!this[0].roleName.isNullOrEmpty()) roleTypeName = this[0].roleName!!
                    if (!this[0].id.isNullOrEmpty()) roleTypeId = this[0].id!!
                }
            }
        }
        // pageIndex selects the page, and the page size is fixed at 10 like in the other loaders.
        val respone = ApiClient.apiService.listQuestions(
            projectId,
            loginInfo?.userId,
            visitId,
            hosId,
            textValue,
            roleTypeName,
            roleTypeId,
            completeStatus,
            pageIndex,
            10,
            columnStatus,
            superRoleType
        )
        loadWithSimpleListener(respone, loadListener)
    }

    fun loadPatientsByRole(
        roleType: String?,
        dataType: String?,
        searchValue: String?,
        pageIndex: Int,
        loadListener: LoadCallback<List<PatientVisitDetail>>
    ) {
        val respone = ApiClient.apiService.getTaskDetails(
            AppData.ProjectStore.project?.id,
            AppData.ProjectStore.loginInfo?.userId,
            roleType,
            dataType,
            searchValue,
            pageIndex,
            10
        )
        // The listener is wrapped because this call yields a TaskDetailWrapper instead of a
        // patient list.
        loadWithSimpleListener(respone, CallbackWrapper(loadListener))
    }

    fun loadPatientsByGroup(
        groupValue: String?,
        remindType: String?,
        textValue: String?,
        pageIndex: Int,
        loadListener: LoadCallback<List<PatientVisitDetail>>
    ) {
        // A null group and the all-groups value both end up as an empty group id.
        var groupId = groupValue ?: ""
        // "\u5168\u90e8" (all) means no group filter
        if (groupId == "\u5168\u90e8") groupId = ""
        val response =
            ApiClient.apiService.listVisitReminders(groupId, AppData.ProjectStore.loginInfo?.userId, textValue, "", pageIndex, 10, AppData.ProjectStore.project?.id, remindType)
        loadWithSimpleListener(response, loadListener )
    }

    fun loadPatientsByName(
        name: String?,
        status: Int,
        pageIndex: Int,
        loadListener: LoadCallback< List<PatientVisitDetail>>
    ) {
        // Status is sent as its decimal string, so 2 becomes "2". Every parameter without a value
        // here is sent as an empty string.
        val response = ApiClient.apiService.listPatients(
            AppData.ProjectStore.loginInfo?.userId,
            AppData.ProjectStore.project?.id,
            name,
            status.toString(),
            "",
            "",
            "",
            pageIndex,
            10,
            "",
            "",
            "",
            ""
        )
        loadWithSimpleListener(response, loadListener)
    }
    companion object {
        // Shared instance, created with the class
        @JvmField
        val instance = PatientRepository()

        /**
         * Returns the same instance that the field exposes, created once when the class loads.
         */
        fun getInstance(): PatientRepository = instance
    }
}
