/*
 * Builds explicit Intents that open AddPatientActivity, packing patient, visit, module and
 * form-display values as extras under the key constants declared here plus a few literal keys.
 * Each launcher creates the Intent, copies its arguments into extras, and then either starts the
 * activity or starts it for a result with a caller-supplied request code. The launchers differ
 * only in which extras they write, so the receiving screen sees the Bundle default for any key a
 * given launcher omits. startAddPatientForResult writes nothing itself: it forwards to
 * startAddPatientForResultWithIdCare with fixed null and false values.
 */
package app.patient.intake

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lordator.red.trail.ui.patient.activity.AddPatientActivity

/**
 * Holds stateless launch helpers, so callers use it directly without creating an instance; its
 * constants must match the keys the receiving activity reads.
 */
object PatientIntentLauncher {
    /**
     * String extra that every launcher except startAddPatientSimple, startAddPatientWithIdCare and
     * startAddPatientForResultWithVisitType writes.
     */
    const val dataJsonKey = "data_json"

    /**
     * Written as an Int, so the reader must use getIntExtra; startAddPatientForResultWithVisitType
     * always writes 1.
     */
    const val indexIntentKey = "index_intent"
    const val tipsKey = "tips"
    const val imgStrKey = "img_str"
    const val hostIdKey = "host_id"
    /**
     * startAddPatient fills this key from its mangoId parameter, while the other launchers use a
     * parameter named sqlId.
     */
    const val sqlIdKey = "sql_id"
    const val titleKey = "title"
    const val columnDataIdStrKey = "column_data_id_str"

    /**
     * These four ID-card keys are written only by startAddPatientWithIdCare and
     * startAddPatientForResultWithIdCare; startAddPatientForResult always passes null for them.
     */
    const val idCareNameKey = "id_care_name"
    const val idCareCodeKey = "id_care_code"
    const val idCareFolkKey = "id_care_folk"
    const val idCareAddressKey = "id_care_address"

    /**
     * Int extra written only by startAddPatient and startAddPatientForResultWithIdCare, the latter
     * also reached through startAddPatientForResult.
     */
    const val isEditKey = "is_edit"
    const val checkModuleTypeKey = "check_module_type"
    const val ocrSupplierKey = "ocr_supplier"
    const val isLoadMedicineKey = "is_load_medicine"
    /**
     * Written only by startAddPatientForResultWithVisitType.
     */
    const val visitTypeKey = "visit_type"

    /**
     * String extras for column module and data IDs; startAddPatientForResult passes null for both.
     */
    const val columnModuleIdStrKey = "column_module_id_str"
    const val editStatusKey = "edit_status"

    /**
     * Boolean extra, unlike the Int display flag below, so reading it with getIntExtra would
     * return the default instead.
     */
    const val isShowPhotoKey = "is_show_photo"
    /**
     * Int extra; startAddPatientForResultWithVisitType always writes 1.
     */
    const val isShowSubmitKey = "is_show_submit"

    /**
     * Boolean extra; both startAddPatientForResult and startAddPatientForResultWithVisitType
     * always write false.
     */
    const val addNewPatientFlagKey = "add_new_patient_flag"

    const val activityNameKey = "activity_name"

    const val patientNameKey = "patient_name"
    const val patientNumberKey = "patient_number"
    const val visitNameKey = "visit_name"


    /**
     * Starts the screen with no result expected. It writes dataJson, isEdit and a host/sql ID pair
     * but no tips, edit status, column or OCR supplier extras.
     */
    fun startAddPatient(
        context: Context?,
        imgStr: String?,
        dataJson: String?,
        isEdit: Int,
        moduleId: String?,
        visitId: String?,
        checkModuleType: Int,
        patientId: String?,
        dataId: String?,
        hostId: String?,
        mangoId: String?,
        isShowPhoto: Boolean,
        title: String?,
        indexIntent: Int,
        activityName: String?,
        isShowSubmit: Int,
        patientName: String?,
        patientNumber: String?,
        visitName: String?
    ) {
        // putExtra returns the same Intent, which lets all extras be chained onto the constructor
        // call; a repeated key keeps the last value written.
        val intent = Intent(context, AddPatientActivity::class.java)
            .putExtra(dataJsonKey, dataJson)
            .putExtra(imgStrKey, imgStr)
            .putExtra(dataJsonKey, dataJson)
            .putExtra(isEditKey, isEdit)
            .putExtra("module_id", moduleId)
            .putExtra("visit_id", visitId)
            .putExtra(checkModuleTypeKey, checkModuleType)
            .putExtra("patient_id", patientId)
            .putExtra(hostIdKey, hostId)
            .putExtra(sqlIdKey, mangoId)
            .putExtra(isShowPhotoKey, isShowPhoto)
            .putExtra(titleKey, title)
            .putExtra(indexIntentKey, indexIntent)
            .putExtra(activityNameKey, activityName)
            .putExtra(isShowSubmitKey, isShowSubmit)
            .putExtra("data_id", dataId)
            .putExtra(visitNameKey, visitName)
            .putExtra(patientNameKey, patientName)
            .putExtra(patientNumberKey, patientNumber)
        // A null context skips the launch without any error, so nothing is started and nothing is
        // reported back.
        context?.startActivity(intent)
    }

    /**
     * Adds edit status, column ID, OCR supplier, new-patient flag, load-medicine flag, tips and
     * the two column ID strings on top of the base extras, but writes no isEdit extra.
     */
    fun startAddPatientWithColumns(
        context: Context?,
        dataJson: String?,
        imgStr: String?,
        moduleId: String?,
        visitId: String?,
        patientId: String?,
        dataId: String?,
        hostId: String?,
        sqlId: String?,
        isShowPhoto: Boolean,
        title: String?,
        indexIntent: Int,
        activityName: String?,
        isShowSubmit: Int,
        editStatus: Int,
        columnId: String?,
        ocrSupplier: Int,
        addNewPatient: Boolean,
        checkModuleType: Int,
        isLoadMedicine: Int,
        tips: String?,
        columnModuleIdStr: String?,
        columnDataIdStr: String?,
        patientName: String?,
        patientNumber: String?,
        visitName: String?
    ) {
        // "column_id", like the other literal keys, has no constant here, so the receiver must use
        // exactly the same string.
        val intent = Intent(context, AddPatientActivity::class.java)
            .putExtra(dataJsonKey, dataJson)
            .putExtra(imgStrKey, imgStr)
            .putExtra("module_id", moduleId)
            .putExtra("visit_id", visitId)
            .putExtra("patient_id", patientId)
            .putExtra("data_id", dataId)
            .putExtra(hostIdKey, hostId)
            .putExtra(sqlIdKey, sqlId)
            .putExtra(isShowPhotoKey, isShowPhoto)
            .putExtra(titleKey, title)
            .putExtra(indexIntentKey, indexIntent)
            .putExtra(activityNameKey, activityName)
            .putExtra(isShowSubmitKey, isShowSubmit)
            .putExtra(editStatusKey, editStatus)
            .putExtra("column_id", columnId)
            .putExtra(ocrSupplierKey, ocrSupplier)
            .putExtra(addNewPatientFlagKey, addNewPatient)
            .putExtra(checkModuleTypeKey, checkModuleType)
            .putExtra(isLoadMedicineKey, isLoadMedicine)
            .putExtra(tipsKey, tips)
            .putExtra(columnModuleIdStrKey, columnModuleIdStr)
            .putExtra(columnDataIdStrKey, columnDataIdStr)
            .putExtra(visitNameKey, visitName)
            .putExtra(patientNameKey, patientName)
            .putExtra(patientNumberKey, patientNumber)
        // Launches with no request code, so the caller cannot receive a result from this path.
        context?.startActivity(intent)
    }

    /**
     * Smallest variant: only IDs, display flags, names and OCR supplier are sent, and the receiver
     * sees defaults for dataJson, image, host and sql IDs.
     */
    fun startAddPatientSimple(
        context: Context?,
        moduleId: String?,
        visitId: String?,
        patientId: String?,
        dataId: String?,
        activityName: String?,
        addNewPatient: Boolean,
        isShowPhoto: Boolean,
        title: String?,
        patientName: String?,
        patientNumber: String?,
        visitName: String?,
        ocrSupplier: Int
    ) {
        // Extras are set one call at a time here rather than chained; the resulting Intent is the
        // same.
        val intent = Intent(context, AddPatientActivity::class.java)
        // Literal keys such as "module_id" are shared with every other launcher in this object.
        intent.putExtra("module_id", moduleId)
        intent.putExtra("visit_id", visitId)
        intent.putExtra("patient_id", patientId)
        intent.putExtra(activityNameKey, activityName)
        // Boolean extra; the receiver must read it with getBooleanExtra.
        intent.putExtra(addNewPatientFlagKey, addNewPatient)
        intent.putExtra("data_id", dataId)
        intent.putExtra(isShowPhotoKey, isShowPhoto)
        intent.putExtra(titleKey, title)
        intent.putExtra(visitNameKey, visitName)
        intent.putExtra(patientNameKey, patientName)
        intent.putExtra(patientNumberKey, patientNumber)
        // OCR supplier is the only Int extra this variant sends.
        intent.putExtra(ocrSupplierKey, ocrSupplier)
        // Skipped when context is null.
        context?.startActivity(intent)
    }

    /**
     * Carries scanned ID-card fields plus an image string but writes no patient_id or data_id, so
     * the receiver sees those as absent.
     */
    fun startAddPatientWithIdCare(
        context: Context?,
        imgStr: String?,
        moduleId: String?,
        visitId: String?,
        activityName: String?,
        addNewPatient: Boolean,
        isShowPhoto: Boolean,
        title: String?,
        name: String?,
        cardNumber: String?,
        cardFolk: String?,
        address: String?,
        patientName: String?,
        patientNumber: String?,
        visitName: String?
    ) {
        // The explicit component means only AddPatientActivity can receive this Intent.
        val intent = Intent(context, AddPatientActivity::class.java)
        intent.putExtra(imgStrKey, imgStr)
        intent.putExtra("module_id", moduleId)
        intent.putExtra("visit_id", visitId)
        intent.putExtra(activityNameKey, activityName)
        intent.putExtra(addNewPatientFlagKey, addNewPatient)
        intent.putExtra(isShowPhotoKey, isShowPhoto)
        intent.putExtra(titleKey, title)
        // The name, cardNumber, cardFolk and address parameters are stored under the idCare keys,
        // in that order.
        intent.putExtra(idCareNameKey, name)
        intent.putExtra(idCareCodeKey, cardNumber)
        intent.putExtra(idCareFolkKey, cardFolk)
        intent.putExtra(idCareAddressKey, address)
        intent.putExtra(visitNameKey, visitName)
        intent.putExtra(patientNameKey, patientName)
        intent.putExtra(patientNumberKey, patientNumber)
        // Skipped when context is null.
        context?.startActivity(intent)
    }

    /**
     * Requires a non-null Activity because the result is delivered to that Activity's
     * onActivityResult.
     */
    fun startAddPatientForResult(
        context: Activity,
        result: Int,
        dataJson: String?,
        isEdit: Int,
        moduleId: String?,
        visitId: String?,
        checkModuleType: Int,
        tips: String?,
        patientId: String?,
        dataId: String?,
        hostId: String?,
        sqlId: String?,
        title: String?,
        indexIntent: Int,
        activityName: String?,
        isShowSubmit: Int,
        editStatus: Int,
        columnId: String?,
        ocrSupplier: Int,
        isLoadMedicine: Int,
        patientName: String?,
        patientNumber: String?,
        visitName: String?
    ) {
        // Arguments are positional and must line up with the callee's parameter list: the 4th
        // (imgStr) is null, the 14th (isShowPhoto) is false, the 21st and 22nd (column ID strings)
        // are null, the 24th (addNewPatient) is false, and the 25th to 28th (ID-card fields) are
        // null.
        startAddPatientForResultWithIdCare(
            context,
            result,
            dataJson,
            null,
            isEdit,
            moduleId,
            visitId,
            checkModuleType,
            tips,
            patientId,
            dataId,
            hostId,
            sqlId,
            false,
            title,
            indexIntent,
            activityName,
            isShowSubmit,
            editStatus,
            columnId,
            null,
            null,
            ocrSupplier,
            false,
            null,
            null,
            null,
            null,
            isLoadMedicine,
            patientName,
            patientNumber,
            visitName
        )
    }

    /**
     * The most complete variant: it writes every key that startAddPatientForResult needs together
     * with the image, photo flag, column strings, new-patient flag and ID-card fields.
     */
    fun startAddPatientForResultWithIdCare(
        context: Activity,
        result: Int,
        dataJson: String?,
        imgStr: String?,
        isEdit: Int,
        moduleId: String?,
        visitId: String?,
        checkModuleType: Int,
        tips: String?,
        patientId: String?,
        dataId: String?,
        hostId: String?,
        sqlId: String?,
        isShowPhoto: Boolean,
        title: String?,
        indexIntent: Int,
        activityName: String?,
        isShowSubmit: Int,
        editStatus: Int,
        columnId: String?,
        columnModuleIdStr: String?,
        columnDataIdStr: String?,
        ocrSupplier: Int,
        addNewPatient: Boolean,
        idCareName: String?,
        idCareCode: String?,
        idCareFolk: String?,
        idCareAddress: String?,
        isLoadMedicine: Int,
        patientName: String?,
        patientNumber: String?,
        visitName: String?
    ) {
        // Nullable String arguments are still put into the Intent, so the key is present even when
        // its value is null.
        val intent = Intent(context, AddPatientActivity::class.java)
            .putExtra(dataJsonKey, dataJson)
            .putExtra(imgStrKey, imgStr)
            .putExtra(isEditKey, isEdit)
            .putExtra("module_id", moduleId)
            .putExtra("visit_id", visitId)
            .putExtra(checkModuleTypeKey, checkModuleType)
            .putExtra(tipsKey, tips)
            .putExtra("patient_id", patientId)
            .putExtra("data_id", dataId)
            .putExtra(hostIdKey, hostId)
            .putExtra(sqlIdKey, sqlId)
            .putExtra(isShowPhotoKey, isShowPhoto)
            .putExtra(titleKey, title)
            .putExtra(indexIntentKey, indexIntent)
            .putExtra(activityNameKey, activityName)
            .putExtra(isShowSubmitKey, isShowSubmit)
            .putExtra(editStatusKey, editStatus)
            .putExtra("column_id", columnId)
            .putExtra(columnModuleIdStrKey, columnModuleIdStr)
            .putExtra(columnDataIdStrKey, columnDataIdStr)
            .putExtra(ocrSupplierKey, ocrSupplier)
            .putExtra(addNewPatientFlagKey, addNewPatient)
            .putExtra(idCareNameKey, idCareName)
            .putExtra(idCareCodeKey, idCareCode)
            .putExtra(idCareFolkKey, idCareFolk)
            .putExtra(idCareAddressKey, idCareAddress)
            .putExtra(isLoadMedicineKey, isLoadMedicine)
            .putExtra(visitNameKey, visitName)
            .putExtra(patientNameKey, patientName)
            .putExtra(patientNumberKey, patientNumber)
        // The result value is passed as the request code, which comes back with the reply in the
        // calling Activity's onActivityResult.
        context.startActivityForResult(
            intent, result
        )
    }

    /**
     * Fixes the photo flag to true, indexIntent to 1, isShowSubmit to 1 and the new-patient flag
     * to false, and adds the visit type. It sends no dataJson, image or isEdit extras.
     */
    fun startAddPatientForResultWithVisitType(
        context: Activity?,
        result: Int,
        moduleId: String?,
        visitId: String?,
        checkModuleType: Int,
        tips: String?,
        patientId: String?,
        dataId: String?,
        hostId: String?,
        sqlId: String?,
        title: String?,
        activityName: String?,
        editStatus: Int,
        columnId: String?,
        columnModuleIdStr: String?,
        columnDataIdStr: String?,
        ocrSupplier: Int,
        isLoadMedicine: Int,
        visitType: Int,
        patientName: String?,
        patientNumber: String?,
        visitName: String?
    ) {
        // The constants written here override nothing the caller supplies, because this method has
        // no parameters for those four keys.
        val intent = Intent(context, AddPatientActivity::class.java)
            .putExtra("module_id", moduleId)
            .putExtra("visit_id", visitId)
            .putExtra(checkModuleTypeKey, checkModuleType)
            .putExtra(tipsKey, tips)
            .putExtra("patient_id", patientId)
            .putExtra("data_id", dataId)
            .putExtra(hostIdKey, hostId)
            .putExtra(sqlIdKey, sqlId)
            .putExtra(isShowPhotoKey, true)
            .putExtra(titleKey, title)
            .putExtra(indexIntentKey, 1)
            .putExtra(activityNameKey, activityName)
            .putExtra(isShowSubmitKey, 1)
            .putExtra(editStatusKey, editStatus)
            .putExtra("column_id", columnId)
            .putExtra(columnModuleIdStrKey, columnModuleIdStr)
            .putExtra(columnDataIdStrKey, columnDataIdStr)
            .putExtra(ocrSupplierKey, ocrSupplier)
            .putExtra(addNewPatientFlagKey, false)
            .putExtra(isLoadMedicineKey, isLoadMedicine)
            .putExtra(visitTypeKey, visitType)
            .putExtra(visitNameKey, visitName)
            .putExtra(patientNameKey, patientName)
            .putExtra(patientNumberKey, patientNumber)
        // With a null Activity nothing launches, so the caller never receives a result for this
        // request code.
        context?.startActivityForResult(
            intent, result
        )
    }
}
