package app.task

import app.state.IntHolder

class TaskListResponse : IntHolder() {
    var MessageFlag: Int = 0

    /**
     * Stays null until assigned, so callers must handle null separately from an empty list.
     */
    var TaskData: List<TaskItem>? = null
}
