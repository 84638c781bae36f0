package app.task

import app.model4.ApproveInfo
import app.state.IntHolder

/**
 * Several near-identical names are separate properties: PatientNumber and Patient_Number, VisitId
 * and VisitID, VistName and VisitName. Setting one never updates the other.
 */
class PatientVisitDetail : IntHolder() {
    var ColumnId: String? = null

    var IdentifierColor: String? = null

    var DataStatusInfoID: String? = null

    var DoubtImg: List<ApproveInfo>? = null

    var ColumnName: String? = null

    var ColumnValue: String? = null

    var VisitValue: String? = null

    var HosId: String? = null

    var HosName: String? = null

    var PatientNumber: String? = null

    var PatientName: String? = null

    var Id: String? = null

    var VisitId: String? = null

    var Patient_Number: String? = null

    var RowId: String? = null

    var PatientId: String? = null

    var ModuleID: String? = null

    var ModuleName: String? = null

    var Mobile: String? = null

    var TableRowValue: String? = null

    var DataId: String? = null

    var Sex: String? = null

    var Age: String? = null

    var PrevDate: String? = null

    var VisitDate: String? = null

    var NextVisitTime: String? = null

    var Days: String? = null

    /**
     * ModuleStatus and QuestionType default to 0, so an unset value looks the same as an explicit
     * 0.
     */
    var ModuleStatus: Int = 0

    var IdentifierValue: String? = null

    var QuestionType: Int = 0

    var QuestionTypeStr: String? = null

    var MongoId: String? = null

    var Phone: String? = null

    var Patient_Name_Short: String? = null

    var VisitID: String? = null

    var VistName: String? = null

    var NextDate: String? = null

    var VisitName: String? = null
}
