package app.common2

import app.state.IntHolder

/**
 * 外层用药类型
 */
class DrugCategory :IntHolder() {

    ///分类名称
    var CategoryName: String? = null

    ///内部具体选项数组
    var DrugNameList: MutableList<String>? = null

}
