/*
 * One visit row as Gson reads it: patient, hospital, department, group, doctor and status fields.
 * It also holds colored status lists and contact and date strings. Only patientName has logic: its
 * getter falls back to PatientShortName.
 */
package medical.visit.model

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class VisitRecord : IntHolder() {
    @SerializedName("Id") var id: String? = null
    @SerializedName("PatientId") var patientId: String? = null

    // Falls back to the short name when no full name is set.
    @SerializedName("PatientName") var patientName: String? = null
        get() {
            // The fallback is written into the backing field. So once a non-empty short name has
            // been copied, later changes to PatientShortName no longer show here. If both are
            // empty, each read checks again.
            if (field.isNullOrEmpty()) {
                field = PatientShortName
            }
            return field
        }

    var PatientShortName: String? = null
    @SerializedName("HosId") var hosId: String? = null
    @SerializedName("DeptId") var deptId: String? = null
    var QStatus = 0
    @SerializedName("GroupId") var groupId: String? = null
    @SerializedName("GroupName") var groupName: String? = null
    var Completion = 0
    /**
     * The property and its key are both spelled vistName/VistName, so the JSON must use that
     * spelling.
     */
    @SerializedName("VistName") var vistName: String? = null
    @SerializedName("DoctorId") var doctorId: String? = null
    @SerializedName("PatientNumber") var patientNumber: String? = null
    @SerializedName("DoubtImg") var doubtImg: String? = null
    var TransformState: String? = null
    @SerializedName("DataStatus") var dataStatus: String? = null
    /**
     * Both lists share StatusItem, which pairs a status description with its color string.
     */
    @SerializedName("CureStatusList") var cureStatusList: List<StatusItem>? = null
    @SerializedName("StatusList") var statusList: List<StatusItem>? = null
    @SerializedName("NextVisitTime") var nextVisitTime: String? = null
    @SerializedName("IsBeyondRange") var isBeyondRange: String? = null
    var PatientCode: String? = null
    @SerializedName("AgeDes") var ageDes: String? = null
    @SerializedName("Sex") var sex: String? = null
    @SerializedName("VisitDate") var visitDate: String? = null
    var RandomNumber: String? = null
    @SerializedName("Phone") var phone: String? = null
    @SerializedName("Mobile") var mobile: String? = null
    @SerializedName("CreateTime") var createTime: String? = null

    class StatusItem : IntHolder() {
        @SerializedName("StatusDes") var statusDes: String? = null
        @SerializedName("StatusColor") var statusColor: String? = null
    }
}
