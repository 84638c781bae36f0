package app.common2

import app.state.IntHolder

/**
 * All three warning levels keep their bounds as nullable text, not numbers.
 */
class WarnLimit : IntHolder() {
    var ColumnId:String? = null         //对应的字段Id
    var MaxWarnValue:String? = null     //第一级预警最大值
    var MinWarnValue:String? = null     //第一级预警最小值
    var SecondMaxWarnValue:String? = null //第二级预警最大值
    var SecondMinWarnValue:String? = null //第二级预警最小值
    var ThirdMaxWarnValue:String? = null //第三级预警最大值
    var ThirdMinWarnValue:String? = null  //第三级预警最小值
}
