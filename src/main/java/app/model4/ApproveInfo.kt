package app.model4

import app.state.IntHolder

class ApproveInfo : IntHolder() {
    var ImgId: String? = null
    /**
     * Img_Url defaults to an empty string, never null, unlike the other fields.
     */
    var Img_Url: String = ""
    var ModuleName: String? = null
    var Remark: String? = null
    var ApproveTypeStr: String? = null
}
