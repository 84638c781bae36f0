/*
 * Holds the option lists for several dropdowns, each filled by Gson from its own capitalized key.
 */
package medical.visit.model

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class DropdownLists : IntHolder() {
    /**
     * Each list is nullable, so a key missing from the JSON leaves that property null rather than
     * empty; callers must check before use.
     */
    @SerializedName("PatientDataStatusDDL") var patientDataStatusDDL: MutableList<SelectOption>? = null
    @SerializedName("IsInGroupDDL") var isInGroupDDL: MutableList<SelectOption>? = null
    @SerializedName("VisitStatusDDL") var visitStatusDDL: MutableList<SelectOption>? = null
    @SerializedName("CureStatusDDL") var cureStatusDDL: MutableList<SelectOption>? = null
    @SerializedName("TreatStatusDDL") var treatStatusDDL: MutableList<SelectOption>? = null
    @SerializedName("VisitDDL") var visitDDL: MutableList<SelectOption>? = null
    @SerializedName("OrderTypeDDL") var orderTypeDDL: MutableList<SelectOption>? = null
}
