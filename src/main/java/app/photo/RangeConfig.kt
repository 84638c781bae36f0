/*
 * Holds range-check settings that Gson fills from JSON: a list of trigger strings plus a list of
 * RangeItem entries, each carrying an id and up to three min/max bands of bounds, normal values
 * and warning values.
 */
package app.photo

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class RangeConfig : IntHolder() {
    @SerializedName("Triggers") var triggers: MutableList<String>? = null
    @SerializedName("Ranges") var ranges: MutableList<RangeItem>? = null

    /**
     * Every bound is kept as a nullable string, so callers must parse it before any numeric
     * comparison and handle null or non-numeric text.
     */
    class RangeItem : IntHolder(){
        // 项目id
        @SerializedName("Id") var id: String? = null
        // 小于等于这个值提示用户输入可能有问题
        @SerializedName("Min_Value") var minValue: String? = null
        // 最小录入正常数值
        var Min_NormalValue: String? = null
        // 大于等于这个值提示用户录入可能有问题
        @SerializedName("Max_Value") var maxValue: String? = null
        // 最大录入正常数值
        var Max_NormalValue: String? = null
        // 第二个告警区间
        @SerializedName("Second_Min_Value") var secondMinValue: String? = null
        var Second_Min_NormalValue: String? = null
        @SerializedName("Second_Max_Value") var secondMaxValue: String? = null
        var Second_Max_NormalValue: String? = null
        // 第三个告警区间
        var Third_Min_Value: String? = null
        var Third_Min_NormalValue: String? = null
        var Third_Max_Value: String? = null
        var Third_Max_NormalValue: String? = null
        // -1:不限制录入，0：低于minValue不允许录入，1：高于maxValue不允许录入，2：第二个告警区间不允许录入，3：第三个告警区间不允许录入
        var Mode: String? = null
        // 是否需要填写报告-1：不做提示，0：轻微告警提示需要填写，1：严重告警提示需要填写，2：第二个严重告警提示需要填写，3：第三个严重告警提示需要填写
        @SerializedName("Min_WarnValue") var minWarnValue: String? = null
        @SerializedName("Max_WarnValue") var maxWarnValue: String? = null
        @SerializedName("Second_Min_WarnValue") var secondMinWarnValue: String? = null
        @SerializedName("Second_Max_WarnValue") var secondMaxWarnValue: String? = null
        @SerializedName("Third_Min_WarnValue") var thirdMinWarnValue: String? = null
        @SerializedName("Third_Max_WarnValue") var thirdMaxWarnValue: String? = null
    }
}
