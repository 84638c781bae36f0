/*
 * Groups the patient, visit, module and data ids with the trigger column and the table cells that
 * form its trigger condition.
 */
package app.common2

import app.state.IntHolder

class PatientVisitData : IntHolder() {
    var dataId: String? = null
    /**
     * 触发字段 ID
     */
    var triggerColumnId: String? = null
    /**
     * 模块 ID
     */
    var moduleId: String? = null
    /**
     * 触发条件
     */
    var conditionFields: List<TableCell>? = null
    var patientId: String? = null
    var visitId: String? = null



}
