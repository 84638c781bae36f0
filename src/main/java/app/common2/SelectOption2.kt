package app.common2

import app.state.IntHolder

/**
 * name:SelectOption2<br>
 * desc:枚举类型选项<br>
 */
class SelectOption2: IntHolder() {
    /**
     * 当前id
     */
    var id: String? = null

    /**
     * 选项内容
     */
    var SelectValue: String? = null

    /**
     * 选项的英文
     */
    var EnName: String? = null

    /**
     * 是否选中
     */
    var isCheck: Boolean = false

    /**
     * IsOther and IsNull are Int flags defaulting to 0, while isCheck is a Boolean.
     */
    var IsOther: Int = 0

    /**
     * 是否为空选项
     */
    var IsNull: Int = 0

    /**
     * 选项图片
     */
    var SelectImg: String? = null

    var SelectData: String? = null
}
