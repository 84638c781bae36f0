package app.common2

import app.state.IntHolder

/**
 * name:RangeRules<br>
 * desc:范围规则<br>
 */
class RangeRules: IntHolder() {
    /**
     * 触发器集合
     */
    var Triggers: List<String>? = null

    /**
     * 范围集合
     */
    var Ranges: List<ValueRange>? = null

    /**
     * 范围类
     */
    class ValueRange: IntHolder() {
        /**
         * 标识ID
         */
        var Id: String? = null

        /**
         * 模式
         */
        var Mode: String? = null

        /**
         * 最小值
         */
        var Min_Value: String? = null

        /**
         * 最大值
         */
        var Max_Value: String? = null

        /**
         * Normal lower bound, stored as a string and never parsed or checked against Min_Value
         * here.
         */
        var Min_NormalValue: String? = null

        var Max_NormalValue: String? = null

        /**
         * 最小预警值
         */
        var Min_WarnValue: String? = null

        /**
         * 最大预警值
         */
        var Max_WarnValue: String? = null

        /**
         * 第二范围 最小值
         */
        var Second_Min_Value: String? = null

        /**
         * 第二范围 最大值
         */
        var Second_Max_Value: String? = null

        /**
         * Second-range counterpart of Min_NormalValue. Each range repeats the same six string
         * limits.
         */
        var Second_Min_NormalValue: String? = null

        var Second_Max_NormalValue: String? = null

        /**
         * 第二范围 最小预警值
         */
        var Second_Min_WarnValue: String? = null

        /**
         * 第二范围 最大预警值
         */
        var Second_Max_WarnValue: String? = null

        /**
         * 第3范围 最小值
         */
        var Third_Min_Value: String? = null

        /**
         * 第3范围 最大值
         */
        var Third_Max_Value: String? = null

        /**
         * Third-range counterpart of Min_NormalValue. All limits may be null when absent.
         */
        var Third_Min_NormalValue: String? = null

        var Third_Max_NormalValue: String? = null

        /**
         * 第3范围 最小预警值
         */
        var Third_Min_WarnValue: String? = null

        /**
         * 第3范围 最大预警值
         */
        var Third_Max_WarnValue: String? = null
    }
}
