/*
 * A Gson model of one project's settings: identity, menus, roles, signing agreements and several
 * integer switches. Fields without @SerializedName are matched to JSON keys by their exact Kotlin
 * names, so renaming one changes the key it reads. The nested classes describe the entries of its
 * lists, and UserProfile.project holds a list of these objects.
 */
package app.project.model

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class ProjectConfig : IntHolder() {

    var id: String? = null
    var projectName: String? = null
    var projectType: Int = 0

    /**
     * Both lists may be null, and so may the entries of menuList.
     */
    var menuList: List<ProjectMenu?>? = null

    val roleList: List<ProjectRole>? = null

    var Is_Sign: Int = 0
    var Sign_Title: String? = null

    var Sign_Agreement: List<SignAgreement?>? = null
    @SerializedName("IsUseIdCard") var isUseIdCard: Int = 0


    var timestamp: Int = 0

    class ProjectMenu : IntHolder() {
        var id: String? = null
        var moduleId: String? = null
        var visitId: String? = null
        var menuName: String? = null
        /**
         * Declared as Any?, so Gson fills this with whatever JSON shape arrives, for example a
         * map, list, string or number.
         */
        var childMenuList: Any? = null
        var url: Any? = null
        var activeName: String? = null
    }

    class ProjectRole : IntHolder() {
        var id: String? = null
        var roleName: String? = null
        var nickName: String? = null
    }

    class SignAgreement : IntHolder() {
        var signName: String? = null
        var signUrl: String? = null
    }


    var canTransfer: Int = 0

    @SerializedName("QuestionLineType") var questionLineType: Int = 0

    var IsAllowCopyVisitData: Int = 0

    @SerializedName("HospitalDDL") var hospitalDDL: MutableList<PatientEditInfo>? = null
    @SerializedName("IsAddPatient") var isAddPatient: Int = 0
    @SerializedName("IsUploadVideo") var isUploadVideo: Int = 0
    var moduleCheckOperation: Int = 0
}
