package questionnaire

import app.state.IntHolder

class QuestionRecord : IntHolder() {
    var UpdateTime: String? = null
    var CreateUser: String? = null
    var UpdateUser: String? = null
    var IsDataEntity: Boolean = false
    var IsDeleted: Int = 0
    var Id: String? = null
    var CreateTime: String? = null
    var RowId: String? = null
    var ColumnId: String? = null
    var QuestionType: Int = 0
    var QuestionDes: String? = null
    var BackDescription: String? = null
    var BackUser: String? = null
    var QuestionStatus: Int = 0
    /**
     * IsDelete (Boolean) and IsDeleted (Int) are separate fields, and setting one leaves the other
     * unchanged.
     */
    var IsDelete: Boolean = false
    var QuestionTypeChild: String? = null
    var RoleType: Int = 0
    var TableId: String? = null
    var DefRoleId: String? = null
    var ProjectId: String? = null
    var ToUser: String? = null
    var QuestionTypeStr: String? = null
    var ToRole: String? = null
    var DvpId: String? = null
    var PatientId: String? = null
    var DataId: String? = null
    var CreateRole: String? = null
    var QuestionId: String? = null
    var ConfirmId: String? = null
    var VisitId: String? = null
    /**
     * This is a Long, unlike the Int Timestamp in RemarkItem, so only this field holds values
     * above Int.MAX_VALUE.
     */
    var Timestamp: Long = 0
}
