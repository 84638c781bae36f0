package medical.visit.model

import app.state.IntHolder

/**
 * Ids and name are nullable strings with no default value.
 */
class ProjectGroup : IntHolder() {
    var GroupId: String? = null
    var ProjectId: String? = null
    var GroupName: String? = null
}
