/*
 * Holds one patient's identity, contact and next-visit fields, all nullable strings except gender,
 * an integer that defaults to zero.
 */
package app.model2

import app.state.IntHolder

class PatientInfo : IntHolder() {
    /**
     * 访视Id
     */
    var visitId: String? = null

    var dataId: String? = null

    var patientName: String? = null

    var patientPhone: String? = null

    var nextVisitDate: String? = null

    /**
     * 患者ID
     */
    var patientId: String? = null

    var ageDes: String? = null

    var gender: Int = 0
}
