/*
 * A user's profile with department fields and a list of ProjectConfig entries. Every field is
 * nullable and starts as null.
 */
package app.project.model

import app.state.IntHolder

class UserProfile : IntHolder() {
    var userId: String? = null
    var loginName: String? = null
    var departmentId: String? = null
    var realName: String? = null
    var departmentName: String? = null
    var headImg: String? = null
    var mobile: String? = null
    /**
     * project may be null.
     */
    var project: List<ProjectConfig>? = null
}
