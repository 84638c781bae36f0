/*
 * Gson-mapped Int flag telling whether the visit record with DataId is random.
 */
package app.visit

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class RandomItem : IntHolder() {
    // 就诊记录ID
    @SerializedName("DataId") var dataId: String? = null
    // 是否随机
    @SerializedName("IsRandom") var isRandom: Int = 0
}
