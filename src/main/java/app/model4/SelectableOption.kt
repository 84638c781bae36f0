/*
 * Defines a list option with its text and an other-entry flag. isSelect starts false in both
 * constructors.
 */
package app.model4

import app.state.IntHolder

class SelectableOption() : IntHolder() {
    var content: String? = null
    var isOther: Boolean = false
    var isSelect: Boolean = false

    constructor(content: String?, isOther: Boolean) : this() {
        this.content = content
        this.isOther = isOther
    }
}
