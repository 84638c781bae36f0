/*
 * Holds skipped-visit groups plus a TotalCount that is kept apart from the list's own size.
 */
package app.model4

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class SkipVisitResult : IntHolder() {
    @SerializedName("SkipVisitData") var skipVisitData: List<VisitGroup>? = null
    @SerializedName("TotalCount") var totalCount: Int = 0
}
