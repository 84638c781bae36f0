package app.common2

import app.state.IntHolder

/**
 * name:FieldResult<br>
 */
class FieldResult: IntHolder() {
    /**
     * 是否显示按钮
     */
    var ShowBtn: Int = 0

    /**
     * 字段值
     */
    var FieldValue: String? = null

    /**
     * 按钮结果数据
     */
    var ResultData: List<String>? = null
}
