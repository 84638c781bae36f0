/*
 * Holds one push notification, filled by Gson from JSON whose keys are capitalized, and inherits
 * from IntHolder.
 */
package app.push

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class PushMessage : IntHolder() {
    @SerializedName("SendTime") var sendTime: String? = null
    /**
     * With no annotation, Gson by default matches this field by its own name, PushStyle.
     */
    var PushStyle: Int = 0
    @SerializedName("PushStyleDec") var pushStyleDec: String? = null
    @SerializedName("Content") var content: String? = null
    @SerializedName("Type") var type: Int = 0
    @SerializedName("Title") var title: String? = null
    @SerializedName("Id") var id: String? = null
    @SerializedName("IsRead") var isRead: Int = 0
    @SerializedName("Icon") var icon: String? = null
}
