package app.common2

import app.state.IntHolder

/**
 * Unlike PatientForm, nothing here turns null into empty, so every string and list can read as
 * null.
 */
class VisitRecord: IntHolder() {
    /**
     * 数据 ID
     */
    var DataId: String? = null
    /**
     * 患者 ID
     */
    var PatientId: String? = null
    /**
     * 患者名称
     */
    var PatientName: String? = null
    /**
     * 患者编号
     */
    var PatientNumber: String? = null

    /**
     * 项目id
     */
    var HosId: String? = null

    /**
     * 是否入选
     */
    var IsNotScreen: Int = 0

    /**
     * 是否重复入选
     */
    var IsRepeatScreen: Int = 0

    /**
     * 是否随机
     */
    var IsRandom: Int = 0

    /**
     * 头像
     */
    var Icon: String? = null
    /**
     * Same FieldError shape as CRCDVPData; each entry pairs a field id with its message.
     */
    var ValidationData: List<FieldError>? = null
    var CRCDVPData: List<FieldError>? = null

    /**
     * Entries carry their own PatientId and HosId, which nothing here checks against this record's
     * values.
     */
    var AppSkipVisitData: List<SkipVisitData>? = null

    /**
     * 是否存在访视视觉
     */
    var IsHasVisitDataRange: Int = 0

    /**
     * MongoDB ID
     */
    var MongoId: String? = null

    /**
     * 字段错误
     */
    class FieldError: IntHolder() {
        /**
         * 字段ID
         */
        var FieldId: String? = null

        /**
         * 错误信息
         */
        var ErrMsg: String? = null
    }

    /**
     * 跳转访视
     */
    class SkipVisitData: IntHolder() {
        /**
         * 表Id
         */
        var ColumnId: String? = null

        /**
         * 访视Id
         */
        var VisitId: String? = null

        /**
         * MongoDB访视表Id
         */
        var DataId: String? = null

        /**
         * 患者ID
         */
        var PatientId: String? = null

        /**
         * 访视名称
         */
        var VistName: String? = null

        /**
         * 周期名称
         */
        var CycleName: String? = null

        /**
         * 周期
         */
        var CycleCount: String? = null

        /**
         * 访视类型
         */
        var VisitType: Int = 0

        /**
         * 项目id
         */
        var HosId: String? = null

        /**
         * 项目id
         */
        var DepId: String? = null

        /**
         * 是否有图片
         */
        var IsHaveImg: Int = 0

        /**
         * 访视日期
         */
        var VisitDate: String? = null

        /**
         * 跳转连接
         */
        var LinkUrl: String? = null

        /**
         * mgId
         */
        var MongoId: String? = null

        /**
         * 转义状态
         */
        var TransformState: String? = null

        /**
         * 是否跳转
         */
        var Completion: Int = 0

        /**
         * Plain Int flag defaulting to 0, like Completion and ElseVisit.
         */
        var EditStatus: Int = 0

        /**
         * 是否为其他访视
         */
        var ElseVisit: Int = 0

        /**
         * 行号
         */
        var RowId: String? = null

        /**
         * Lists only the first five properties, so dates, links and flags never appear in this
         * text.
         */
        override fun toString(): String {
            return "SkipVisitData(ColumnId=${this.ColumnId}, VisitId=${this.VisitId}, DataId=${this.DataId}, "+
                    "PatientId=${this.PatientId}, VistName=${this.VistName})"
        }
    }
}
