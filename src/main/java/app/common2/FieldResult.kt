package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

/**
 * name:FieldResult<br>
 */
class FieldResult: IntHolder() {
    /**
     * 是否显示按钮
     */
    @SerializedName("ShowBtn") var showBtn: Int = 0

    /**
     * 字段值
     */
    @SerializedName("FieldValue") var fieldValue: String? = null

    /**
     * 按钮结果数据
     */
    @SerializedName("ResultData") var resultData: List<String>? = null
}
