/*
 * Holds the state of a patient intake screen, built from an Android Intent. The constructor hands
 * the intent to IntentParams, then copies named extras into fields and supplies a default whenever
 * an Int or Boolean extra is absent. The other fields start as null, zero, false or empty lists
 * and hold form content, OCR and scan settings, selections and pending uploads for the code that
 * works with this object.
 */
package app.patient.intake

import android.content.Intent
import app.common2.ButtonConfig
import app.common2.CellData
import app.common2.ColumnGroup
import app.common2.ViewColumn
import app.config.IntentParams
import app.model4.TitleRes
import app.photo.PhotoPicker
import app.common.AppConstants
import app.visit.ConfigChildEntity
import app.visit.MedRecycleData
import com.lordator.red.trail.ui.parse.weight.ChDrownTextView
import com.lordator.red.trail.ui.parse.weight.ChScan

class PatientIntakeActivity : IntentParams {

    var currentStep = 0

    var remark: String? = null

    var imageUrl: String? = null

    var hasVisibilityRules = false

    var visibilityRules: List<ColumnGroup>? = null
    var checkItems: List<ButtonConfig>? = null

    var hasOptions = false
    var prescriptions: List<ViewColumn>? = null

   var patientInfo: PhotoPicker? = null
    var visitRecord: ConfigChildEntity? = null
    var diagnosisName: String? = null

    var labelText: String? = null
    var itemList: List<MedRecycleData.MedRecycleItem>? = null
    var isLoadingFinished = false
    var scanView: ChScan? = null
    var scanResult: String? = null
    var signatureView: ChDrownTextView? = null
    var dataJson: String? = null
    var imgStr: String? = null
    var tips: String? = null
   var visitName: String? = null
   var patientName: String? = null
   var patientNumber: String? = null
    var checkModuleType = 0
    var hostId: String? = null
    var sqlId: String? = null
    var indexIntent = 0
    var columnModuleIdStr: String? = null
    var columnDataIdStr: String? = null
    var showPhoto = false
    var showSubmit = 1
    var pageTitle: String? = null
    var activityName: String? = null
    var ocrMode = 0
    var editStatus = 0
    var ocrSupplier: Int = 3
    var isEdit = 1
    var loadMedicine: Int = 0
    var visitType = 0

    var isAddNewPatientFlag: Boolean = false
    var idCareName: String? = null
    var idCareCode: String? = null
    var idCareFolk: String? = null
    var idCareAddress: String? = null
    /**
     * Starts as an empty ArrayList rather than null, so callers can add to it without a null
     * check.
     */
    var records: MutableList<TitleRes> = arrayListOf()
    var displayMode = 1
    var originalDataJson = ""
    var originalPics = ""
    var selectedTags: MutableList<String> = arrayListOf()

     var attachmentPaths: MutableList<String> = arrayListOf()
    /**
     * Declared val, so the list itself can never be replaced, but its contents can still be added
     * to or cleared.
     */
    val pendingUploads: MutableList<String> = arrayListOf()
    var medicalRecords: MutableList<CellData> = arrayListOf()
    var sceneCode = ""
    // On only when the current session's config reports the value 1
    var isOcrEnabled = AppConstants.ConfigStore.config?.ocrStatus == 1
    /**
     * Starts at -1, which lies outside every valid list index.
     */
    var selectedRowIndex = -1
    var recordType = ""
    var isFirstLoad = true

    /**
     * Each extra is read by its key. getStringExtra gives null for a missing key, while the Int
     * and Boolean reads fall back to the default passed in, so an intent without is_edit leaves
     * isEdit at 1.
     */
    constructor(intent: Intent) : super(intent) {
        // dataJson and imgStr stay null when the intent does not carry these extras.
        dataJson = intent.getStringExtra("data_json")
        imgStr = intent.getStringExtra("img_str")
        isEdit = intent.getIntExtra("is_edit", 1)
        checkModuleType = intent.getIntExtra("check_module_type", 0)
        tips = intent.getStringExtra("tips")
        hostId = intent.getStringExtra("host_id")
        sqlId = intent.getStringExtra("sql_id")

        showPhoto = intent.getBooleanExtra("is_show_photo", false)
        pageTitle = intent.getStringExtra("title")
        indexIntent = intent.getIntExtra("index_intent", 0)
        activityName = intent.getStringExtra("activity_name")
        // A missing is_show_submit gives 1, whereas a missing edit_status gives 0.
        showSubmit = intent.getIntExtra("is_show_submit", 1)
        editStatus = intent.getIntExtra("edit_status", 0)
        columnModuleIdStr = intent.getStringExtra("column_module_id_str")
        columnDataIdStr = intent.getStringExtra("column_data_id_str")
        // The fallback 3 matches the field's initializer, so a missing extra leaves ocrSupplier
        // unchanged.
        ocrSupplier = intent.getIntExtra("ocr_supplier", 3)


        isAddNewPatientFlag = intent.getBooleanExtra("add_new_patient_flag", false)
        idCareName = intent.getStringExtra("id_care_name")
        idCareCode = intent.getStringExtra("id_care_code")
        idCareFolk = intent.getStringExtra("id_care_folk")
        idCareAddress = intent.getStringExtra("id_care_address")
        // is_load_medicine is read as an Int flag with a default of 0, not as a Boolean.
        loadMedicine = intent.getIntExtra("is_load_medicine", 0)
        visitType = intent.getIntExtra("visit_type", 0)
        visitName = intent.getStringExtra("visit_name")
        patientName = intent.getStringExtra("patient_name")
        patientNumber = intent.getStringExtra("patient_number")
    }


}
