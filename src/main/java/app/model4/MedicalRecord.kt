/*
 * Describes one patient record as Gson fills it: identity and signature fields, integer display
 * flags, and per-module detail. Each module appears as a ModuleStatusItem in moduleStatusList and,
 * for pictures, as a ModuleImages entry in images, with a module id string linking the two.
 * ModuleDetail later bundles one of each with other pieces. Integer flags default to 0 and lists
 * to null when their keys are absent.
 */
package app.model4

import app.state.IntHolder
import app.visit.VisitStatus
import com.google.gson.annotations.SerializedName

class MedicalRecord : IntHolder() {
    @SerializedName("Id") var id: String? = null
    @SerializedName("PatientId") var patientId: String? = null
    /**
     * Fields without an annotation keep their capitalized names, so Gson's default naming matches
     * keys spelled exactly the same way.
     */
    var Signature_Status: Int = 0
    @SerializedName("Signature_Id") var signatureId: String? = null
    var Signature_Image: String? = null

    @SerializedName("Signature_Date") var signatureDate: String? = null

    /**
     * DataJson is kept here as a plain string and is not parsed into objects.
     */
    @SerializedName("DataJson") var dataJson: String? = null
    @SerializedName("IsEdit") var isEdit: Int = 0
    @SerializedName("IsShowLostBtn") var isShowLostBtn: Int = 0
    @SerializedName("IsShowVitPassBtn") var isShowVitPassBtn: Int = 0
    @SerializedName("IsShowSubmit") var isShowSubmit: Int = 0
    @SerializedName("ShowMenuIdsList") var showMenuIdsList: List<String>? = null
    var Modules: List<String>? = null
    @SerializedName("ModuleStatusList") var moduleStatusList: List<ModuleStatusItem>? = null
    @SerializedName("DataStatus") var dataStatus: Int = 0
    var TransformStatus: Int = 0
    @SerializedName("Images") var images: List<ModuleImages>? = null

    class ModuleStatusItem : IntHolder() {
        @SerializedName("ModuleId") var moduleId: String? = null
        @SerializedName("ModuleName") var moduleName: String? = null
        var ModuleIcon: String? = null
        /**
         * Typed Any?, so Gson stores whatever JSON shape arrives here.
         */
        var ModuleIconName: Any? = null
        @SerializedName("ModuleStatus") var moduleStatus: Int = 0
        var HasImg: Boolean = false
        var HasValue: Boolean = false
        var IsCurrent: Boolean = false
        @SerializedName("CheckModuleType") var checkModuleType: Int = 0
        var IsHidden: Boolean = false
        var TargetColStatus: Int = 0
        var IsHasColumnModuleConfig: Int = 0
        var OutDataModuleType: Int = 0
        @SerializedName("StatusList") var statusList:List<VisitStatus>? = null
    }

    class ModuleImages : IntHolder() {
        @SerializedName("ModuleId") var moduleId: String = ""
        @SerializedName("ImgUrl") var imgUrl: List<String>? = null
        /**
         * This field has no annotation and is lower-case, so it is read from the key imgs, not
         * from ImgUrl like the list above it.
         */
        var imgs: List<PatientApproval>? = null
    }
}
