/*
 * Turns a patient intake form's column setup and entered values into report payloads and screen
 * state, all through one stateless object. Warning limits are gathered by walking the column tree
 * against the views present in a ViewGroup, and range items are written back onto those same
 * views. Before buildReportEntity maps values into a PatientForm, it calls collectDuplicates and
 * then removes every grouped copy except one keeper, from the list and from its nested lists.
 * bindData and canProceed read and write fields on the passed PatientIntakeActivity, including
 * selectedTags, attachmentPaths and sceneCode.
 */
package app.report

import android.content.Context
import android.view.ViewGroup
import app.common.AppLog
import app.common.RoleChecker
import app.common.ToastUtils
import app.common2.BasicColumnValue
import app.common2.CellData
import app.common2.ColumnValue
import app.common2.PatientForm
import app.common2.UploadImage
import app.common2.ViewColumn
import app.common2.WarnLimit
import app.forms.FormViewHelper
import app.forms.ViewVisibilityManager
import app.patient.intake.PatientIntakeActivity
import app.photo.RangeConfig
import app.ui.ParseViewBuilder
import app.visit.ConfigChildEntity
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.parse.weight.ChEditText
import com.lordator.red.trail.ui.parse.weight.ChVisitSelectView

object ReportDataHelper {

    //收集界面中存在的字段（含子字段）的预警值数据
    fun collectJsonValues(
        list: List<ViewColumn>?, viewGroup: ViewGroup?
    ): MutableList<WarnLimit?> {
        // Always returns a list, which is empty when list is null or no column qualifies.
        val jsonValues: MutableList<WarnLimit?> = ArrayList()
        appendJsonValues(jsonValues, list, viewGroup)
        return jsonValues
    }

    /**
     * Walks the column tree depth first, sub columns before child columns. It appends one
     * WarnLimit for each column that has a view in viewGroup and a usable first-level limit. A
     * column with no view is skipped together with its whole subtree, because the continue comes
     * before the recursion.
     */
    private fun appendJsonValues(
        listJsonValue: MutableList<WarnLimit?>,
        list: List<ViewColumn>?,
        viewGroup: ViewGroup?
    ) {
        if (list == null) {
            return
        }

        for (viewColumn in list) {
            val view =
                ViewVisibilityManager.instance.collectViewsByFieldId(viewColumn.fieldId, viewGroup)

            if (view == null) {
                continue
            }

            val max = viewColumn.maxWarnLimit
            val min = viewColumn.minWarnLimit

            // Only the first-level limits decide the skip. For example, max "0" and min "" skip
            // the column even if secondMaxWarnLimit is "5", while max "10" and min "" keep it.
            val shouldSkip = (max.isNullOrEmpty() || max == "0") &&
                (min.isNullOrEmpty() || min == "0")

            if (!shouldSkip) {
                val warnLimit = WarnLimit()
                warnLimit.columnId = viewColumn.fieldId
                // Null limits become empty strings, so every WarnLimit field is non-null.
                warnLimit.maxWarnValue = if (viewColumn.maxWarnLimit.isNullOrEmpty()) "" else viewColumn.maxWarnLimit
                warnLimit.minWarnValue = if (viewColumn.minWarnLimit.isNullOrEmpty()) "" else viewColumn.minWarnLimit
                warnLimit.secondMaxWarnValue = if (viewColumn.secondMaxWarnLimit.isNullOrEmpty()) "" else viewColumn.secondMaxWarnLimit
                warnLimit.secondMinWarnValue = if (viewColumn.secondMinWarnLimit.isNullOrEmpty()) "" else viewColumn.secondMinWarnLimit
                warnLimit.thirdMaxWarnValue = if (viewColumn.thirdMaxWarnLimit.isNullOrEmpty()) "" else viewColumn.thirdMaxWarnLimit
                warnLimit.thirdMinWarnValue = if (viewColumn.thirdMinWarnLimit.isNullOrEmpty()) "" else viewColumn.thirdMinWarnLimit
                listJsonValue.add(warnLimit)
            }

            if (!viewColumn.subColumns.isNullOrEmpty()) {
                appendJsonValues(listJsonValue, viewColumn.subColumns, viewGroup)
            }

            if (!viewColumn.childColumns.isNullOrEmpty()) {
                appendJsonValues(listJsonValue, viewColumn.childColumns, viewGroup)
            }
        }
    }

    //关键字检查
    fun isNoResultText(text: String): Boolean {
        // This is a substring match, unlike the exact match in isPlaceholderText, so "NAD" or "ND
        // 5" also return true.
        return text.contains("NA") || text.contains("ND") || text.contains("UK") ||
                text.contains("UC")
    }

    // 判断在 isCommit（是否处于提交流程）和状态码 type 下是否放行；
    // 不放行时把 sceneCode 重置为 "0" 并返回 false，本方法不做 UI 提示。
    fun canProceed(patientDataManager: PatientIntakeActivity, isCommit: Boolean, type: Int): Boolean {
        AppLog.logTaggedWarning("onNullTag", "isCommit:$isCommit,type:$type")
        // When adding a patient, in OCR mode or during a commit, every type passes if
        // checkModuleType is 0 or 1, before the type is looked at.
        if ((patientDataManager.isAddNewPatientFlag || patientDataManager.isOcrEnabled || isCommit) && (patientDataManager.checkModuleType == 0 || patientDataManager.checkModuleType == 1)) {
            return true
        }
        // Types 1 and 4 to 9 always pass, and 2 and 3 pass only under OCR or commit. Any other
        // value, such as 0 or 10, falls through. For example, type 3 with isCommit false and OCR
        // off reaches the reset below.
        when (type) {
            1 -> return true
            2, 3 -> if (patientDataManager.isOcrEnabled || isCommit) {
                return true
            }

            4, 5, 6, 7 -> return true

            8 -> return true
            9 -> return true
        }
        patientDataManager.sceneCode = "0"
        return false
    }

    //构造表格数据
    fun buildColumnList(
        id: String, sqlId: String?, dataId: String?,
        fields: List<ViewColumn>?
    ): MutableList<CellData>? {
        // Returns null only when fields is null or empty; otherwise it returns a list, which may
        // be empty.
        val cellData: MutableList<CellData> = ArrayList()
        if (fields != null && !fields.isEmpty()) {
            for (chViewColumn in fields) {
                // A field whose fieldId equals id yields one cell for itself. Any other field
                // yields one cell per child column, with no id check on the children. For example,
                // field A (id matches) and field B with children C and D give cells A, C and D.
                if (!chViewColumn.fieldId.isNullOrEmpty() && chViewColumn.fieldId == id) {
                    cellData.add(buildColumnEntity(chViewColumn, sqlId, dataId))
                } else {
                    val children = chViewColumn.childColumns.orEmpty()
                    if (children.isEmpty()) {
                        continue
                    }
                    for (viewColumn in children) {
                        cellData.add(buildColumnEntity(viewColumn, sqlId, dataId))
                    }
                }
            }
            return cellData
        }
        return null
    }

    private fun buildColumnEntity(viewColumn: ViewColumn, sqlId: String?, dataId: String?): CellData {
        val cellData = CellData()
        // Types 26, 29 and 9 put the column id into tableId and leave fieldId blank; every other
        // type does the reverse.
        if (viewColumn.fieldType == 26 || viewColumn.fieldType == 29 || viewColumn.fieldType == 9) {
            cellData.tableId = viewColumn.fieldId
            cellData.fieldId = ""
        } else {
            cellData.fieldId = viewColumn.fieldId
            cellData.tableId = ""
        }
        // sqlId goes into mongoId, and row, unit and value start blank.
        cellData.mongoId = sqlId
        cellData.dataId = dataId
        cellData.rowId = ""
        cellData.unit = ""
        cellData.value = ""
        return cellData
    }

    fun bindData(
        viewGroup: ViewGroup?, patientDataManager: PatientIntakeActivity,
        uiModeImpl: ParseViewBuilder, context: Context
    ) {
        val imgStatus: Boolean
        val showClickable: Boolean
        val roleChecker = RoleChecker.instance
        val isCraRole = roleChecker.isCra
        // CRA and PM roles get showRoleBasedUi false.
        val showRoleBasedUi = !(isCraRole || roleChecker.isPm)
        // Only the "allocr" and "ocr" activity names make photos clickable and load sample images.
        // imgStatus is true when a sample matched the routine blood test title.
        if ("allocr" == patientDataManager.activityName || "ocr" == patientDataManager.activityName) {
            showClickable = true
            imgStatus =
                initImageList(patientDataManager, context.getString(R.string.routine_blood_test), context)
        } else {
            showClickable = false
            imgStatus = false
        }
        uiModeImpl.updatePhotoOptions(viewGroup, showRoleBasedUi, showClickable, imgStatus)
        // Runs after updatePhotoOptions and fills the images from patientDataManager.imgStr.
        uiModeImpl.fillImage(viewGroup, patientDataManager.imgStr)
    }

    private fun initImageList(
        patientDataManager: PatientIntakeActivity,
        title: String, context: Context
    ): Boolean {
        // Rebuilds two parallel lists, in which the sample path at index i pairs with the title at
        // index i.
        patientDataManager.selectedTags.clear()
        patientDataManager.attachmentPaths.clear()
        // Adds three asset paths, 0.jpg through 2.jpg.
        for (i in 0..2) {
            val path = "file:///android_asset/$i.jpg"
            patientDataManager.selectedTags.add(path)
        }
        patientDataManager.attachmentPaths.add(context.getString(R.string.liver_function_test))
        patientDataManager.attachmentPaths.add(context.getString(R.string.renal_function_test))
        patientDataManager.attachmentPaths.add(context.getString(R.string.blood_outine))

        // 按标题前缀匹配对应的示例图片，匹配到时只保留该标题和图片
        var matched = false
        // A title longer than four characters is compared by its first three characters; a title
        // of four or fewer is compared whole.
        val shortTitle = if (title.length > 4) title.substring(0, 3) else title
        for (i in patientDataManager.attachmentPaths.indices) {
            if (patientDataManager.attachmentPaths[i].contains(shortTitle)) {
                patientDataManager.attachmentPaths.clear()
                patientDataManager.attachmentPaths.add(title)
                // The path is read before selectedTags is cleared, so the kept image is the one at
                // the matched title's index.
                val path = patientDataManager.selectedTags[i]
                patientDataManager.selectedTags.clear()
                patientDataManager.selectedTags.add(path)
                matched = true
            }
        }
        // When nothing matches, both lists keep all three entries and false is returned.
        return matched
    }

    /**
     * Summarises uploads with itemType 0: status 1 counts as done, status 2 as failed, and
     * anything else as pending. Other item types are ignored.
     */
    fun computeImageStatus(mData: List<UploadImage>?): Int {
        AppLog.logWithTag("patientTag", "mData:" + (mData == null || mData.isEmpty()))
        // Null or empty input yields 0, as does a list with no itemType 0 entries.
        if (mData == null || mData.isEmpty()) {
            return 0
        }
        var totalImage = 0
        var currentImage = 0
        var errorImage = 0
        for (image in mData) {
            if (image.itemType == 0) {
                totalImage++
                if (image.status == 1) {
                    currentImage++
                } else if (image.status == 2) {
                    errorImage++
                }
            }
        }
        AppLog.logWithTag(
            "patientTag",
            "totalImage:$totalImage,currentImage:$currentImage,errorImage:$errorImage"
        )
        // 仍有图片既未成功也未失败
        if (totalImage != currentImage + errorImage) {
            // For example, statuses 1, 2 and 0 give a total of 3 against 1 + 1, so 2 is returned
            // while any upload is pending.
            return 2
        }
        // All failed gives 1 (for example statuses 2 and 2), some failed gives -1 (for example 1
        // and 2), and none failed gives 0.
        return if (errorImage > 0) {
            if (totalImage == errorImage) 1 else -1
        } else 0
    }

    /**
     * Returns false at the first entry with content and true for an empty list. Nested
     * BasicColumnValue children are not inspected.
     */
    fun allValuesEmpty(valueList: MutableList<ColumnValue>): Boolean {
        for (cv in valueList) {
            // Type 9 group inputs hold their data in inputTableValue, so that field is checked
            // instead of inputValue.
            if (FormViewHelper.isType9Group(cv.fieldInputType)) {
                if (!cv.inputTableValue.isNullOrEmpty()) {
                    return false
                }
            } else if (!cv.inputValue.isNullOrEmpty()) {
                return false
            }
        }
        return true
    }

    fun applyWarnRanges(ranges: List<RangeConfig.RangeItem>?, viewGroup: ViewGroup?) {
        AppLog.logWithTag("warnValueTag", "ranges:" + (ranges == null || ranges.isEmpty()))
        ranges ?: return
        // For each range item, every view bound to its id gets the item's non-empty limits. Empty
        // or null limits leave the view's current value, and views without viewColumnData are
        // skipped.
        for (item in ranges) {
            val values = ViewVisibilityManager.instance.collectViewsByFieldId(item.id, viewGroup)
            AppLog.logWithTag("warnValueTag", "valueUI:$values")
            if (values == null) continue
            for (base in values) {
                val view = base.viewColumnData
                AppLog.logWithTag(
                    "warnValueTag",
                    "Max_Value:${item.maxValue},Min_Value:${item.minValue},Max_WarnValue:${item.maxWarnValue},Min_WarnValue:${item.minWarnValue}"
                )
                if (!item.maxValue.isNullOrEmpty() && null != view) {
                    view.maxValue = item.maxValue
                }
                if (!item.minValue.isNullOrEmpty() && null != view) {
                    view.minValue = item.minValue
                }
                if (!item.maxWarnValue.isNullOrEmpty() && null != view) {
                    view.maxWarnValue = item.maxWarnValue
                }
                if (!item.minWarnValue.isNullOrEmpty() && null != view) {
                    view.minWarnValue = item.minWarnValue
                }
            }
        }
    }

    /**
     * Checks only the direct children of viewGroup, not deeper descendants. Returns true as soon
     * as one ChVisitSelectView has no selection, and false for a null or childless group.
     */
    fun hasUnselectedVisitView(viewGroup: ViewGroup?): Boolean {
        if (viewGroup == null) return false
        if (viewGroup.childCount > 0) {
            for (i in 0 until viewGroup.childCount) {
                val view = viewGroup.getChildAt(i)
                if (view is ChVisitSelectView) {
                    if (!view.hasSelection()) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun buildReportEntity(
        columnValueList: MutableList<ColumnValue>,
        configChildEntity: ConfigChildEntity
    ): PatientForm {
        // Keys are field ids, and each list holds the entries that share that id.
        val duplicates = HashMap<String, MutableList<ColumnValue>>()
        //检测重复的自定义辅助列数据以及非辅助列数据
        collectDuplicates(columnValueList, duplicates)
        for (key in duplicates.keys) {
            var temp: ColumnValue? = null
            val list = duplicates[key]
            if (list != null) {
                // The keeper is the first entry in the group with both a non-empty inputKey and a
                // non-empty inputValue.
                for (value in list) {
                    //key 为空，跳过
                    if (value.inputKey.isNullOrEmpty()) {
                        continue
                    }
                    //value 不为空，命中 临时变量 值
                    if (!value.inputValue.isNullOrEmpty()) {
                        temp = value
                        break
                    }
                }
            }
            // Without a keeper the group is left untouched, so all its entries reach the report.
            if (temp != null && list != null) {
                for (value in list) {
                    // Entries are compared with equals, so an entry equal to the keeper is also
                    // kept.
                    if (temp != value) {
                        //从集合中移除 value
                        removeNested(columnValueList, value)
                    }
                }
            }
        }
        // _id and patientId start blank. The table name and id come from configChildEntity, and
        // the module name and id come from its module fields.
        val reportEntity = PatientForm()
        reportEntity._id = ""
        reportEntity.tableId = configChildEntity.tableId
        reportEntity.tableName = configChildEntity.tableName
        reportEntity.patientId = ""
        val reportDatas: MutableList<PatientForm.ModuleData> = ArrayList()
        val reportData = PatientForm.ModuleData()
        reportData.tableName = configChildEntity.moduleName
        reportData.tableId = configChildEntity.moduleId
        val reportColumns: MutableList<PatientForm.FieldData> = ArrayList()
        // Flattens one level while keeping list order: a BasicColumnValue emits its own field
        // followed by its direct children, and any other value emits one field.
        for (columnValue in columnValueList) {
            if (columnValue is BasicColumnValue) {
                val reportColumn = PatientForm.FieldData()
                reportColumn.currentUnit = columnValue.currentUnit
                reportColumn.fieldID = columnValue.fieldID
                reportColumn.fieldInputType = columnValue.fieldInputType
                reportColumn.inputTableValue = columnValue.inputTableValue
                reportColumn.fieldName = columnValue.fieldName
                reportColumn.inputKey = columnValue.inputKey
                reportColumn.inputValue = columnValue.inputValue
                reportColumn.inputImg = columnValue.inputImg
                reportColumn.inputAudio = columnValue.inputAudio
                reportColumns.add(reportColumn)
                val childValues = columnValue.columnValueList
                if (childValues != null) {
                    for (childValue in childValues) {
                        val reportColumnChild = PatientForm.FieldData()
                        reportColumnChild.currentUnit = childValue.currentUnit
                        reportColumnChild.fieldID = childValue.fieldID
                        reportColumnChild.fieldInputType = childValue.fieldInputType
                        reportColumnChild.inputTableValue = childValue.inputTableValue
                        reportColumnChild.fieldName = childValue.fieldName
                        reportColumnChild.inputKey = childValue.inputKey
                        reportColumnChild.inputValue = childValue.inputValue
                        reportColumnChild.inputImg = childValue.inputImg
                        reportColumnChild.inputAudio = childValue.inputAudio
                        reportColumns.add(reportColumnChild)
                    }
                }
            } else {
                val reportColumn = PatientForm.FieldData()
                reportColumn.currentUnit = columnValue.currentUnit
                reportColumn.fieldID = columnValue.fieldID
                reportColumn.fieldInputType = columnValue.fieldInputType
                reportColumn.inputTableValue = columnValue.inputTableValue
                reportColumn.fieldName = columnValue.fieldName
                reportColumn.inputKey = columnValue.inputKey
                reportColumn.inputValue = columnValue.inputValue
                reportColumn.inputImg = columnValue.inputImg
                reportColumn.inputAudio = columnValue.inputAudio
                reportColumns.add(reportColumn)
            }
        }
        reportData.fieldCollection = reportColumns
        reportDatas.add(reportData)
        reportEntity.moduleCollection = reportDatas
        return reportEntity
    }

    /**
     * Removes the first element equal to target at this level, then repeats inside every
     * BasicColumnValue's child list, so nested copies are removed at every depth.
     */
    private fun removeNested(values: MutableList<ColumnValue>, target: ColumnValue) {
        values.remove(target)
        for (value in values) {
            if (value is BasicColumnValue) {
                (value.columnValueList as? MutableList<ColumnValue>)?.let { removeNested(it, target) }
            }
        }
    }

    /**
     * Exact match only, so "NA " with a trailing space or lowercase "na" returns false.
     */
    fun isPlaceholderText(text: String): Boolean {
        return text == "NA" || text == "ND" || text == "UK" || text == "UC"
    }

    /**
     * Views other than ChEditText are ignored.
     */
    fun commitEditText(baseView: BaseView) {
        if (baseView is ChEditText) {
            baseView.checkWarnValue(baseView.getText().toString())
            // checkBeyondRange stores its message under the key false. A null or empty message
            // shows no toast.
            val map = baseView.checkBeyondRange()
            val message = map[false] as String?
            if (!message.isNullOrEmpty()) {
                ToastUtils.show(message)
            }
        }
    }

    fun toJson(value: List<ColumnValue>): String {
        var temp = ""
        for (monthlyColumnValue in value) {
            // Fields are concatenated with no separator or quoting, and an empty list gives an
            // empty string.
            temp += monthlyColumnValue.inputKey + monthlyColumnValue.inputValue + monthlyColumnValue.currentUnit + monthlyColumnValue.inputTableValue
        }
        return temp
    }

    /**
     * Records groups of entries that share a field id in duplicates. BasicColumnValue entries are
     * not compared as siblings; instead, their child lists are searched recursively.
     */
    fun collectDuplicates(
        columnValues: List<ColumnValue>?,
        duplicates: HashMap<String, MutableList<ColumnValue>>
    ) {
        if (columnValues == null) return
        for (value1 in columnValues) {
            if (value1 is BasicColumnValue) {
                collectDuplicates(value1.columnValueList, duplicates)
            } else {
                // Each plain entry is compared against every other entry at the same level, so
                // each pair is seen from both sides.
                for (value2 in columnValues) {
                    if (value1 === value2) {
                        continue
                    }
                    // A BasicColumnValue sibling is checked against its own children, and a child
                    // with the parent's field id is grouped with the parent. This runs once for
                    // each plain value1; addDuplicate skips entries already present.
                    if (value2 is BasicColumnValue) {
                        val childValues = value2.columnValueList
                        if (childValues != null) {
                            for (secondValue in childValues) {
                                if (value2.fieldID.isNullOrEmpty()) {
                                    continue
                                }
                                if (secondValue.fieldID == value2.fieldID) {
                                    addDuplicate(value2, secondValue, duplicates)
                                }
                            }
                        }
                        continue
                    }
                    // Entries with a null or empty field id never form a group.
                    if (value1.fieldID.isNullOrEmpty()) continue
                    if (value2.fieldID.isNullOrEmpty()) continue
                    if (value1 == value2) continue
                    if (value1.fieldID == value2.fieldID) {
                        // The arguments are passed as (value2, value1), so the group key is
                        // value1's field id.
                        addDuplicate(value2, value1, duplicates)
                    }
                }
            }
        }
    }

    /**
     * Groups value1 and value2 under value2's field id, and does nothing when that id is null.
     */
    private fun addDuplicate(
        value1: ColumnValue, value2: ColumnValue,
        duplicates: HashMap<String, MutableList<ColumnValue>>
    ) {
        val key = value2.fieldID
        if (key == null) return
        var isContains = false
        // Scans the keys for an equal one instead of doing a direct lookup. When one is found,
        // each argument is added only if no equal entry is already in the list.
        for (tKey in duplicates.keys) {
            if (tKey == key) {
                isContains = true
                val tValue = duplicates[tKey]
                if (tValue != null) {
                    var contain = false
                    var tcontain = false
                    for (t in tValue) {
                        if (t == value1) {
                            contain = true
                        }
                        if (t == value2) {
                            tcontain = true
                        }
                    }
                    if (!contain) tValue.add(value1)
                    if (!tcontain) tValue.add(value2)
                }
            }
        }
        // A new key stores only value2. For two plain siblings A and B, the visit from A stores
        // [A], and the mirrored visit from B then adds B, giving [A, B].
        if (!isContains) {
            val valueList: MutableList<ColumnValue> = ArrayList()
            valueList.add(value2)
            duplicates[key] = valueList
        }
    }

}
