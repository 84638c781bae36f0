/*
 * Models one visit table as received from the server, with ids for the table, hospital, patient
 * and stored record, plus status values, approval images and fields grouped under TableGroup
 * entries. Each TableGroup lists TableField items, and each field keeps separate slots for text,
 * image, audio and tabular input beside its FieldInputType code. ModuleDetail also reuses
 * TableGroup.
 */
package app.model4

import app.common2.StatusBadge
import app.common2.AudioVoiceModel
import app.common2.InputTableRow
import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class VisitTable : IntHolder() {
    @SerializedName("TableId") var tableId: String? = null
    @SerializedName("TableName") var tableName: String? = null
    @SerializedName("HospitalId") var hospitalId: String? = null
    @SerializedName("Images") var images: List<PatientApproval>? = null
    @SerializedName("ModuleCollection") var moduleCollection: List<TableGroup>? = null
    @SerializedName("PatientId") var patientId: String? = null
    @SerializedName("VisitStatus") var visitStatus: Int = 0
    /**
     * visitStatus is one integer, while this list holds StatusBadge objects taken from a separate
     * key.
     */
    @SerializedName("VisitStatusList") var visitStatusList: List<StatusBadge>? = null
    @SerializedName("DataId") var dataId: String? = null
    @SerializedName("ColumnDataId") var columnDataId: String? = null
    /**
     * The JSON key _id lands here and stays separate from TableId, DataId and ColumnDataId.
     */
    @SerializedName("_id") var recordId: String? = null

    class TableGroup : IntHolder() {
        @SerializedName("TableName") var tableName: String? = null
        @SerializedName("TableId") var tableId: String? = null
        @SerializedName("FieldCollection") var fieldCollection: List<TableField>? = null
    }

    /**
     * Nothing here ties fieldInputType to which input slot gets filled, and every slot defaults to
     * null.
     */
    class TableField : IntHolder() {
        @SerializedName("FieldID") var fieldID: String? = null
        @SerializedName("FieldName") var fieldName: String? = null
        @SerializedName("EnName") var enName: String? = null
        @SerializedName("CurrentUnit") var currentUnit: String? = null
        @SerializedName("FieldInputType") var fieldInputType: Int = 0
        @SerializedName("InputAudio") var inputAudio: List<AudioVoiceModel>? = null
        @SerializedName("InputImg") var inputImg: String? = null
        @SerializedName("InputKey") var inputKey: String? = null
        @SerializedName("InputValue") var inputValue: String? = null
        @SerializedName("ColumnName") var columnName: String? = null
        @SerializedName("InputTableValue") var inputTableValue: List<InputTableRow>? = null
    }
}
