/*
 * Holds one visit row decoded by Gson, which maps each JSON key named in @SerializedName onto a
 * mutable property. A missing key leaves its property null, or 0 for the two Int fields.
 * TaskDetailWrapper carries a list of these rows under its TaskDetailData key.
 */
package app.task

import app.model4.ApproveInfo
import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class PatientVisitDetail : IntHolder() {
    @SerializedName("ColumnId") var columnId: String? = null

    @SerializedName("IdentifierColor") var identifierColor: String? = null

    @SerializedName("DataStatusInfoID") var dataStatusInfoId: String? = null

    @SerializedName("DoubtImg") var doubtImg: List<ApproveInfo>? = null

    @SerializedName("ColumnName") var columnName: String? = null

    @SerializedName("ColumnValue") var columnValue: String? = null

    /**
     * With no annotation, Gson's default naming reads this from a key spelled exactly VisitValue,
     * so renaming the property changes the key it binds to.
     */
    var VisitValue: String? = null

    @SerializedName("HosId") var hosId: String? = null

    @SerializedName("HosName") var hosName: String? = null

    @SerializedName("PatientNumber") var patientNumber: String? = null

    @SerializedName("PatientName") var patientName: String? = null

    @SerializedName("Id") var id: String? = null

    @SerializedName("VisitId") var visitId: String? = null

    /**
     * Patient_Number is a separate key from PatientNumber, so each fills its own property and
     * neither falls back to the other.
     */
    @SerializedName("Patient_Number") var patientNumberAlt: String? = null

    @SerializedName("RowId") var rowId: String? = null

    @SerializedName("PatientId") var patientId: String? = null

    @SerializedName("ModuleID") var moduleId: String? = null

    @SerializedName("ModuleName") var moduleName: String? = null

    @SerializedName("Mobile") var mobile: String? = null

    var TableRowValue: String? = null

    @SerializedName("DataId") var dataId: String? = null

    @SerializedName("Sex") var sex: String? = null

    @SerializedName("Age") var age: String? = null

    @SerializedName("PrevDate") var prevDate: String? = null

    @SerializedName("VisitDate") var visitDate: String? = null

    @SerializedName("NextVisitTime") var nextVisitTime: String? = null

    @SerializedName("Days") var days: String? = null

    /**
     * Stays 0 when the key is absent, because the initializer runs in the no-argument constructor
     * before Gson fills fields.
     */
    @SerializedName("ModuleStatus") var moduleStatus: Int = 0

    @SerializedName("IdentifierValue") var identifierValue: String? = null

    @SerializedName("QuestionType") var questionType: Int = 0

    @SerializedName("QuestionTypeStr") var questionTypeStr: String? = null

    @SerializedName("MongoId") var mongoId: String? = null

    @SerializedName("Phone") var phone: String? = null

    @SerializedName("Patient_Name_Short") var patientNameShort: String? = null

    /**
     * Gson matches keys case-sensitively, so VisitID and VisitId land in different properties.
     */
    @SerializedName("VisitID") var visitIdAlt: String? = null

    /**
     * VistName and VisitName are both read, each into its own property.
     */
    @SerializedName("VistName") var vistName: String? = null

    @SerializedName("NextDate") var nextDate: String? = null

    @SerializedName("VisitName") var visitName: String? = null
}
