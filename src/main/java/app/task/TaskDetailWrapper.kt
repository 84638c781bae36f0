/*
 * Wraps the TaskDetailData list of PatientVisitDetail rows, which is null when the key is absent.
 */
package app.task

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class TaskDetailWrapper : IntHolder() {
    @SerializedName("TaskDetailData") var taskDetailData: List<PatientVisitDetail>? = null
}
