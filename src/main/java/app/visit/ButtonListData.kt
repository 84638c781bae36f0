package app.visit

import app.common2.ButtonConfig
import app.state.IntHolder

/**
 * 按钮数据类
 */

class ButtonListData : IntHolder() {
    // 此处按钮具体配置
    var BtnList: List<ButtonConfig>? = null
}
