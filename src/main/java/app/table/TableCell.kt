/*
 * A table cell marked as title or data value; the second constructor sets both.
 */
package app.table

import app.state.IntHolder

class TableCell() : IntHolder() {
    // true：用于记录所展示的数据的title，false：数据value
    var isTitle = false
    var value: String? = null

    constructor(isTitle: Boolean, value: String?) : this() {
        this.isTitle = isTitle
        this.value = value
    }
}
