package app.visit

import app.common2.SelectOption
import app.state.IntHolder

class MedRecycleData : IntHolder() {
    /**
     * Null and empty lists are distinct, and readers must handle both.
     */
    var MedRecycleList: List<MedRecycleItem>? = null // 用药列表
    
    class MedRecycleItem : IntHolder() {
        var FieldId:String?=null//字段唯一标识
        var SelectData:List<SelectOption>?=null
    }
}
