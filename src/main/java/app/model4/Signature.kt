/*
 * Reads signature details from keys that carry a sign_ prefix. Every field is a nullable string,
 * so the time stays unparsed text.
 */
package app.model4

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class Signature : IntHolder() {
    @SerializedName("sign_Data") var signData: String? = null
    @SerializedName("sign_Img_Url") var signImgUrl: String? = null
    @SerializedName("sign_Real_Name") var signRealName: String? = null
    @SerializedName("sign_Time") var signTime: String? = null
    @SerializedName("sign_User_Name") var signUserName: String? = null
}
