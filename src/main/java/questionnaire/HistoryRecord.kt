/*
 * Holds one change-history entry parsed from JSON by Gson, with each annotated property bound to
 * the key named in its annotation. Gson builds it through the no-argument constructor the defaults
 * provide, so a key absent from the JSON leaves the property null or zero.
 */
package questionnaire

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class HistoryRecord : IntHolder() {
    @SerializedName("DataId") var dataId: String? = null
    @SerializedName("CreateTime") var createTime: String? = null
    /**
     * Typed Any, so Gson fills it with whatever JSON shape arrives: a String, a Double for any
     * number, or a map for an object.
     */
    var Inputer: Any? = null
    @SerializedName("RowId") var rowId: Any? = null
    @SerializedName("NewValue") var newValue: Any? = null
    @SerializedName("VisitId") var visitId: String? = null
    @SerializedName("ColumnId") var columnId: String? = null
    @SerializedName("ColumnName") var columnName: String? = null
    @SerializedName("IsModify") var isModify: Int = 0
    @SerializedName("Id") var id: String? = null
    @SerializedName("OldValue") var oldValue: String? = null
    @SerializedName("QuestionStr") var questionStr: String? = null
    @SerializedName("QuestionType") var questionType: Int = 0
    @SerializedName("Description") var description: String? = null
    @SerializedName("OperatorName") var operatorName: String? = null
    @SerializedName("HistoryType") var historyType: Int = 0
    @SerializedName("ChangeType") var changeType: Int = 0
    @SerializedName("RoleName") var roleName: String? = null
    @SerializedName("ColumnInputType") var columnInputType: Int = 0
    @SerializedName("ProjectId") var projectId: String? = null
    @SerializedName("ModuleId") var moduleId: String? = null
}
