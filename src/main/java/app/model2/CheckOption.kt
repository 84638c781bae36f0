/*
 * Holds one selectable option: its value, label and a checked flag, false by default.
 */
package app.model2

import app.state.IntHolder

class CheckOption : IntHolder() {
    /**
     * 选项的值
     */
    var value: String? = null

    /**
     * 选项的名称
     */
    var text: String? = null

    /**
     * 选项是否已经被选中
     */
    var isChecked: Boolean = false
}
