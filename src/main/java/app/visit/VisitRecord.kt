package app.visit

import app.state.IntHolder

/**
 * Unset Int fields stay 0 and String fields stay null.
 */
class VisitRecord : IntHolder() {
    var DataId: String? = null

    /**
     * 就诊id
     */
    var VisitId: String? = null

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
    var IsBeyondRange: String? = null

    /**
     * 随访日期
     */
    var VisitDate: String? = null

    /**
     * 计划外随访提醒
     */
    var UnplanRemind: String? = null

    /**
     * 图文签署
     */
    var EditStatus: Int = 0

    /**
     * 签名id
     */
    var SignatureId: String? = null

    /**
     * 用于区别其它就诊
     */
    var ElseVisit: Int = 0

    var VisitType = 0
    /**
     * 可随访日期范围
     */
    var VisitDateRange: String? = null

    /**
     * 可填写系统状态
     */
    var TransformState: Int = 0;

    /**
     * 系统状态下拉
     */
    var StatusList: List<VisitStatus>? = null

    var LinkUrl: String? = null
    var MongoId: String? = null

    /**
     * The name is spelled VistName, and renaming it changes the property name.
     */
    var VistName: String? = null
}
