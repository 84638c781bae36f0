/*
 * Holds three display keys that MedicalRecord also declares. Integers default to 0 and the list
 * defaults to null.
 */
package app.model4

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class ShowConfig : IntHolder() {
    @SerializedName("IsShowLostBtn") var isShowLostBtn: Int = 0
    @SerializedName("IsShowSubmit") var isShowSubmit: Int = 0
    @SerializedName("ShowMenuIdsList") var showMenuIdsList: List<String>? = null
}
