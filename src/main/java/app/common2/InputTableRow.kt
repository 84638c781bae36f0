package app.common2

import app.state.IntHolder

/**
 * 带输入框表格的数据源
 */
class InputTableRow : IntHolder() {

    /**
     * 该行的唯一id
     */
    var rowid: String? = null

    /**
     * 该行标题
     */
    var title: String? = null


    /**
     * 该行每个字段的信息
     */
    var FieldCollection: MutableList<ColumnValue>? = null

    ///行状态列表
    var StatusList: List<StatusBadge>? = null

    ///行状态标记
    var RowStatus = 0

    /**
     * The text is labelled InputTableValueBean and leaves out StatusList and RowStatus.
     */
    override fun toString(): String {
        return "InputTableValueBean(rowid=$rowid, FieldCollection=$FieldCollection, title=$title)"
    }


}
