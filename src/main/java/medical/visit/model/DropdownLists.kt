package medical.visit.model

import app.state.IntHolder

/**
 * Each list stays null until assigned, so readers must handle a missing dropdown.
 */
class DropdownLists : IntHolder() {
    var PatientDataStatusDDL: List<SelectOption>? = null
    var IsInGroupDDL: List<SelectOption>? = null
    var VisitStatusDDL: List<SelectOption>? = null
    var CureStatusDDL: List<SelectOption>? = null
    var TreatStatusDDL: List<SelectOption>? = null
    var VisitDDL: List<SelectOption>? = null
    var OrderTypeDDL: List<SelectOption>? = null
}
