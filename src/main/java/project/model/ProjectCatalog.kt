/*
 * Gson-mapped catalog of owned projects, each with an id, a name and a list of logo URLs, plus a
 * domain name. Every field is nullable and starts as null.
 */
package project.model

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class ProjectCatalog : IntHolder() {

    /**
     * The list may be null, so readers must check it.
     */
    @SerializedName("OwnProject") var ownProject: List<Project>? = null

    /**
     * With no SerializedName, Gson matches this field by its own name, ProjectDomainName.
     */
    var ProjectDomainName: String? = null

    class Project : IntHolder() {
        @SerializedName("ProjectId") var projectId: String? = null

        @SerializedName("ProjectLogo") var projectLogo: List<Logo>? = null

        @SerializedName("ProjectName") var projectName: String? = null
    }

    class Logo : IntHolder() {
        @SerializedName("Url") var url: String? = null
    }


}
