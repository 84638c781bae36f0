/*
 * Records the approval state of one image in a patient's module, with its status, type and remark.
 * It serves as the element type of VisitTable.images and MedicalRecord.ModuleImages.imgs.
 */
package app.model4

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class PatientApproval : IntHolder() {
    @SerializedName("ApproveStatus") var approveStatus: Int = 0
    @SerializedName("ApproveTypeStr") var approveTypeStr: String? = null
    /**
     * This field is unannotated, so it is read from the key Approve_Type and sits beside the text
     * form ApproveTypeStr.
     */
    var Approve_Type: Int = 0
    @SerializedName("ImgId") var imgId: String? = null
    @SerializedName("Img_Url") var imgUrl: String = ""
    @SerializedName("ModuleId") var moduleId: String? = null
    @SerializedName("ModuleName") var moduleName: String? = null
    @SerializedName("Patient_Id") var patientId: String? = null
    @SerializedName("Remark") var remark: String? = null
}
