/*
 * Describes a questionnaire question as three nested Gson models: ColumnDataBean is the question,
 * its tableColumnData holds TableRowBean rows, and each row's columnsData holds ColumnItemBean
 * cells. Text values pass through FormValidator.decodeLineBreaks in their setters, but Gson fills
 * backing fields directly, so that conversion happens only when Kotlin code assigns a value after
 * parsing. Loose values are typed Any? and take whatever shape the JSON gives them.
 */
package questionnaire

import app.common2.AudioVoiceModel
import app.common2.StatusBadge
import app.form.FormValidator
import app.state.IntHolder
import com.google.gson.annotations.SerializedName

/**
 * 表单输入的数据bean
 */
class ColumnDataBean :IntHolder() {
    /*表格标题*/
    @SerializedName("TableTitle") var tableTitle: String? = null
    @SerializedName("QuestionTypeStr") var questionTypeStr: String? = null
    /**
     * Runs decodeLineBreaks on each assignment from code, including null; values deserialized by
     * Gson skip this setter.
     */
    @SerializedName("QuestionDesc") var questionDesc: String? = null
        /**
         * 对输入的值的changHang符号过滤
         */
        set(value) { field = FormValidator.decodeLineBreaks(value) }
    @SerializedName("QuestionHistoryId") var questionHistoryId: String? = null

    /*一个题目有多个值*/
    @SerializedName("TableColumnData") var tableColumnData: List<TableRowBean>? = null
    /**
     * With no annotation, Gson matches the JSON key Indentation literally.
     */
    var Indentation: Any? = null
    /*题目类型*/
    @SerializedName("QuestionType") var questionType: Int = 0
    /*题目下面的选项*/
    @SerializedName("StatusList") var statusList: List<StatusBadge>? = null
    /**
     * Typed Any?, so Gson's object adapter yields a Double for a number such as 38 (read as 38.0),
     * a String for text, or a map for an object.
     */
    @SerializedName("MaxWarnValue") var maxWarnValue: Any? = null
    @SerializedName("MinWarnValue") var minWarnValue: Any? = null
    /*这是文本类型的值*/
    @SerializedName("InputVal") var inputVal: String? = null
        /**
         * 对输入的值的changHang符号过滤
         */

        set(value) { field = FormValidator.decodeLineBreaks(value) }


    @SerializedName("ColumnUnit") var columnUnit: String? = null
        /**
         * 对输入的值的changHang符号过滤
         */
        set(value) { field = FormValidator.decodeLineBreaks(value) }


    @SerializedName("ColumnValue") var columnValue: String? = null
        /**
         * 对输入的值的changHang符号过滤
         */
        set(value) { field = FormValidator.decodeLineBreaks(value) }

    @SerializedName("ColumnValueImg") var columnValueImg: String? = null
        /**
         * 对输入的值的changHang符号过滤
         */
        set(value) { field = FormValidator.decodeLineBreaks(value) }



    @SerializedName("ColumnStatus") var columnStatus: Int = 0
    @SerializedName("ColumnType") var columnType: Int = 0
    /*题目录入的时间*/
    @SerializedName("CreateDate") var createDate: String? = null
    /*题目的中文呈现*/
    @SerializedName("ColumnName") var columnName: String? = null
    /*题目的唯一标识*/
    @SerializedName("ColumnId") var columnId: String? = null

    /**
     * ColumnRangeIcon and ColumnStatusIcon keep their literal names as JSON keys.
     */
    var ColumnRangeIcon: Any? = null
    /*结果状态和icon*/
    var ColumnStatusIcon: String? = null
    @SerializedName("ColumnInputType") var columnInputType: Int = 0
    /*题目录入的音频*/
    @SerializedName("ColumnAudio") var columnAudio: List<AudioVoiceModel>? = null
    /**
     * Nested visit record, null when the key is absent.
     */
    @SerializedName("AppSkipVisitData") var appSkipVisitData: AppSkipVisitData? = null

    /**
     * Prints only the name and audio list, so logs omit the entered values.
     */
    override fun toString(): String {
        return "ColumnDataBean(ColumnName=$columnName, ColumnAudio=$columnAudio)"
    }

    /**
     * One cell inside a TableRowBean; unlike the outer question, its questionHistoryId and
     * tableColumnData are Any?, so they accept any JSON shape.
     */
    class ColumnItemBean: IntHolder(){
        @SerializedName("MaxWarnValue") var maxWarnValue: Any? = null
        @SerializedName("MinWarnValue") var minWarnValue: Any? = null
        var Indentation: Any? = null
        /*这是文本类型的值*/
        @SerializedName("InputVal") var inputVal: String? = null
            /**
             * 对输入的值的changHang符号过滤
             */
            set(value) { field = FormValidator.decodeLineBreaks(value) }


        /**
         * Unlike the outer columnUnit, assigning here stores the text without line-break
         * conversion.
         */
        @SerializedName("ColumnUnit") var columnUnit: String? = null
        @SerializedName("ColumnValue") var columnValue: String? = null
            /**
             * 对输入的值的changHang符号过滤
             */
            set(value) { field = FormValidator.decodeLineBreaks(value) }

        @SerializedName("ColumnStatus") var columnStatus: Int = 0
        /*题目的中文呈现*/
        @SerializedName("ColumnName") var columnName: String? = null
        /*题目的唯一标识*/
        @SerializedName("ColumnId") var columnId: String? = null

        var ColumnRangeIcon: Any? = null
        /*结果状态和icon*/
        var ColumnStatusIcon: Any? = null
        @SerializedName("ColumnInputType") var columnInputType: Int = 0
        /*题目录入的音频*/
        @SerializedName("ColumnAudio") var columnAudio: List<AudioVoiceModel>? = null

        /**
         * Same setter conversion as inputVal, applied only to assignments from code.
         */
        @SerializedName("InputKey") var inputKey: String? = null
            /**
             * 对输入的值的changHang符号过滤
             */
            set(value) { field = FormValidator.decodeLineBreaks(value) }

        var ParentId: Any? = null
        @SerializedName("QuestionHistoryId") var questionHistoryId: Any? = null
        @SerializedName("TableColumnData") var tableColumnData: Any? = null
    }

    /**
     * One table row: rowStatus and rowId describe it, and columnsData lists its cells.
     */
    class TableRowBean: IntHolder(){
        @SerializedName("QuestionHistoryId") var questionHistoryId: String? = null
        @SerializedName("RowStatus") var rowStatus: Int = 0

        var RowStatusIcon: String? = null
        @SerializedName("RowId") var rowId: String? = null

        @SerializedName("ColumnsData") var columnsData: List<ColumnItemBean>? = null

        /*题目下面的选项*/
        @SerializedName("StatusList") var statusList: List<StatusBadge>? = null

        @SerializedName("QuestionTypeStr") var questionTypeStr: String? = null
        /**
         * No setter here, so questionDesc on a row is stored as assigned, unlike the outer
         * class's.
         */
        @SerializedName("QuestionDesc") var questionDesc: String? = null

    }
}
