/*
 * Holds one visit's display and identity data: name, date, range, colours and several identifiers,
 * plus integer edit status, visit type and elseVisit, each starting at zero.
 */
package app.model2

import app.state.IntHolder

class VisitInfo : IntHolder() {
    /**
     * 编辑状态
     */
    var editStatus: Int = 0

    var elseVisit: Int = 0

    /**
     * 访视id
     */
    var visitId: String? = null

    /**
     * 访视名称
     */
    var visitName: String? = null

    /**
     * 访视时间范围
     */
    var visitDateRange: String? = null

    /**
     * 访视日期颜色
     */
    var visitDateColor: String? = null

    /**
     * 访视时间
     */
    var visitDate: String? = null

    /**
     * 访视文本颜色
     */
    var visitColor: String? = null

    var dataId: String? = null

    var hosId: String? = null

    var mongoId: String? = null

    /**
     * 访视类型
     */
    var visitType = 0
}
