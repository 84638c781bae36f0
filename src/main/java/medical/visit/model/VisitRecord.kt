package medical.visit.model

import app.state.IntHolder

class VisitRecord : IntHolder() {
    var Id: String? = null
    var PatientId: String? = null

    // Falls back to the short name when no full name is set.
    var PatientName: String? = null
        get() {
            // Reading copies the short name into the field, so later changes to PatientShortName
            // are ignored once a non-empty name is stored.
            if (field.isNullOrEmpty()) {
                field = PatientShortName
            }
            return field
        }

    var PatientShortName: String? = null
    var HosId: String? = null
    var DeptId: String? = null
    var QStatus = 0
    var GroupId: String? = null
    var GroupName: String? = null
    var Completion = 0
    var VistName: String? = null
    var DoctorId: String? = null
    var PatientNumber: String? = null
    var DoubtImg: String? = null
    var TransformState: String? = null
    var DataStatus: String? = null
    var CureStatusList: List<StatusItem>? = null
    var StatusList: List<StatusItem>? = null
    var NextVisitTime: String? = null
    /**
     * Kept as a string rather than a Boolean, so compare its text.
     */
    var IsBeyondRange: String? = null
    var PatientCode: String? = null
    var AgeDes: String? = null
    var Sex: String? = null
    var VisitDate: String? = null
    var RandomNumber: String? = null
    var Phone: String? = null
    var Mobile: String? = null
    var CreateTime: String? = null

    /**
     * A status label with its display colour, both as strings.
     */
    class StatusItem : IntHolder() {
        var StatusDes: String? = null
        var StatusColor: String? = null
    }
}
