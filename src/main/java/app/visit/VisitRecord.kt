/*
 * Gson-mapped state of one follow-up visit: completion, signing, allowed date range,
 * unplanned-visit flags and the statuses offered in a dropdown. Annotated properties read the
 * named JSON keys; the rest are keyed by Gson's field naming policy.
 */
package app.visit

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class VisitRecord : IntHolder() {
    @SerializedName("DataId") var dataId: String? = null

    /**
     * 就诊id
     */
    @SerializedName("VisitId") var visitId: String? = null

    /**
     * Int flag, 0 unless the JSON sets it.
     */
    var IsHaveImg: Int = 0 //是否有图片

    /**
     * 是否已完成
     */
    var Completion: Int = 0

    /**
     * 是否计划外
     */
    var IsUnplan: String? = null

    /**
     * 是否超出随访范围
     */
    @SerializedName("IsBeyondRange") var isBeyondRange: String? = null

    /**
     * 随访日期
     */
    @SerializedName("VisitDate") var visitDate: String? = null

    /**
     * 计划外随访提醒
     */
    var UnplanRemind: String? = null

    /**
     * 图文签署
     */
    @SerializedName("EditStatus") var editStatus: Int = 0

    /**
     * 签名id
     */
    @SerializedName("SignatureId") var signatureId: String? = null

    /**
     * 用于区别其它就诊
     */
    @SerializedName("ElseVisit") var elseVisit: Int = 0

    /**
     * Type inferred as Int from the 0 default.
     */
    @SerializedName("VisitType") var visitType = 0
    /**
     * 可随访日期范围
     */
    @SerializedName("VisitDateRange") var visitDateRange: String? = null

    /**
     * 可填写系统状态
     */
    var TransformState: Int = 0;

    /**
     * 系统状态下拉
     */
    @SerializedName("StatusList") var statusList: List<VisitStatus>? = null

    var LinkUrl: String? = null
    @SerializedName("MongoId") var mongoId: String? = null

    /**
     * Read from the JSON key "VistName" exactly as spelt.
     */
    @SerializedName("VistName") var vistName: String? = null
}
