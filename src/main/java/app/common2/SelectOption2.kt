/*
 * Describes one selectable option with its text, English name, image, extra data and integer
 * flags, mapped from JSON by Gson.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

/**
 * name:SelectOption2<br>
 * desc:枚举类型选项<br>
 */
class SelectOption2: IntHolder() {
    /**
     * 当前id
     */
    var id: String? = null

    /**
     * 选项内容
     */
    @SerializedName("SelectValue") var selectValue: String? = null

    /**
     * 选项的英文
     */
    @SerializedName("EnName") var enName: String? = null

    /**
     * 是否选中
     */
    var isCheck: Boolean = false

    /**
     * An integer flag read from the IsOther key, which stays 0 when the key is absent.
     */
    @SerializedName("IsOther") var isOther: Int = 0

    /**
     * 是否为空选项
     */
    @SerializedName("IsNull") var isNull: Int = 0

    /**
     * 选项图片
     */
    @SerializedName("SelectImg") var selectImg: String? = null

    @SerializedName("SelectData") var selectData: String? = null
}
