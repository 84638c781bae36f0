package questionnaire

import app.state.IntHolder

class RemarkRecord : IntHolder() {
    /**
     * This stays null until assigned, so missing remarks can be told apart from an empty list.
     */
    var Remark: List<RemarkItem>? = null
    var IsEdit: Int = 0

    class RemarkItem : IntHolder() {
        var ModuleRemark: String? = null
        var UpdateUser: String? = null
        var CreateUser: String? = null
        var IsDeleted: Int = 0
        var UpdateTime: String? = null
        var DatastatusinfoId: String? = null
        var Type: String? = null
        var IsDataEntity: Boolean = false
        var IsDelete: Boolean = false
        var CreateRolename: String? = null
        var Id: String? = null
        var CreateTime: String? = null
        var ModuleId: String? = null
        /**
         * As an Int this caps at 2147483647, unlike QuestionRecord's Long Timestamp.
         */
        var Timestamp: Int = 0
        var CreateUserName: String? = null
    }
}
