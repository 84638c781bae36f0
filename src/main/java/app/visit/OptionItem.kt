package app.visit

import app.state.IntHolder

/**
 * 选项的文字与取值
 */

class OptionItem : IntHolder() {
    /**
     * Text and Value are both nullable. Value is kept as a string.
     */
    var Text: String? = null
    var Value: String? = null
}
