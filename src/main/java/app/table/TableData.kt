/*
 * Holds a table as TableCell rows, with header strings and untyped rows.
 */
package app.table

import app.state.IntHolder

class TableData : IntHolder() {
    var tableList: MutableList<MutableList<TableCell>>? = null
    var thTable: MutableList<String>? = null
    var dataTable: MutableList<Any>? = null
}
