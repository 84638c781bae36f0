package app.model4

import app.state.IntHolder
import app.visit.VisitStatus

class MedicalRecord : IntHolder() {
    var Id: String? = null
    var PatientId: String? = null
    var Signature_Status: Int = 0
    var Signature_Id: String? = null
    var Signature_Image: String? = null

    var Signature_Date: String? = null

    /**
     * DataJson stays a raw String here, unlike VisitGroup.DataJson, which is a typed list.
     */
    var DataJson: String? = null
    var IsEdit: Int = 0
    /**
     * IsShowLostBtn, IsShowSubmit and ShowMenuIdsList share names and types with ShowConfig.
     */
    var IsShowLostBtn: Int = 0
    var IsShowVitPassBtn: Int = 0
    var IsShowSubmit: Int = 0
    var ShowMenuIdsList: List<String>? = null
    var Modules: List<String>? = null
    var ModuleStatusList: List<ModuleStatusItem>? = null
    var DataStatus: Int = 0
    var TransformStatus: Int = 0
    var Images: List<ModuleImages>? = null

    class ModuleStatusItem : IntHolder() {
        var ModuleId: String? = null
        var ModuleName: String? = null
        var ModuleIcon: String? = null
        var ModuleIconName: Any? = null
        var ModuleStatus: Int = 0
        var HasImg: Boolean = false
        var HasValue: Boolean = false
        var IsCurrent: Boolean = false
        var CheckModuleType: Int = 0
        var IsHidden: Boolean = false
        var TargetColStatus: Int = 0
        var IsHasColumnModuleConfig: Int = 0
        var OutDataModuleType: Int = 0
        var StatusList:List<VisitStatus>? = null
    }

    /**
     * ModuleId is non-null and empty by default; both image lists may be null.
     */
    class ModuleImages : IntHolder() {
        var ModuleId: String = ""
        var ImgUrl: List<String>? = null
        var imgs: List<PatientApproval>? = null
    }
}
