/*
 * Holds a status description and its color, read from the JSON keys StatusDes and StatusColor. The
 * color stays a string and is not parsed here.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class StatusBadge : IntHolder() {
    @SerializedName("StatusColor") @JvmField var statusColor: String? = null
    @SerializedName("StatusDes") @JvmField var statusDes: String? = null


    fun getStatusColor(): String? {
        return statusColor
    }

    fun getStatusDes(): String? {
        return statusDes
    }


    fun setStatusColor(str: String?) {
        this.statusColor = str
    }

    fun setStatusDes(str: String?) {
        this.statusDes = str
    }
}
