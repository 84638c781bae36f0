/*
 * Holds a data string, read by Gson from the key "Data", and InfoType, which is matched by its own
 * field name.
 */
package app.project.model

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class InfoData : IntHolder() {
    @SerializedName("Data") var data: String? = null
    var InfoType: Int = 0
}
