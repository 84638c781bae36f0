package questionnaire

import app.state.IntHolder

class HistoryRecord : IntHolder() {
    var DataId: String? = null
    var CreateTime: String? = null
    /**
     * Inputer, RowId and NewValue are untyped, unlike OldValue, so readers must check their
     * runtime type before use.
     */
    var Inputer: Any? = null
    var RowId: Any? = null
    var NewValue: Any? = null
    var VisitId: String? = null
    var ColumnId: String? = null
    var ColumnName: String? = null
    var IsModify: Int = 0
    var Id: String? = null
    var OldValue: String? = null
    var QuestionStr: String? = null
    var QuestionType: Int = 0
    var Description: String? = null
    var OperatorName: String? = null
    var HistoryType: Int = 0
    var ChangeType: Int = 0
    var RoleName: String? = null
    var ColumnInputType: Int = 0
    var ProjectId: String? = null
    var ModuleId: String? = null
}
