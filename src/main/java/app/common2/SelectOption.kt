package app.common2

import app.state.IntHolder

/**
 * 选项数据模型
 */
class SelectOption : IntHolder(){
    var EnName:String? = null
    var IsNull = 0
    var IsOther = 0
    var SelectData:String? = null
    var SelectImg:String? = null
    var SelectValue:String? = null
    var id:String? = null

    /**
     * isCheck starts false and isNowClick starts true.
     */
    var isCheck = false
    var isNowClick = true
}
