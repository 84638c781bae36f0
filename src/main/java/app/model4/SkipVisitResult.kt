package app.model4

import app.state.IntHolder

class SkipVisitResult : IntHolder() {
    var SkipVisitData: List<VisitGroup>? = null
    /**
     * Nothing here ties TotalCount to the size of SkipVisitData.
     */
    var TotalCount: Int = 0
}
