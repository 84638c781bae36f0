/*
 * A Gson model whose fields map to capitalized JSON keys. ProjectConfig holds a list of these
 * under HospitalDDL, and Is_EditHos stays 0 when its key is absent.
 */
package app.project.model

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class PatientEditInfo : IntHolder() {
    @SerializedName("Id") var id: String? = null
    @SerializedName("Is_EditHos") var is_EditHos: Int = 0
    @SerializedName("Name") var name: String? = null
    @SerializedName("Number") var number: String? = null
}
