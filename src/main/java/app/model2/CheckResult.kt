/*
 * Holds one check outcome: result text, item, unit and an integer status starting at zero.
 */
package app.model2

import app.state.IntHolder

class CheckResult : IntHolder() {
    /**
     * 检查结果
     */
    var result: String? = null

    /**
     * 检查项目
     */
    var checkItem: String? = null

    /**
     * 检查单位
     */
    var unit: String? = null

    /**
     * 检查状态
     */
    var checkStatus:Int = 0
}
