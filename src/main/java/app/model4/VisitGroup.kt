package app.model4

import app.state.IntHolder

class VisitGroup : IntHolder() {
    var VisitName: String? = null
    /**
     * DataJson here is a typed list of VisitTable, not text.
     */
    var DataJson: List<VisitTable>? = null
}
