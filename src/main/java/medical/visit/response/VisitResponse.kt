package medical.visit.response

import app.model3.ApiResponse
import app.state.IntHolder
import com.google.gson.annotations.SerializedName

/**
 * Visit/GetPatientVisitModule 的返回：访视的按钮状态和要显示的模块。
 */
class VisitResponse : ApiResponse<VisitResponse.VisitData>() {

    class VisitData : IntHolder() {
        ///1 时显示失访按钮
        @SerializedName("IsShowLostBtn") var isShowLostBtn: Int = 0
        ///1 时显示提交按钮
        @SerializedName("IsShowSubmit") var isShowSubmit: Int = 0
        ///要显示的模块Id
        @SerializedName("ShowMenuIdsList") var moduleIds: List<String>? = null
    }
}
