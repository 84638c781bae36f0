/*
 * Holds one module's data as Gson reads it from the server, each property filled from the JSON key
 * named in its SerializedName.
 */
package app.visit

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

/**
 * 一个模块（配置表）的数据：表和模块信息、数据Id、表单内容（MedRecycleData 的 JSON），
 * 由 getColumnConfig 返回。
 */
class ConfigChildEntity : IntHolder() {
    @SerializedName("TableId") var tableId: String? = null
    @SerializedName("TableName") var tableName: String? = null
    @SerializedName("ModuleId") var moduleId: String? = null
    @SerializedName("ModuleName") var moduleName: String? = null
    @SerializedName("DataId") var dataId: String? = null
    ///表单内容，MedRecycleData 的 JSON
    @SerializedName("Content") var content: String? = null
    @SerializedName("Version") var version: String? = null
    /**
     * Status starts at 0 and keeps it when the key is absent, while the string fields stay null.
     */
    @SerializedName("Status") var status: Int = 0
    ///访视下拉的选项
    @SerializedName("ExtraData") var extraData: MutableList<OptionItem>? = null
}
