/*
 * Patient summary with identifiers, name, disease type, an integer gender code, and first and last
 * visit dates kept as strings.
 */
package medical.visit.model

import app.state.IntHolder

class PatientInfo : IntHolder() {
    var patientId: String? = null
    var patientNumber: String? = null
    var patientName: String? = null
    var diseaseType: String? = null
    var gender = 0
    var patientIdCard: String? = null
    var ageDes: String? = null
    var firstVisitDate: String? = null
    var lastVisitDate: String? = null
}
