/*
 * Collects identifiers, column text and status codes for a question record as plain mutable
 * properties with no serialization annotations. Most identifiers default to an empty string rather
 * than null, so readers can skip null checks on them.
 */
package app.task

import app.common2.AudioVoiceModel
import app.state.IntHolder

class QuestionMode : IntHolder() {
    var mongoId: String? = null

    var questionHistoryId: String = ""

    var questionId: String = ""

    var editType: Int = 0

    var visitId: String = ""

    var visitName: String = ""

    var moduleId: String = ""

    var patientId: String = ""

    var moduleName: String = ""

    var dataId: String = ""

    /**
     * This is a String here but an Int in PatientVisitDetail, so copying between the two needs a
     * conversion.
     */
    var questionType: String = ""

    var questionescribe: String = ""

    var columnName: String = ""

    var columnValue: String = ""

    var editStatus: Int = 0

    var rowId: String = ""

    var columnId: String? = null

    var checkModuleType: Int = 0

    var questionTypeStr: String? = null

    var titles: String? = null

    var questionDesc: String? = null

    var createDate: String? = null

    var columnValueImg: String? = null

    var columnUnit: String? = null

    var hostIdStr: String? = null

    var patientName: String? = null

    var patientNumber: String? = null

    var moduleStatus: Int = 0

    var columnStatus: Int = 0

    var isMedicineRecycle: Int = 0

    var columnAudio: List<AudioVoiceModel>? = null

    var fieldId: String = ""

    /**
     * Only the properties declared up to rowId appear here, so fields declared after it stay out
     * of the text unless the template is extended.
     */
    override fun toString(): String {
        return "QuestionMode(questionHistoryId='$questionHistoryId', questionId='$questionId', editType=$editType, visitId='$visitId', visitName='$visitName', moduleId='$moduleId', patientId='$patientId', moduleName='$moduleName', dataId='$dataId', questionType='$questionType', questionescribe='$questionescribe', columnName='$columnName', columnValue='$columnValue', mongoId=$mongoId, editStatus=$editStatus, rowId='$rowId')"
    }
}
