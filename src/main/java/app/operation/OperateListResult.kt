/*
 * Gson fills list from the "List" key, and it stays null when that key is absent.
 */
package app.operation

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

/**
 * visit/GetOperationLog 的返回：全部操作日志。
 */
class OperateListResult : IntHolder() {
    @SerializedName("List") var list: List<OperateItem>? = null
}
