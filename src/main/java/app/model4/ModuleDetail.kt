/*
 * Bundles one module's status entry, field group, images and menu config into one object, with a
 * JudgeRequire integer.
 */
package app.model4

import app.state.IntHolder

class ModuleDetail : IntHolder() {
    var moduleStatusListBean: MedicalRecord.ModuleStatusItem? = null
    var moduleCollectionBean: VisitTable.TableGroup? = null
    var JudgeRequire: Int = 0
    var imagesBeans: MedicalRecord.ModuleImages? = null
    var configMenuXC: MenuItem? = null
}
