/*
 * Holds one table cell's ids, value and unit, and every property is nullable and can be changed.
 */
package app.common2

import app.state.IntHolder

/**
 * name:TableCell<br>
 * desc:数据单元格<br>
 */
class TableCell(
    var tableId: String?,
    var fieldId: String?,
    var rowId: String?,
    var value: String?,
    var unit: String?
) : IntHolder() {
    /**
     * This constructor leaves tableId null and sets rowId to an empty string.
     */
    constructor(fieldId: String?, value: String?, unit: String?) : this(null, fieldId, "", value, unit)

        /**
     * 构造方法
     */
    constructor() : this(null, null, null, null, null)
}
