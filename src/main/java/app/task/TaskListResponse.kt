/*
 * Decodes a task list; MessageFlag has no annotation, so it binds to its own field name.
 */
package app.task

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class TaskListResponse : IntHolder() {
    var MessageFlag: Int = 0

    @SerializedName("TaskData") var taskData: List<TaskItem>? = null
}
