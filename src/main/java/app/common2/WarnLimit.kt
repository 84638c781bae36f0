/*
 * Holds three tiers of minimum and maximum warning limits for one column id. Each limit is a
 * string exactly as the JSON gives it, so a numeric comparison has to parse it first.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class WarnLimit : IntHolder() {
    @SerializedName("ColumnId") var columnId:String? = null         //对应的字段Id
    @SerializedName("MaxWarnValue") var maxWarnValue:String? = null     //第一级预警最大值
    @SerializedName("MinWarnValue") var minWarnValue:String? = null     //第一级预警最小值
    @SerializedName("SecondMaxWarnValue") var secondMaxWarnValue:String? = null //第二级预警最大值
    @SerializedName("SecondMinWarnValue") var secondMinWarnValue:String? = null //第二级预警最小值
    @SerializedName("ThirdMaxWarnValue") var thirdMaxWarnValue:String? = null //第三级预警最大值
    @SerializedName("ThirdMinWarnValue") var thirdMinWarnValue:String? = null  //第三级预警最小值
}
