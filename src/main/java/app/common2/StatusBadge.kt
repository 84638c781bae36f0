package app.common2

import app.state.IntHolder

/**
 * StatusColor and StatusDes are stored unchecked and stay null until set.
 */
class StatusBadge : IntHolder() {
    private var StatusColor: String? = null
    private var StatusDes: String? = null


    fun getStatusColor(): String? {
        return StatusColor
    }

    fun getStatusDes(): String? {
        return StatusDes
    }


    fun setStatusColor(str: String?) {
        this.StatusColor = str
    }

    fun setStatusDes(str: String?) {
        this.StatusDes = str
    }
}
