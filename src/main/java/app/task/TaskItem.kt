/*
 * Describes one entry in TaskListResponse's TaskData list; taskType stays 0 when its key is
 * missing.
 */
package app.task

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class TaskItem : IntHolder() {
    @SerializedName("SecondaryTitle") var secondaryTitle: String? = null

    @SerializedName("IconUrl") var iconUrl: String? = null

    @SerializedName("Title") var title: String? = null

    @SerializedName("TaskType") var taskType: Int = 0

    @SerializedName("IdentifierValue") var identifierValue: String? = null
}
