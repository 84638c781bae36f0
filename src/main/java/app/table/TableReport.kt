/*
 * Pairs a report name with its TableData; both start as null.
 */
package app.table

import app.state.IntHolder

class TableReport : IntHolder() {
    var name: String? = null
    var data: TableData? = null
}
