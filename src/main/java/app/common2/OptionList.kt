package app.common2

import app.state.IntHolder

/**
 * name:OptionList<br>
 * desc:字段中的枚举选项中间过渡类<br>
 */
class OptionList: IntHolder() {
    /**
     * Holds SelectOption items, a different type from SelectOption2 in this package.
     */
    var Option: List<SelectOption>? = null
}
