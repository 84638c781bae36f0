/*
 * Builds the body of a change-data request. create copies the patient, visit, module, data and
 * mongo identifiers from a QuestionMode and attaches the changed field values. Gson writes each
 * property under its SerializedName key.
 */
package app.request

import app.common2.ColumnValue
import app.state.IntHolder
import app.task.QuestionMode
import com.google.gson.annotations.SerializedName

/**
 * 修改数据的请求体：数据所在的患者、访视、模块和记录，以及改动的字段值。
 */
class ChangeDataRequest : IntHolder() {
    @SerializedName("PatientId") var patientId: String? = null
    @SerializedName("VisitId") var visitId: String? = null
    @SerializedName("ModuleId") var moduleId: String? = null
    @SerializedName("ModuleName") var moduleName: String? = null
    @SerializedName("DataId") var dataId: String? = null
    @SerializedName("MongoId") var mongoId: String? = null
    @SerializedName("FieldCollection") var fieldCollection: List<ColumnValue>? = null

    companion object {
        /**
         * Any identifier that is null on the QuestionMode stays null here.
         */
        fun create(fieldCollection: List<ColumnValue>, questionMode: QuestionMode): ChangeDataRequest {
            return ChangeDataRequest().apply {
                patientId = questionMode.patientId
                visitId = questionMode.visitId
                moduleId = questionMode.moduleId
                moduleName = questionMode.moduleName
                dataId = questionMode.dataId
                mongoId = questionMode.mongoId
                // this is needed because the parameter shares the property's name, and assigning
                // to the read-only parameter would not compile.
                this.fieldCollection = fieldCollection
            }
        }
    }
}
