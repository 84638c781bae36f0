/*
 * Links a group to its project and display name, read from the capitalized "GroupId", "ProjectId"
 * and "GroupName" keys.
 */
package medical.visit.model

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class ProjectGroup : IntHolder() {
    @SerializedName("GroupId") var groupId: String? = null
    @SerializedName("ProjectId") var projectId: String? = null
    @SerializedName("GroupName") var groupName: String? = null
}
