package app.visit

import app.state.IntHolder

//状态  根据这两个参数显示文字和颜色
class VisitStatus : IntHolder() {
    //状态文字
    var StatusDes: String? = null
    //状态颜色
    var StatusColor: String? = null
}
