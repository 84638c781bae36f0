package app.model4

import app.common2.StatusBadge
import app.common2.AudioVoiceModel
import app.common2.InputTableRow
import app.state.IntHolder

/**
 * Images, ModuleCollection and VisitStatusList stay null until assigned, so readers must
 * null-check them.
 */
class VisitTable : IntHolder() {
    var TableId: String? = null
    var TableName: String? = null
    var HospitalId: String? = null
    var Images: List<PatientApproval>? = null
    var ModuleCollection: List<TableGroup>? = null
    var PatientId: String? = null
    var VisitStatus: Int = 0
    var VisitStatusList: List<StatusBadge>? = null
    var DataId: String? = null
    var ColumnDataId: String? = null
    var _id:String? = null

    /**
     * Groups a table's fields; both ModuleCollection and ModuleDetail refer to this type.
     */
    class TableGroup : IntHolder() {
        var TableName: String? = null
        var TableId: String? = null
        var FieldCollection: List<TableField>? = null
    }

    /**
     * InputValue, InputImg, InputAudio and InputTableValue are separate nullable slots for one
     * field's input.
     */
    class TableField : IntHolder() {
        var FieldID: String? = null
        var FieldName: String? = null
        var EnName: String? = null
        var CurrentUnit: String? = null
        var FieldInputType: Int = 0
        var InputAudio: List<AudioVoiceModel>? = null
        var InputImg: String? = null
        var InputKey: String? = null
        var InputValue: String? = null
        var ColumnName: String? = null
        var InputTableValue: List<InputTableRow>? = null
    }
}
