/*
 * Holds range rules as Gson-mapped data: a list of trigger strings and a list of ValueRange
 * entries. Each entry has up to three bands, and each band has minimum, maximum, normal and
 * warning bounds. Every bound is kept as a nullable String, so any parsing or comparison of
 * numbers happens outside these classes. Properties without @SerializedName, such as Mode or
 * Third_Min_Value, match JSON keys spelled exactly like the property name.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

/**
 * name:RangeRules<br>
 * desc:范围规则<br>
 */
class RangeRules: IntHolder() {
    /**
     * 触发器集合
     */
    @SerializedName("Triggers") var triggers: List<String>? = null

    /**
     * 范围集合
     */
    @SerializedName("Ranges") var ranges: List<ValueRange>? = null

    /**
     * 范围类
     */
    class ValueRange: IntHolder() {
        /**
         * 标识ID
         */
        @SerializedName("Id") var id: String? = null

        /**
         * 模式
         */
        var Mode: String? = null

        /**
         * 最小值
         */
        @SerializedName("Min_Value") var minValue: String? = null

        /**
         * 最大值
         */
        @SerializedName("Max_Value") var maxValue: String? = null

        /**
         * This property has no annotation, so its JSON key is Min_NormalValue itself, and the same
         * holds for Max_NormalValue below.
         */
        var Min_NormalValue: String? = null

        var Max_NormalValue: String? = null

        /**
         * 最小预警值
         */
        @SerializedName("Min_WarnValue") var minWarnValue: String? = null

        /**
         * 最大预警值
         */
        @SerializedName("Max_WarnValue") var maxWarnValue: String? = null

        /**
         * 第二范围 最小值
         */
        @SerializedName("Second_Min_Value") var secondMinValue: String? = null

        /**
         * 第二范围 最大值
         */
        @SerializedName("Second_Max_Value") var secondMaxValue: String? = null

        /**
         * The second band's normal bounds are also matched by their exact property names.
         */
        var Second_Min_NormalValue: String? = null

        var Second_Max_NormalValue: String? = null

        /**
         * 第二范围 最小预警值
         */
        @SerializedName("Second_Min_WarnValue") var secondMinWarnValue: String? = null

        /**
         * 第二范围 最大预警值
         */
        @SerializedName("Second_Max_WarnValue") var secondMaxWarnValue: String? = null

        /**
         * 第3范围 最小值
         */
        var Third_Min_Value: String? = null

        /**
         * 第3范围 最大值
         */
        var Third_Max_Value: String? = null

        /**
         * The third band's normal bounds are likewise matched by their exact property names.
         */
        var Third_Min_NormalValue: String? = null

        var Third_Max_NormalValue: String? = null

        /**
         * 第3范围 最小预警值
         */
        @SerializedName("Third_Min_WarnValue") var thirdMinWarnValue: String? = null

        /**
         * 第3范围 最大预警值
         */
        @SerializedName("Third_Max_WarnValue") var thirdMaxWarnValue: String? = null
    }
}
