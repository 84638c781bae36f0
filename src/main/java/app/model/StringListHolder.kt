package app.model

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class StringListHolder : IntHolder() {
    /**
     * Stays null until assigned, so readers must handle a missing list.
     */
    @SerializedName("Data") var data: List<String>? = null
}
