package app.model4

import app.state.IntHolder

/**
 * Every field is nullable, and sign_Time is kept as a String.
 */
class Signature : IntHolder() {
    var sign_Data: String? = null
    var sign_Img_Url: String? = null
    var sign_Real_Name: String? = null
    var sign_Time: String? = null
    var sign_User_Name: String? = null
}
