package app.visit

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

//状态  根据这两个参数显示文字和颜色
class VisitStatus : IntHolder() {
    //状态文字
    @SerializedName("StatusDes") var statusDes: String? = null
    //状态颜色
    @SerializedName("StatusColor") var statusColor: String? = null
}
