/*
 * Pairs a field id and value with an optional table id.
 */
package app.common2

import app.state.IntHolder

class LinkField(var tableId: String?, var fieldId: String?, var value: String?) : IntHolder() {
    override fun toString(): String {
        return "LinkField(tableId=$tableId, fieldId=$fieldId, value=$value)"
    }
    /**
     * Sets the table id to null.
     */
    constructor(fieldId: String?, value: String?) : this(null, fieldId, value)

}
