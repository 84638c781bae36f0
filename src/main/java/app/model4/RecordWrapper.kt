/*
 * Wraps one module reference. RecordModules is unannotated, so Gson's default naming reads it from
 * a key spelled exactly like the property.
 */
package app.model4

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class RecordWrapper : IntHolder() {
    var RecordModules: ModuleRecord? = null

    class ModuleRecord : IntHolder() {
        @SerializedName("CheckModuleType") var checkModuleType: Int = 0
        @SerializedName("ModuleId") var moduleId: String? = null
        @SerializedName("ModuleName") var moduleName: String? = null
    }
}
