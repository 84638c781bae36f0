package app.project.model

import app.state.IntHolder

/**
 * Data defaults to null and InfoType to 0 until assigned.
 */
class InfoData : IntHolder() {
    var Data: String? = null
    var InfoType: Int = 0
}
