package app.common2

import app.state.IntHolder

/**
 * 提示信息实体
 */
class ValidationMessage: IntHolder() {
    /**
     * 字段id
     */
    var id: String? = null

    /**
     * 提示方式
     */
    var promptType: Int = 0

    /**
     * 字段错误内容
     */
    var errMsg: String? = null

    /**
     * 文字颜色
     */
    var colorAttr: String? = null
}
