package app.model4

import app.state.IntHolder

class RecordWrapper : IntHolder() {
    /**
     * RecordModules holds a single ModuleRecord, not a list, and may be null.
     */
    var RecordModules: ModuleRecord? = null

    class ModuleRecord : IntHolder() {
        var CheckModuleType: Int = 0
        var ModuleId: String? = null
        var ModuleName: String? = null
    }
}
