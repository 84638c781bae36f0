/*
 * Reads the table screen's launch extras into fields and, on construction, decodes two JSON lists:
 * the medicine option lists and the rows already chosen elsewhere. The init block passes both to
 * excludeSelectedMedicines. It strips from each medicine's selectData every option that another
 * row already uses, but keeps options whose value the current row (valueData) already holds. The
 * result is stored in medicineList. The remaining fields are shared state that TablePresenter
 * reads, such as tableBean, valueData, tableId and fromViewColumn.
 */
package app.ocr

import com.google.gson.reflect.TypeToken
import android.content.Intent
import app.common2.ColumnValue
import app.common2.InputTableRow
import app.common2.SelectOption
import app.common2.ViewColumn
import app.config.IntentParams
import app.config.JsonHelper
import app.photo.PhotoPicker
import app.visit.MedRecycleData.MedRecycleItem
import com.lordator.red.trail.ui.parse.weight.ChDrownTextView
import com.lordator.red.trail.ui.parse.weight.ChScan

/**
 * 表格数据管理类 - 处理数据解析和状态管理
 */
class TableDataManager(intent: Intent) : IntentParams(intent) {

    // =====================================================
    // 1. 静态内部类封装 Gson 的复杂泛型
    // =====================================================
    private class MedicineListTypeToken : TypeToken<List<MedRecycleItem>>()

    /**
     * Gson needs the full List<InputTableRow> type to build elements of the right class;
     * subclassing TypeToken keeps that generic argument at runtime.
     */
    private class SelectMedicineTypeToken : TypeToken<List<InputTableRow>>()

    // =====================================================
    // 2. 成员变量
    // =====================================================

    // 业务数据
    var tableId: String? = intent.getStringExtra(TableNavigator.EXTRA_TABLE_ID)
    var scanView: ChScan? = null
    var tableBean: PhotoPicker? = null
    var remark: String? = null
    // map name of the photo field being recognised, sent as oriMapName
    var searchText: String? = null
    // recognition mode of that field (ocr / allocr / tableocr / scaleocr), from its columnValue
    var pendingValue: String = ""
    /**
     * Null when the extra is absent; otherwise the Serializable written by TableNavigator is cast
     * back to InputTableRow. hasMatchingValue and TablePresenter's row id reuse both read it.
     */
    var valueData: InputTableRow? = if (intent.getSerializableExtra(TableNavigator.EXTRA_VALUE_DATA) == null) null
    else intent.getSerializableExtra(TableNavigator.EXTRA_VALUE_DATA) as InputTableRow
    var medicineList: List<MedRecycleItem>? = null
    /**
     * Falls back to -1 when no position was passed.
     */
    var requestPosition = intent.getIntExtra(TableNavigator.EXTRA_REQUEST_POSITION, -1)
    var submitFrom = intent.getBooleanExtra(TableNavigator.EXTRA_IS_SUBMIT_FROM, false)
    var drownView: ChDrownTextView? = null
    // 状态标志
    var ocrSupplier = intent.getIntExtra(TableNavigator.EXTRA_OCR_SUPPLIER, 0)
    var isReady = false
    var ocrText: String = ""
    var ocrImagePath: String = ""
    // UI 状态数据
    var title: String? = intent.getStringExtra(TableNavigator.EXTRA_TITLE)
    val fromViewColumn: ViewColumn? = if (intent.getSerializableExtra(TableNavigator.EXTRA_FROM_VIEW_COLUMN) == null) null else
        intent.getSerializableExtra(TableNavigator.EXTRA_FROM_VIEW_COLUMN) as ViewColumn

    /**
     * Each list stays null when its extra is missing, empty or fails to parse, and a parse failure
     * is only printed. excludeSelectedMedicines runs in every case, so medicineList is never null
     * after construction.
     */
    init {
        var medicineLists: List<MedRecycleItem>? = null
        val medicineJson = intent.getStringExtra(TableNavigator.EXTRA_MEDICINE_LISTS)
        if (!medicineJson.isNullOrEmpty()) {
            try {
                medicineLists = JsonHelper.getInstance().getGson().fromJson(medicineJson, MedicineListTypeToken().type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        var selectLists: List<InputTableRow>? = null
        val selectJson = intent.getStringExtra(TableNavigator.EXTRA_SELECT_MEDICINE_LIST)
        if (!selectJson.isNullOrEmpty()) {
            try {
                selectLists = JsonHelper.getInstance().getGson().fromJson(selectJson, SelectMedicineTypeToken().type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        this.excludeSelectedMedicines(medicineLists, selectLists)
    }

    /**
     * 过滤已选中的药品
     */
    private fun excludeSelectedMedicines(
        lists: List<MedRecycleItem>?,
        selectMedicineLists: List<InputTableRow>?
    ) {
        // Every medicine is kept, even one whose options are all filtered away; only its
        // selectData is narrowed. With a null list the result is empty.
        val resultList = ArrayList<MedRecycleItem>()

        if (lists != null) {
            for (medicine in lists) {
                // 对已选中的药品进行过滤
                val availableOptions = medicine.selectData?.filter { option ->//非排除的是可用选项

                    !isSelectedMedicine(selectMedicineLists, medicine.fieldId, option.selectValue)
                } ?: ArrayList<SelectOption>()

                // Writes the filtered options back into the item itself, replacing its selectData
                // in place; a null selectData becomes an empty mutable list.
                medicine.selectData = availableOptions.toMutableList()

                resultList.add(medicine)

            }
        }

        this.medicineList = resultList
    }


    // 去除#及其后的内容
    private fun trimAfterHash(inputValue: String?): String?{
        // Example: "A01#2" gives "A01", "#x" gives an empty string, and null, empty or hash-free
        // input comes back unchanged.
        return if (inputValue.isNullOrEmpty()|| !inputValue.contains("#")) inputValue
        else inputValue.substring(0, inputValue.indexOf("#"))
    }


    // 当前表格已有的值中是否包含该字段的选项值
    private fun hasMatchingValue(fieldId: String?, selectValue: String?): Boolean {
        // Returns false when there is no current row or it has no columns. Only the current row's
        // value is trimmed here, so callers must pass selectValue already trimmed.
        val collection = this.valueData?.fieldCollection ?: return false
        for (col: ColumnValue in collection) {
            if (!fieldId.isNullOrEmpty() &&
                !col.fieldID.isNullOrEmpty() &&
                fieldId == col.fieldID){
                val inputValueStr = trimAfterHash(col.inputValue)
                if (!inputValueStr.isNullOrEmpty() &&!selectValue.isNullOrEmpty() && selectValue == inputValueStr) return true
            }

        }
        return false
    }

    // 判断选项是否已被其他行选中（去#后比较），当前表格已有的值除外
    private fun isSelectedMedicine(
        selectMedicineLists: List<InputTableRow>?,
        fieldId: String?,
        selectValue: String?
    ): Boolean {
        if (selectMedicineLists != null) {
            for (row in selectMedicineLists) {
                val cols = row.fieldCollection
                if (cols != null) {
                    for (col in cols) {
                        // Values already present in this table's own row are not counted as taken,
                        // so the current row keeps its own choice. The other row's value is trimmed
                        // after the hash here before comparison.
                        if (hasMatchingValue(col.fieldID, trimAfterHash(col.inputValue))) {
                            continue
                        }
                        // Example: option "B02" for field F counts as taken when another row holds
                        // F = "B02#y". If the current row itself also holds F = "B02#z", that
                        // column was skipped above and B02 stays available. Blank field ids or
                        // values never match.
                        if (!fieldId.isNullOrEmpty() &&
                            !col.fieldID.isNullOrEmpty() &&
                            fieldId == col.fieldID){
                            val inputValueStr = trimAfterHash(col.inputValue)
                            if (!inputValueStr.isNullOrEmpty() &&!selectValue.isNullOrEmpty() && selectValue == inputValueStr) return true
                        }
                    }
                }
            }
        }
        // A null row list, or no match in any row, leaves the option available.
        return false
    }
}
