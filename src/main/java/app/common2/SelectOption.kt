/*
 * Models a selectable option read from JSON, where IsNull and IsOther arrive as integers.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

/**
 * 选项数据模型
 */
class SelectOption : IntHolder(){
    @SerializedName("EnName") var enName:String? = null
    @SerializedName("IsNull") var isNull = 0
    @SerializedName("IsOther") var isOther = 0
    @SerializedName("SelectData") var selectData:String? = null
    @SerializedName("SelectImg") var selectImg:String? = null
    @SerializedName("SelectValue") var selectValue:String? = null
    var id:String? = null

    /**
     * Starts unchecked, while isNowClick starts true.
     */
    var isCheck = false
    var isNowClick = true
}
