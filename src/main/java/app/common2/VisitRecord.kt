/*
 * Models one patient visit record as Gson-mapped data, with patient and project ids, integer flags
 * and two nested types. FieldError pairs a field id with an error message. SkipVisitData entries,
 * held in appSkipVisitData, carry visit ids, names, cycle, date, link and status fields. Nothing
 * here gives null strings or lists a default, so any nullable property stays null when the JSON
 * leaves it out.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class VisitRecord: IntHolder() {
    /**
     * 数据 ID
     */
    @SerializedName("DataId") var dataId: String? = null
    /**
     * 患者 ID
     */
    @SerializedName("PatientId") var patientId: String? = null
    /**
     * 患者名称
     */
    @SerializedName("PatientName") var patientName: String? = null
    /**
     * 患者编号
     */
    @SerializedName("PatientNumber") var patientNumber: String? = null

    /**
     * 项目id
     */
    @SerializedName("HosId") var hosId: String? = null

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
    @SerializedName("IsRandom") var isRandom: Int = 0

    /**
     * 头像
     */
    @SerializedName("Icon") var icon: String? = null
    /**
     * These two lists have no annotation, so Gson matches them to the keys ValidationData and
     * CRCDVPData exactly, and both hold FieldError entries.
     */
    var ValidationData: List<FieldError>? = null
    var CRCDVPData: List<FieldError>? = null

    /**
     * Gson reads this list from the AppSkipVisitData key, and it stays null, not empty, when that
     * key is absent.
     */
    @SerializedName("AppSkipVisitData") var appSkipVisitData: List<SkipVisitData>? = null

    /**
     * 是否存在访视视觉
     */
    var IsHasVisitDataRange: Int = 0

    /**
     * MongoDB ID
     */
    @SerializedName("MongoId") var mongoId: String? = null

    /**
     * 字段错误
     */
    class FieldError: IntHolder() {
        /**
         * 字段ID
         */
        @SerializedName("FieldId") var fieldId: String? = null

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
        @SerializedName("ColumnId") var columnId: String? = null

        /**
         * 访视Id
         */
        @SerializedName("VisitId") var visitId: String? = null

        /**
         * MongoDB访视表Id
         */
        @SerializedName("DataId") var dataId: String? = null

        /**
         * 患者ID
         */
        @SerializedName("PatientId") var patientId: String? = null

        /**
         * 访视名称
         */
        @SerializedName("VistName") var vistName: String? = null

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
        @SerializedName("VisitType") var visitType: Int = 0

        /**
         * 项目id
         */
        @SerializedName("HosId") var hosId: String? = null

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
        @SerializedName("VisitDate") var visitDate: String? = null

        /**
         * 跳转连接
         */
        var LinkUrl: String? = null

        /**
         * mgId
         */
        @SerializedName("MongoId") var mongoId: String? = null

        /**
         * 转义状态
         */
        var TransformState: String? = null

        /**
         * 是否跳转
         */
        var Completion: Int = 0

        /**
         * An integer status read from the EditStatus key, which stays 0 when the key is absent.
         */
        @SerializedName("EditStatus") var editStatus: Int = 0

        /**
         * 是否为其他访视
         */
        @SerializedName("ElseVisit") var elseVisit: Int = 0

        /**
         * 行号
         */
        @SerializedName("RowId") var rowId: String? = null

        /**
         * Prints only five id and name fields, so two entries that differ in dates, flags or links
         * print the same text.
         */
        override fun toString(): String {
            return "SkipVisitData(ColumnId=${this.columnId}, VisitId=${this.visitId}, DataId=${this.dataId}, "+
                    "PatientId=${this.patientId}, VistName=${this.vistName})"
        }
    }
}
