/*
 * Holds one visit record read from JSON by Gson. Annotated properties map capitalized JSON keys
 * onto camelCase names, while unannotated ones such as Completion or LinkUrl are matched under
 * their own spelling. The no-argument constructor lets absent keys keep null or 0.
 */
package questionnaire

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class AppSkipVisitData :IntHolder(){
    @SerializedName("ColumnId") var columnId: String? = null
    var Completion: String? = null
    var CycleCount: String? = null
    var CycleName: String? = null
    @SerializedName("DataId") var dataId: String? = null
    var DepId: String? = null
    @SerializedName("EditStatus") var editStatus: Int = 0
    @SerializedName("ElseVisit") var elseVisit: String? = null
    @SerializedName("HosId") var hosId: String? = null
    var IsHaveImg: String? = null
    var LinkUrl: String? = null
    @SerializedName("MongoId") var mongoId: String? = null
    @SerializedName("PatientId") var patientId: String? = null
    @SerializedName("RowId") var rowId: String? = null
    var TransformState: String? = null
    @SerializedName("VisitDate") var visitDate: String? = null
    @SerializedName("VisitId") var visitId: String? = null
    /**
     * Like editStatus, this stays 0 when the key is missing from the JSON.
     */
    @SerializedName("VisitType") var visitType: Int = 0
    @SerializedName("VistName") var vistName: String? = null
}
