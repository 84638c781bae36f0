/*
 * Launches TableActivity for a result and packs into the Intent everything TableDataManager reads
 * back. The constants are the shared extra keys. Both medicine lists travel as JSON strings, which
 * TableDataManager decodes with TypeTokens. The current row and the source column go as
 * Serializable extras. The Activity and Fragment entry points build the same extras; they differ
 * in who receives the result and in whether the submit flag is sent.
 */
package app.ocr

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import app.common2.InputTableRow
import app.common2.ViewColumn
import app.config.JsonHelper
import app.visit.MedRecycleData.MedRecycleItem
import com.lordator.red.trail.ui.parse.activity.TableActivity

object TableNavigator {

    // =====================================================
    // 1. 常量定义
    // =====================================================

    const val EXTRA_TABLE_KEY = "INTENT_TABLE"
    const val EXTRA_REQUEST_POSITION = "request_position"
    const val EXTRA_OCR_SUPPLIER = "ocr_supplier"
    /**
     * Request code that both entry points pass to startActivityForResult, so the caller's result
     * handler can recognise the table screen's reply.
     */
    const val REQUEST_CODE_TABLE: Int = 333

    const val EXTRA_TITLE = "title"
    const val EXTRA_TABLE_ID = "table_id"

    /**
     * Holds an InputTableRow that TableDataManager reads back with getSerializableExtra and casts.
     */
    const val EXTRA_VALUE_DATA = "value_data"

    const val EXTRA_MEDICINE_LISTS = "medicine_lists"
    const val EXTRA_SELECT_MEDICINE_LIST = "select_medicine_list"
    const val EXTRA_IS_SUBMIT_FROM = "is_submit_from"
    const val EXTRA_FROM_VIEW_COLUMN = "FROM_VIEW_COLUMN"

    // =====================================================
    // 2. 启动方法 (Activity Context)
    // =====================================================
    fun startTableActivity(
        context: Activity,
        title: String?,
        inputTableValueBean: InputTableRow?,
        tableId: String?,
        visitId: String?,
        moduleId: String?,
        dataId: String?,
        patientId: String?,
        requestPosition: Int,
        medicineList: List<MedRecycleItem>?,
        selectMedicineList: List<InputTableRow>?,
        isSubmitFrom: Boolean=false,
        fromViewColumn: ViewColumn,
        ocrSupplier: Int
    ) {
        // visitId, moduleId, dataId and patientId are written under literal keys rather than the
        // constants above, so any reader must use the same strings.
        val intent = Intent(context, TableActivity::class.java)
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_VALUE_DATA, inputTableValueBean)
            .putExtra(EXTRA_TABLE_ID, tableId)
            .putExtra(EXTRA_REQUEST_POSITION, requestPosition)
            .putExtra("visit_id", visitId)
            .putExtra("module_id", moduleId)
            .putExtra("data_id", dataId)
            .putExtra("patient_id", patientId)
        // The lists are sent as JSON text; TableDataManager treats a missing, empty or unparsable
        // string as no list.
        intent.putExtra(EXTRA_MEDICINE_LISTS, JsonHelper.getInstance().listToJson(medicineList))
        intent.putExtra(EXTRA_SELECT_MEDICINE_LIST, JsonHelper.getInstance().listToJson(selectMedicineList))
        intent.putExtra(EXTRA_IS_SUBMIT_FROM, isSubmitFrom)
        intent.putExtra(EXTRA_FROM_VIEW_COLUMN, fromViewColumn)
        intent.putExtra(EXTRA_OCR_SUPPLIER, ocrSupplier)
        // The reply comes back to this Activity's onActivityResult with REQUEST_CODE_TABLE.
        context.startActivityForResult(intent, REQUEST_CODE_TABLE)
    }

    // =====================================================
    // 3. 启动方法 (Fragment Context)
    // =====================================================
    fun startTableActivityForFragment(
        fragment: Fragment,
        title: String?,
        inputTableValueBean: InputTableRow?,
        tableId: String?,
        visitId: String?,
        moduleId: String?,
        dataId: String?,
        patientId: String?,
        requestPosition: Int,
        medicineList: List<MedRecycleItem>?,
        selectMedicineList: List<InputTableRow>?,
        fromViewColumn: ViewColumn,
        ocrSupplier: Int
    ) {
        val intent = Intent(fragment.getContext(), TableActivity::class.java)
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_VALUE_DATA, inputTableValueBean)
            .putExtra(EXTRA_TABLE_ID, tableId)
            .putExtra(EXTRA_REQUEST_POSITION, requestPosition)
            .putExtra("visit_id", visitId)
            .putExtra("module_id", moduleId)
            .putExtra("data_id", dataId)
            .putExtra("patient_id", patientId)
        intent.putExtra(EXTRA_MEDICINE_LISTS, JsonHelper.getInstance().listToJson(medicineList))
        intent.putExtra(EXTRA_SELECT_MEDICINE_LIST, JsonHelper.getInstance().listToJson(selectMedicineList))
        // No EXTRA_IS_SUBMIT_FROM is put here, so for screens opened from a Fragment
        // TableDataManager.submitFrom reads its default of false.
        intent.putExtra(EXTRA_FROM_VIEW_COLUMN, fromViewColumn)
        intent.putExtra(EXTRA_OCR_SUPPLIER, ocrSupplier)

        // Starting through the Fragment routes the result to the Fragment's onActivityResult
        // rather than to its host Activity.
        fragment.startActivityForResult(intent, REQUEST_CODE_TABLE)
    }
}
