package questionnaire

import app.common2.AudioVoiceModel
import app.common2.StatusBadge
import app.form.FormValidator
import app.state.IntHolder

/**
 * 表单输入的数据bean
 */
class ColumnDataBean :IntHolder() {
    /*表格标题*/
    var TableTitle: String? = null
    var QuestionTypeStr: String? = null
    var QuestionDesc: String? = null
        /**
         * 对输入的值的changHang符号过滤
         */
        set(value) { field = FormValidator.decodeLineBreaks(value) }
    var QuestionHistoryId: String? = null

    /*一个题目有多个值*/
    var TableColumnData: List<TableRowBean>? = null
    var Indentation: Any? = null
    /*题目类型*/
    var QuestionType: Int = 0
    /*题目下面的选项*/
    var StatusList: List<StatusBadge>? = null
    var MaxWarnValue: Any? = null
    var MinWarnValue: Any? = null
    /*这是文本类型的值*/
    var InputVal: String? = null
        /**
         * 对输入的值的changHang符号过滤
         */

        set(value) { field = FormValidator.decodeLineBreaks(value) }


    /**
     * Passes through decodeLineBreaks, unlike ColumnItemBean.ColumnUnit, which stores values
     * unchanged.
     */
    var ColumnUnit: String? = null
        /**
         * 对输入的值的changHang符号过滤
         */
        set(value) { field = FormValidator.decodeLineBreaks(value) }


    var ColumnValue: String? = null
        /**
         * 对输入的值的changHang符号过滤
         */
        set(value) { field = FormValidator.decodeLineBreaks(value) }

    /**
     * Decoded like the other value fields, even though it holds an image value.
     */
    var ColumnValueImg: String? = null
        /**
         * 对输入的值的changHang符号过滤
         */
        set(value) { field = FormValidator.decodeLineBreaks(value) }



    var ColumnStatus: Int = 0
    var ColumnType: Int = 0
    /*题目录入的时间*/
    var CreateDate: String? = null
    /*题目的中文呈现*/
    var ColumnName: String? = null
    /*题目的唯一标识*/
    var ColumnId: String? = null

    var ColumnRangeIcon: Any? = null
    /*结果状态和icon*/
    var ColumnStatusIcon: String? = null
    var ColumnInputType: Int = 0
    /*题目录入的音频*/
    var ColumnAudio: List<AudioVoiceModel>? = null
    /**
     * Null unless set. The nested visit record is never created here.
     */
    var AppSkipVisitData: AppSkipVisitData? = null

    /**
     * Shows only ColumnName and ColumnAudio, so entered values and descriptions stay out of this
     * text.
     */
    override fun toString(): String {
        return "ColumnDataBean(ColumnName=$ColumnName, ColumnAudio=$ColumnAudio)"
    }

    /**
     * One cell of a table row. Only InputVal, ColumnValue and InputKey are decoded.
     */
    class ColumnItemBean: IntHolder(){
        var MaxWarnValue: Any? = null
        var MinWarnValue: Any? = null
        var Indentation: Any? = null
        /*这是文本类型的值*/
        var InputVal: String? = null
            /**
             * 对输入的值的changHang符号过滤
             */
            set(value) { field = FormValidator.decodeLineBreaks(value) }


        var ColumnUnit: String? = null
        var ColumnValue: String? = null
            /**
             * 对输入的值的changHang符号过滤
             */
            set(value) { field = FormValidator.decodeLineBreaks(value) }

        var ColumnStatus: Int = 0
        /*题目的中文呈现*/
        var ColumnName: String? = null
        /*题目的唯一标识*/
        var ColumnId: String? = null

        var ColumnRangeIcon: Any? = null
        /*结果状态和icon*/
        var ColumnStatusIcon: Any? = null
        var ColumnInputType: Int = 0
        /*题目录入的音频*/
        var ColumnAudio: List<AudioVoiceModel>? = null

        var InputKey: String? = null
            /**
             * 对输入的值的changHang符号过滤
             */
            set(value) { field = FormValidator.decodeLineBreaks(value) }

        var ParentId: Any? = null
        var QuestionHistoryId: Any? = null
        /**
         * Untyped here, unlike the outer List<TableRowBean>. Callers must check its type before
         * use.
         */
        var TableColumnData: Any? = null
    }

    /**
     * Unlike the outer bean, its QuestionDesc is stored as given, without decodeLineBreaks.
     */
    class TableRowBean: IntHolder(){
        var QuestionHistoryId: String? = null
        var RowStatus: Int = 0

        var RowStatusIcon: String? = null
        var RowId: String? = null

        var ColumnsData: List<ColumnItemBean>? = null

        /*题目下面的选项*/
        var StatusList: List<StatusBadge>? = null

        var QuestionTypeStr: String? = null
        var QuestionDesc: String? = null

    }
}
