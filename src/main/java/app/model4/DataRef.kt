package app.model4

import app.state.IntHolder

/**
 * Holds only a DataId, which stays null until assigned.
 */
class DataRef : IntHolder() {
    var DataId: String? = null
}
