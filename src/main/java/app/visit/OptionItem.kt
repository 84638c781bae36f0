/*
 * Gson-mapped option, reading display text from "Text" and its value from "Value".
 */
package app.visit

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

/**
 * 选项的文字与取值
 */

class OptionItem : IntHolder() {
    @SerializedName("Text") var text: String? = null
    @SerializedName("Value") var value: String? = null
}
