package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

/**
 * 外层用药类型
 */
class DrugCategory :IntHolder() {

    ///分类名称
    @SerializedName("CategoryName") var categoryName: String? = null

    ///内部具体选项数组
    @SerializedName("DrugNameList") var drugNameList: MutableList<String>? = null

}
