package questionnaire

import app.state.IntHolder

class TableRecord : IntHolder() {
    /**
     * Lists stay null until assigned, so readers must handle null separately from an empty list.
     */
    var ColumnData: List<ColumnDataBean>? = null
    var ImgData: List<String>? = null
    var IsAddTableRow: Int = 0
    var RangeValueData: List<RangeValue>? = null

    class RangeValue : IntHolder() {
        var CalculateMsg: String? = null
        var ColorAttr: String? = null
        var ColumnId: String? = null
    }
}
