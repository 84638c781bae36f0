/*
 * Holds a patient's identity, phone, visit ids and next follow-up date; gender defaults to 0 and
 * age is text.
 */
package app.visit

import app.state.IntHolder

class PatientVisitInfo : IntHolder() {
    // 就诊记录ID
    var dataId: String? = null
    // 患者id
    var patientId: String? = null
    // 患者姓名
    var patientName: String? = null
    // 患者手机号
    var patientPhone: String? = null
    // 就诊id
    var visitId: String? = null
    // 随访日期
    var nextVisitDate: String? = null
    // 患者性别
    var gender: Int = 0
    // 年龄（岁）
    var age: String? = null
}
