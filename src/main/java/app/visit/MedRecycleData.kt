/*
 * Gson-mapped holder for a medication list and the module's form fields, each medication carrying
 * a field id and its selectable options.
 */
package app.visit

import app.common2.SelectOption
import app.common2.ViewColumn
import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class MedRecycleData : IntHolder() {
    @SerializedName("MedRecycleList") var medRecycleList: List<MedRecycleItem>? = null // 用药列表
    // 表单字段（模块配置 Content 中的 fields）
    @SerializedName("fields") var fields: MutableList<ViewColumn>? = null
    
    class MedRecycleItem : IntHolder() {
        @SerializedName("FieldId") var fieldId:String?=null//字段唯一标识
        /**
         * Options offered for the field named by fieldId.
         */
        @SerializedName("SelectData") var selectData:MutableList<SelectOption>?=null
    }
}
