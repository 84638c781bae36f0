package app.visit

import app.state.IntHolder

/**
 * IsRandom is an Int flag that stays 0 unless set.
 */
class RandomItem : IntHolder() {
    // 就诊记录ID
    var DataId: String? = null
    // 是否随机
    var IsRandom: Int = 0
}
