/*
 * Carries only the DataId key from a response, defaulting to null.
 */
package app.model4

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class DataRef : IntHolder() {
    @SerializedName("DataId") var dataId: String? = null
}
