/*
 * Pairs a module identifier with its display name, both nullable.
 */
package app.model2

import app.state.IntHolder

class ModuleInfo : IntHolder() {
    /**
     * 模块Id
     */
    var moduleId: String? = null

    /**
     * 模块名称
     */
    var moduleName: String? = null
}
