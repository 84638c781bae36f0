package app.photo

import app.state.IntHolder

class RangeConfig : IntHolder() {
    /**
     * Every field is a nullable String, so numeric bounds and codes need parsing before any
     * comparison.
     */
    var Triggers: MutableList<String>? = null
    var Ranges: MutableList<RangeItem>? = null

    class RangeItem : IntHolder(){
        // 项目id
        var Id: String? = null
        // 小于等于这个值提示用户输入可能有问题
        var Min_Value: String? = null
        // 最小录入正常数值
        var Min_NormalValue: String? = null
        // 大于等于这个值提示用户录入可能有问题
        var Max_Value: String? = null
        // 最大录入正常数值
        var Max_NormalValue: String? = null
        // 第二个告警区间
        var Second_Min_Value: String? = null
        /**
         * The second and third ranges repeat the first range's four bound fields under new
         * prefixes.
         */
        var Second_Min_NormalValue: String? = null
        var Second_Max_Value: String? = null
        var Second_Max_NormalValue: String? = null
        // 第三个告警区间
        var Third_Min_Value: String? = null
        var Third_Min_NormalValue: String? = null
        var Third_Max_Value: String? = null
        var Third_Max_NormalValue: String? = null
        // -1:不限制录入，0：低于minValue不允许录入，1：高于maxValue不允许录入，2：第二个告警区间不允许录入，3：第三个告警区间不允许录入
        var Mode: String? = null
        // 是否需要填写报告-1：不做提示，0：轻微告警提示需要填写，1：严重告警提示需要填写，2：第二个严重告警提示需要填写，3：第三个严重告警提示需要填写
        var Min_WarnValue: String? = null
        /**
         * There are six warn fields, one for each min and max side across the three ranges.
         */
        var Max_WarnValue: String? = null
        var Second_Min_WarnValue: String? = null
        var Second_Max_WarnValue: String? = null
        var Third_Min_WarnValue: String? = null
        var Third_Max_WarnValue: String? = null
    }
}
