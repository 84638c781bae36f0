/*
 * Wraps the list of SelectOption entries that Gson reads from the Option key.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

/**
 * name:OptionList<br>
 * desc:字段中的枚举选项中间过渡类<br>
 */
class OptionList: IntHolder() {
    @SerializedName("Option") var option: List<SelectOption>? = null
}
