package project.model

import app.state.IntHolder

class ProjectCatalog : IntHolder() {

    /**
     * Both the list and each entry may be null, so readers must check both.
     */
    var OwnProject: List<Project?>? = null

    var ProjectDomainName: String? = null

    class Project : IntHolder() {
        var ProjectId: String? = null

        var ProjectLogo: List<Logo?>? = null

        var ProjectName: String? = null
    }

    class Logo : IntHolder() {
        var Url: String? = null
    }


}
