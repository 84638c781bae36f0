package app.model2

import app.state.IntHolder

/**
 * tabStructure is null until set, and each item's Type defaults to 0.
 */
class TabStructure : IntHolder() {
    /**
     * tab结构
     */
    var tabStructure: List<TabItem>? = null

    class TabItem : IntHolder() {
        /**
         * tab名称
         */
        var Text: String? = null

        /**
         * tab类型
         */
        var Type: Int = 0
    }
}
