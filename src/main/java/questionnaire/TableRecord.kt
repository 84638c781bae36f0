/*
 * Holds a table's column data, image strings and per-column range results parsed from JSON by
 * Gson.
 */
package questionnaire

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class TableRecord : IntHolder() {
    @SerializedName("ColumnData") var columnData: List<ColumnDataBean>? = null
    var ImgData: List<String>? = null
    @SerializedName("IsAddTableRow") var isAddTableRow: Int = 0
    /**
     * Each RangeValue ties its message and colour attribute to a column through ColumnId.
     */
    @SerializedName("RangeValueData") var rangeValueData: List<RangeValue>? = null

    class RangeValue : IntHolder() {
        @SerializedName("CalculateMsg") var calculateMsg: String? = null
        @SerializedName("ColorAttr") var colorAttr: String? = null
        @SerializedName("ColumnId") var columnId: String? = null
    }
}
