package app.project.model

import app.state.IntHolder

/**
 * String fields default to null and Is_EditHos to 0 until set.
 */
class PatientEditInfo : IntHolder() {
    var Id: String? = null
    var Is_EditHos: Int = 0
    var Name: String? = null
    var Number: String? = null
}
