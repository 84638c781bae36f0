/*
 * Describes a tab bar as a list of tab items; Gson reads each item's text and type from the JSON
 * keys Text and Type.
 */
package app.model2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class TabStructure : IntHolder() {
    /**
     * tab结构
     */
    var tabStructure: List<TabItem>? = null

    class TabItem : IntHolder() {
        /**
         * tab名称
         */
        @SerializedName("Text") var text: String? = null

        /**
         * tab类型
         */
        @SerializedName("Type") var type: Int = 0
    }
}
