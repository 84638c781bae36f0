package app.model4

import app.state.IntHolder

class PatientApproval : IntHolder() {
    var ApproveStatus: Int = 0
    var ApproveTypeStr: String? = null
    var Approve_Type: Int = 0
    var ImgId: String? = null
    /**
     * Img_Url starts as an empty string rather than null.
     */
    var Img_Url: String = ""
    var ModuleId: String? = null
    var ModuleName: String? = null
    var Patient_Id: String? = null
    var Remark: String? = null
}
