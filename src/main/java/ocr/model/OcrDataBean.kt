package ocr.model

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

/**
 * 识别结果的一项：字段映射名和识别出的值。按 sort 排序后依次回填，映射名相同时后者覆盖前者。
 */
class OcrDataBean : IntHolder(), Comparable<OcrDataBean> {
    @SerializedName("MapName") var mapName: String? = null
    val name: String? get() = mapName
    @SerializedName("FieldValue") var fieldValue: String? = null
    val value10: String? get() = fieldValue
    @SerializedName("Sort") var sort: Int = 0

    override fun compareTo(other: OcrDataBean): Int = sort.compareTo(other.sort)
}
