/*
 * Holds one named visit and its tables. Here DataJson is parsed as a list, not as MedicalRecord's
 * string.
 */
package app.model4

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class VisitGroup : IntHolder() {
    @SerializedName("VisitName") var visitName: String? = null
    @SerializedName("DataJson") var dataJson: List<VisitTable>? = null
}
