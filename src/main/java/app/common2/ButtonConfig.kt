/*
 * Holds a button's type, its text and a field id read by Gson from the FieldId key.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class ButtonConfig: IntHolder() {
    /** 按钮类型 **/
    var BtnType:Int = 0

    /**按钮文本**/
    var BtnText:String ?= null
    /**名词id**/
    @SerializedName("FieldId") var fieldId:String ?= null


}
