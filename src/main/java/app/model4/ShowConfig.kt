package app.model4

import app.state.IntHolder

/**
 * Same field names and types as the matching fields of MedicalRecord.
 */
class ShowConfig : IntHolder() {
    var IsShowLostBtn: Int = 0
    var IsShowSubmit: Int = 0
    var ShowMenuIdsList: List<String>? = null
}
