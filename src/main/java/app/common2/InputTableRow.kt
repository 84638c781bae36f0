/*
 * Describes one input-table row: an id, a title, its fields as ColumnValue items, status badges
 * and a numeric status flag.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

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
    @SerializedName("FieldCollection") var fieldCollection: MutableList<ColumnValue>? = null

    ///行状态列表
    @SerializedName("StatusList") var statusList: MutableList<StatusBadge>? = null

    ///行状态标记
    @SerializedName("RowStatus") var rowStatus = 0

    /**
     * Prints under the name InputTableValueBean and leaves out the status list and flag.
     */
    override fun toString(): String {
        return "InputTableValueBean(rowid=$rowid, FieldCollection=$fieldCollection, title=$title)"
    }


}
