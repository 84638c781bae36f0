/*
 * Holds results as named columns of timed values, with a separate list of TableReport entries for
 * special results.
 */
package app.model2

import app.state.IntHolder
import app.table.TableReport

class ResultData : IntHolder() {
    var resultData: List<ResultColumn>? = null

    var specialResultData: List<TableReport>? = null

    class ResultColumn : IntHolder() {
        var columnData: List<ResultValue>? = null

        var columnName: String? = null
    }

    class ResultValue : IntHolder() {
        var value: String? = null

        var time: String? = null
    }
}
