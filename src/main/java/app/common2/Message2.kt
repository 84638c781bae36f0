/*
 * Holds a message text under the JSON key Msg and an integer Type code that stays 0 when the key
 * is missing.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class Message2 : IntHolder() {
    @SerializedName("Type") @JvmField var type: Int = 0
    @SerializedName("Msg") @JvmField var msg: String? = null


    fun getMsg(): String? {
        return this.msg
    }

    fun getType(): Int {
        return this.type
    }


    fun setMsg(str: String?) {
        this.msg = str
    }

    fun setType(i: Int) {
        this.type = i
    }
}
