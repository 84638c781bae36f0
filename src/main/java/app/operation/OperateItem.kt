/*
 * Gson maps the capitalised JSON keys onto these fields through SerializedName. dateTime is a val,
 * so it is set only by that reflective deserialisation.
 */
package app.operation

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

/**
 * 操作日志的一条记录：操作人、操作类型、备注和时间（"日期 时间"）。
 */
class OperateItem : IntHolder() {
    @SerializedName("Name") var name: String? = null
    @SerializedName("Type") var type: String? = null
    @SerializedName("Remark") var remark: String? = null
    @SerializedName("DateTime") val dateTime: String? = null
}
