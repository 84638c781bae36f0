package app.task

import app.state.IntHolder

class TaskDetailWrapper : IntHolder() {
    /**
     * Stays null until assigned, which is different from an empty list.
     */
    var TaskDetailData: List<PatientVisitDetail>? = null
}
