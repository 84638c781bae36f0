/*
 * Holds image approval details read through Gson key names; imgUrl defaults to an empty string,
 * while the other fields default to null.
 */
package app.model4

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class ApproveInfo : IntHolder() {
    @SerializedName("ImgId") var imgId: String? = null
    @SerializedName("Img_Url") var imgUrl: String = ""
    @SerializedName("ModuleName") var moduleName: String? = null
    @SerializedName("Remark") var remark: String? = null
    @SerializedName("ApproveTypeStr") var approveTypeStr: String? = null
}
