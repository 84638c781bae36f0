/*
 * Holds one question entry parsed from JSON by Gson, mixing annotated properties bound to named
 * keys with unannotated ones whose capitalised names serve as the keys under Gson's default
 * naming. Missing keys keep the defaults, so numeric fields read 0 and flags read false rather
 * than showing absence.
 */
package questionnaire

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class QuestionRecord : IntHolder() {
    var UpdateTime: String? = null
    @SerializedName("CreateUser") var createUser: String? = null
    var UpdateUser: String? = null
    var IsDataEntity: Boolean = false
    /**
     * IsDeleted and IsDelete are separate keys; IsDeleted is read as a number while IsDelete is a
     * Boolean, so each needs the matching JSON type.
     */
    var IsDeleted: Int = 0
    @SerializedName("Id") var id: String? = null
    @SerializedName("CreateTime") var createTime: String? = null
    @SerializedName("RowId") var rowId: String? = null
    @SerializedName("ColumnId") var columnId: String? = null
    @SerializedName("QuestionType") var questionType: Int = 0
    @SerializedName("QuestionDes") var questionDes: String? = null
    var BackDescription: String? = null
    var BackUser: String? = null
    var QuestionStatus: Int = 0
    var IsDelete: Boolean = false
    var QuestionTypeChild: String? = null
    @SerializedName("RoleType") var roleType: Int = 0
    @SerializedName("TableId") var tableId: String? = null
    var DefRoleId: String? = null
    @SerializedName("ProjectId") var projectId: String? = null
    var ToUser: String? = null
    @SerializedName("QuestionTypeStr") var questionTypeStr: String? = null
    var ToRole: String? = null
    var DvpId: String? = null
    @SerializedName("PatientId") var patientId: String? = null
    @SerializedName("DataId") var dataId: String? = null
    var CreateRole: String? = null
    @SerializedName("QuestionId") var questionId: String? = null
    var ConfirmId: String? = null
    @SerializedName("VisitId") var visitId: String? = null
    var Timestamp: Long = 0
}
