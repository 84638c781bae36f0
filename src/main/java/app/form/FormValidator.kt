/*
 * Validates the field views of a form container and gathers their values, and also fills OCR and
 * other values into the same view tree. collectColumnValues walks the direct children, runs
 * checkView on each and builds a flattened value list. checkView applies required, format, range,
 * real-time, card, nested-option and photo checks in that fixed order, recursing through
 * checkCheckView and checkHierarchicalBox. Every failure goes to NullCheckListener.onNull with a
 * message and a numeric code; a true return aborts the whole check, while false lets it continue.
 * The fill helpers prefer a view whose ocrMapName is "result value", otherwise falling back to the
 * last child when it is a visible input of type 5, and the object holds no state.
 */
package app.form

import android.view.View
import android.view.ViewGroup
import app.common.AppLog
import app.common2.BasicColumnValue
import app.common2.ColumnValue
import app.forms.FormViewHelper
import app.listener.NullCheckListener
import app.photo.PhotoCallback
import app.report.ReportDataHelper
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseCheckView
import com.lordator.red.trail.ui.parse.base.BaseShowView
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.parse.weight.ChEditText
import com.lordator.red.trail.ui.parse.weight.ChHierarchicalCheckBox
import com.lordator.red.trail.ui.parse.weight.ChHierarchicalCheckBoxItem
import com.lordator.red.trail.ui.parse.weight.ChMeasure
import com.lordator.red.trail.ui.parse.weight.ChPhotoWidget
import com.lordator.red.trail.ui.parse.weight.ChVisitSelectView

object FormValidator {

    /**
     * 校验整个表单并采集字段值
     * @param viewGroup 表单容器
     * @param onNullListener 校验回调
     * @return 校验通过返回字段值列表，否则返回null
     */
    fun collectColumnValues(viewGroup: ViewGroup?, onNullListener: NullCheckListener): List<ColumnValue>? {
        // A null or childless container yields null, the same result as a failed check, so the
        // caller gets no value list in either case.
        if (viewGroup == null || viewGroup.childCount == 0) {
            return null
        }

        val columnValueList = mutableListOf<ColumnValue>()
        val childCount = viewGroup.childCount

        // Only direct children are collected; views nested inside check views or hierarchical
        // boxes are validated through checkView's recursion, but their values are not added by
        // this loop.
        for (i in 0 until childCount) {
            val childAt = viewGroup.getChildAt(i)
            // 排除 BaseShowView
            if (childAt is BaseView && childAt !is BaseShowView) {
                // A view not visible for value is neither validated nor collected, so a view
                // hidden this way never fails validation.
                if (!childAt.isVisibleForValue) {
                    continue
                }

                val columnValue = childAt.getValue()

                // 检查是否已存在相同ID的值，已选中的跳过，否则移除旧值
                val existingColumnValue = findColumnValueById(columnValueList, columnValue.fieldID)
                // Views sharing a fieldID keep one entry. An earlier entry flagged isSelected
                // wins, and this view is skipped without being checked; otherwise the earlier
                // entry is dropped and this view's value replaces it. Example: two views with
                // fieldID f1, the first unselected, leave only the second view's value. Values
                // with a null or empty fieldID never match, so all of them are kept.
                if (existingColumnValue != null) {
                    if (existingColumnValue.isSelected) {
                        continue
                    }
                    columnValueList.remove(existingColumnValue)
                }

                // The first failure the listener chooses to stop on discards everything gathered
                // so far and returns null.
                if (!checkView(childAt, columnValue, onNullListener)) {
                    return null
                }

                AppLog.logWithTag("audioVoiceValueTag", "value:$columnValue")
                // A BasicColumnValue is flattened into plain ColumnValue copies of the twelve
                // listed properties. Anything not listed, isSelected included, keeps the new
                // object's default, and that default is what the duplicate lookup above then
                // reads.
                if (columnValue is BasicColumnValue) {
                    val basicCv = columnValue
                    val cvValue = ColumnValue().apply {
                        currentUnit = basicCv.currentUnit
                        enName = basicCv.enName
                        fieldID = basicCv.fieldID
                        fieldName = basicCv.fieldName
                        fieldInputType = basicCv.fieldInputType
                        inputTableValue = basicCv.inputTableValue
                        inputKey = basicCv.inputKey
                        inputValue = basicCv.inputValue
                        inputImg = basicCv.inputImg
                        columnName = basicCv.columnName
                        isRequired = basicCv.isRequired
                        inputAudio = basicCv.inputAudio
                    }
                    columnValueList.add(cvValue)

                    //将其子字段值也添加
                    val scvList = basicCv.columnValueList
                    if (scvList != null) {
                        // Sub-values are appended right after their parent in list order, and they
                        // are not run through checkView or the duplicate lookup.
                        scvList.forEach { scv ->
                            val scVal = ColumnValue()
                            scVal.currentUnit = scv.currentUnit
                            scVal.enName = scv.enName
                            scVal.fieldID = scv.fieldID
                            scVal.fieldName = scv.fieldName
                            scVal.fieldInputType = scv.fieldInputType
                            scVal.inputTableValue = scv.inputTableValue
                            scVal.inputKey = scv.inputKey
                            scVal.inputValue = scv.inputValue
                            scVal.inputImg = scv.inputImg
                            scVal.columnName = scv.columnName
                            scVal.isRequired = scv.isRequired
                            scVal.inputAudio = scv.inputAudio

                            columnValueList.add(scVal)
                        }
                    }
                } else {
                    columnValueList.add(columnValue)
                }
            }
        }
        AppLog.logWithTag("audioVoiceValueTag", "columnValueList:$columnValueList")

        // This may be an empty list when every child was skipped, which differs from the null
        // returned on failure.
        return columnValueList
    }

    /**
     * 校验单个表单视图
     * @param baseView 表单视图
     * @param columnValue 字段值
     * @param onNullListener 校验回调
     * @return 校验通过返回true，否则false
     */
    private fun checkView(baseView: BaseView, columnValue: ColumnValue, onNullListener: NullCheckListener): Boolean {
        // 基础非空校验
        if (baseView.isNeedFul && baseView.visibility == View.VISIBLE
            && columnValue.fieldInputType != 11
            && columnValue.fieldInputType != 23) {

            // Presence and unit checks apply only to views that are required, VISIBLE and of an
            // input type other than 11 or 23. Each onNull call passes a code (0 empty, 2 unit, 1
            // format, 5 range, 6 real-time, 7 card, 3 and 4 other-option, 8 and 9 photo), and a
            // true return ends this check with false.
            val inputValue = columnValue.inputValue
            if (inputValue.isNullOrEmpty()) {
                // An empty type 35 value always fails. Other types still pass when inputTableValue
                // holds something, so those fields are judged by that value instead.
                if (columnValue.fieldInputType == 35) {
                    if (onNullListener.onNull(baseView.getTitle() + baseView.context.getString(R.string.can_not_null), 0)) {
                        return false
                    }
                } else {
                    if (columnValue.inputTableValue.isNullOrEmpty()) {
                        if (onNullListener.onNull(baseView.getTitle() + baseView.context.getString(R.string.can_not_null), 0)) {
                            return false
                        }
                    }
                }
            } else {
                // 类型35的值需为逗号分隔的两个非空值
                if (columnValue.fieldInputType == 35) {
                    // Type 35 must hold exactly two non-empty parts around one comma: "12,34"
                    // passes, while "12", "12," and "1,2,3" each fail with code 0.
                    val inputValueArr = if (inputValue.contains(",")) {
                        inputValue.split(",").toMutableList()
                    } else {
                        mutableListOf(inputValue)
                    }

                    if (inputValueArr.size != 2 || inputValueArr[0].isEmpty() || inputValueArr[1].isEmpty()) {
                        if (onNullListener.onNull(baseView.getTitle() + baseView.context.getString(R.string.can_not_null), 0)) {
                            return false
                        }
                    }
                }

                // 单位校验
                val unit = baseView.viewColumnData?.unitList
                // Units are required only when the column has a unit list or the view is a
                // ChMeasure, and placeholder answers such as NA or 无 are exempt. The message here
                // uses columnName rather than the title.
                if ((!unit.isNullOrEmpty() || baseView is ChMeasure) && !isBlankPlaceholder(inputValue)) {
                    val currentUnit = columnValue.currentUnit
                    if (currentUnit.isNullOrEmpty()) {
                        if (onNullListener.onNull(columnValue.columnName + ":" + baseView.context.getString(R.string.unit_empty), 2)) {
                            return false
                        }
                    }
                }
            }
        }

        // 格式校验
        if (!baseView.isValueEditable()) {
            // The checks from here on run on every view passed in, whether or not it is required
            // or visible.
            AppLog.logWithTag("bugTableTag", "childAt.getTypeName():${baseView.getTypeName()}")
            if (onNullListener.onNull(baseView.getTitle() + baseView.context.getString(R.string.fill_format_error) + baseView.getTypeName(), 1)) {
                return false
            }
        }

        // 合理范围校验
        val haveOrError = baseView.getBooleanMessages().keys.firstOrNull() ?: true

        // Only the first key of getBooleanMessages is consulted, in the map's iteration order. An
        // empty map counts as true, so the range check passes.
        if (!haveOrError) {
            if (onNullListener.onNull(baseView.getTitle() + baseView.context.getString(R.string.beyond_the_reasonable_value), 5)) {
                return false
            }
        }

        // 实时校验
        if (!baseView.realTimePass) {
            // realTimePass is read as the view left it; this method does not recompute it.
            if (onNullListener.onNull(baseView.getTitle() + baseView.context.getString(R.string.real_time_err), 6)) {
                return false
            }
        }

        // 特殊校验：卡号
        if (baseView is ChEditText) {
            // checkCardIsMore exists only on ChEditText, so other views skip this check.
            if (baseView.checkCardIsMore) {
                if (onNullListener.onNull(baseView.getTitle() + baseView.context.getString(R.string.card_more_err), 7)) {
                    return false
                }
            }
        }

        // 特殊校验：可选列表中的其它选项值
        if (baseView is BaseCheckView) {
            // Check views get their 'other' text and their nested child views validated, and a
            // nested failure stops this view too.
            if (!checkCheckView(baseView, onNullListener)) {
                return false
            }
        }

        // 特殊校验：分层多级多选中的其它选项值
        if (baseView is ChHierarchicalCheckBox) {
            if (!checkHierarchicalBox(baseView, onNullListener)) {
                return false
            }
        }

        // 特殊校验：照片上传状态
        if (baseView is ChPhotoWidget) {
            // computeImageStatus reduces the photo list to one number. A status of 2 reports
            // is_uploading_pic with code 8, -1 and 1 report a fixed upload-failed message with
            // code 9, and any other value passes.
            val checkPush = ReportDataHelper.computeImageStatus(baseView.getPhotoList())
            AppLog.logWithTag("patientTag", "checkPush:$checkPush")

            if (checkPush == 2) {
                if (onNullListener.onNull(baseView.getTitle() + baseView.context.getString(R.string.is_uploading_pic), 8)) {
                    return false
                }
            } else if (checkPush == -1 || checkPush == 1) {
                if (onNullListener.onNull(baseView.getTitle() + "图片上传失败,无法保存", 9)) {
                    return false
                }
            }
        }

        // Reached when nothing failed, or when the listener answered false to every failure it was
        // shown.
        return true
    }

    /**
     * 校验可选列表视图
     */
    private fun checkCheckView(baseCheckView: BaseCheckView, onNullListener: NullCheckListener): Boolean {
        // The 'other' text is checked only while its layout exists, is VISIBLE and isOtherStr is
        // set; empty text fails with code 3.
        val otherLayout = baseCheckView.getOtherLayout()
        if (otherLayout != null && otherLayout.visibility == View.VISIBLE) {
            if (baseCheckView.isOtherStr) {
                val otherContent = baseCheckView.getOther()

                if (otherContent.isNullOrEmpty()) {
                    if (onNullListener.onNull(baseCheckView.getTitle() + baseCheckView.context.getString(R.string.other_check_content), 3)) {
                        return false
                    }
                } else {
                    // Text equal to an existing option's selectData fails with code 4. Because
                    // forEach is inline, the return inside it leaves checkCheckView itself. If the
                    // listener returns false the loop keeps going, so each matching option is
                    // reported.
                    val optionList = baseCheckView.viewColumnData?.optionList
                    if (!optionList.isNullOrEmpty()) {
                        optionList.forEach { option ->
                            if (otherContent == option.selectData) {
                                val err = String.format(baseCheckView.context.getString(R.string.have_option_err), otherContent)
                                if (onNullListener.onNull(err, 4)) {
                                    return false
                                }
                            }
                        }
                    }
                }
            }
        }

        // Nested child views are validated like top-level ones, skipping BaseShowView and views
        // not visible for value; their values are not collected.
        val lay = baseCheckView.childLinearLayout
        if (lay != null) {
            for (j in 0 until lay.childCount) {
                val chlidAtc = lay.getChildAt(j)
                if (chlidAtc is BaseView && chlidAtc !is BaseShowView) {
                    if (chlidAtc.isVisibleForValue) {
                        val columnValue = chlidAtc.getValue()
                        if (!checkView(chlidAtc, columnValue, onNullListener)) {
                            return false
                        }
                    }
                }
            }
        }

        return true
    }

    /**
     * 校验分层多级多选视图
     */
    private fun checkHierarchicalBox(chHierarchicalCheckBox: ChHierarchicalCheckBox, onNullListener: NullCheckListener): Boolean {
        // Only checked items matter. An 'other' item needs non-empty other text (code 3), and any
        // other item has the BaseView children of its childLayout validated.
        val linearLayout = chHierarchicalCheckBox.getChildLayout()
        if (linearLayout != null) {
            for (i in 0 until linearLayout.childCount) {
                val child = linearLayout.getChildAt(i)
                AppLog.logWithTag("HierarchicalTag", "i:$i")

                if (child is ChHierarchicalCheckBoxItem) {
                    if (child.mCheckCheck) {
                        if (child.getIsNullOtherType()) {
                            val other = child.getIsNullValue()
                            if (other.isNullOrEmpty()) {
                                if (onNullListener.onNull(chHierarchicalCheckBox.getTitle() + chHierarchicalCheckBox.context.getString(R.string.other_check_content), 3)) {
                                    return false
                                }
                            }
                        } else {
                            // A checked item with no child layout is skipped, and the scan goes on
                            // with the next item.
                            val sonLinearLayout = child.childLayout ?: continue

                            AppLog.logWithTag("HierarchicalTag", "childLayout1:${sonLinearLayout.childCount}")

                            for (j in 0 until sonLinearLayout.childCount) {
                                val childAt = sonLinearLayout.getChildAt(j)
                                // Unlike checkCheckView, this loop does not skip BaseShowView or
                                // views that are not visible for value.
                                if (childAt is BaseView) {
                                    if (!checkView(childAt, childAt.getValue(), onNullListener)) {
                                        return false
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    //region OCR相关方法
    /**
     * 填充OCR识别的文本
     */
    fun fillOcrText(viewGroup: ViewGroup?) {
        AppLog.logWithTag("ocrTag", "viewGroup:$viewGroup")
        if (viewGroup == null) return

        // A 'result value' field takes priority. Only when it yields nothing does the last
        // editable child's value go to the OCR text view.
        val viewMapName = getResultValue(viewGroup)
        if (!viewMapName.isNullOrEmpty()) {
            val ocrView = FormViewHelper.findOcrTextView(viewGroup)
            AppLog.logWithTag("ocrTag", "findByOcrMapName:$ocrView")
            // If no OCR text view is found, the value is dropped without notice.
            ocrView?.setContent(viewMapName)
            return
        }

        val editValue = getLastEditValue(viewGroup)
        if (!editValue.isNullOrEmpty()) {
            val ocrView = FormViewHelper.findOcrTextView(viewGroup)
            AppLog.logWithTag("ocrTag", "findByOcrMapName:$ocrView")
            ocrView?.setContent(editValue)
        }
    }

    /**
     * 获取结果值
     */
    private fun getResultValue(viewGroup: ViewGroup?): String? {
        if (viewGroup == null) return null

        // The search is depth-first in child order and descends only into BaseCheckView child
        // layouts. A direct match returns its inputValue even if that is null or empty, which ends
        // the search and lets fillOcrText fall back. A nested match must be non-empty to be
        // returned.
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is BaseView) {
                val columnData = child.viewColumnData
                if (columnData != null) {
                    val ocrMapName = columnData.ocrMapName
                    if (!ocrMapName.isNullOrEmpty() && ocrMapName == "result value") {
                        val value = child.getValue()
                        return value.inputValue
                    }
                }

                if (child is BaseCheckView) {
                    val result = getResultValue(child.childLinearLayout)
                    if (!result.isNullOrEmpty()) {
                        return result
                    }
                }
            }
        }
        return null
    }

    /**
     * 获取最后一个可编辑的值
     */
    private fun getLastEditValue(viewGroup: ViewGroup): String? {
        // Only the last child is examined. A check view passes the question to the last view in
        // its child layout, and a plain view returns its inputValue only when isOcrEditable holds.
        // Example: a form ending in a visible type 5 input holding "42" yields "42", while one
        // ending in a hidden input yields null.
        if (viewGroup.childCount > 0) {
            val childAt = viewGroup.getChildAt(viewGroup.childCount - 1)
            if (childAt is BaseView) {
                if (childAt is BaseCheckView) {
                    val childLayout = childAt.childLinearLayout ?: return null
                    val lastEditValue = getLastEditValue(childLayout)
                    if (!lastEditValue.isNullOrEmpty()) {
                        return lastEditValue
                    }
                } else {
                    val isEditable = isOcrEditable(childAt)
                    AppLog.logWithTag("ocrTag", "lastEdit:$isEditable")
                    if (isEditable) {
                        val value = childAt.getValue()
                        return value.inputValue
                    }
                }
            }
        }
        return null
    }

    /**
     * 判断视图是否为OCR可编辑状态
     */
    private fun isOcrEditable(childAt: BaseView): Boolean {
        AppLog.logWithTag("ocrTag", "ViewColumnData:${childAt.viewColumnData}")

        // 输入类型为5且可见时才可填写
        val viewColumnData = childAt.viewColumnData
        // Missing column data counts as not editable.
        if (viewColumnData != null) {
            val columnInputType = viewColumnData.columnInputType
            AppLog.logWithTag("ocrTag", "ColumnInputType:$columnInputType,visibility:${childAt.visibility}")
            val visibility = columnInputType == 5 && childAt.visibility == View.VISIBLE
            return visibility
        }
        return false
    }
    //endregion

    //region 公共工具方法
    /**
     * 根据字段ID查找ColumnValue
     */
    private fun findColumnValueById(columnValueList: List<ColumnValue>, id: String?): ColumnValue? {
        // A null or empty id matches nothing; otherwise the first entry with an equal fieldID is
        // returned, in list order.
        if (id.isNullOrEmpty()) return null

        for (columnValue in columnValueList) {
            if (!columnValue.fieldID.isNullOrEmpty()) {
                if (columnValue.fieldID == id) {
                    return columnValue
                }
            }
        }
        return null
    }

    /**
     * 填充字段内容
     */
    fun fillValue(viewGroup: ViewGroup?, findMapName: String?) {
        // Writes findMapName into the form by the same rule fillOcrText reads: the first 'result
        // value' field, or else the last editable child. A null container or empty text does
        // nothing.
        if (viewGroup == null) return
        if (findMapName.isNullOrEmpty()) return

        val succResult = setResultContent(viewGroup, findMapName)
        if (succResult) return

        setLastEditContent(viewGroup, findMapName)
    }

    /**
     * 设置结果内容
     */
    private fun setResultContent(viewGroup: ViewGroup?, findMapName: String?): Boolean {
        if (viewGroup == null) return false
        if (findMapName.isNullOrEmpty()) return false

        // Returns true as soon as setContent is called on the first match, searching depth-first
        // through BaseCheckView child layouts. It does not check what setContent did with the
        // text.
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is BaseView) {
                val columnData = child.viewColumnData
                if (columnData != null) {
                    val ocrMapName = columnData.ocrMapName
                    if (!ocrMapName.isNullOrEmpty() && ocrMapName == "result value") {
                        child.setContent(findMapName)
                        return true
                    }
                }

                if (child is BaseCheckView) {
                    val result = setResultContent(child.childLinearLayout, findMapName)
                    if (result) return true
                }
            }
        }
        return false
    }

    /**
     * 设置最后一个可编辑的内容
     */
    private fun setLastEditContent(viewGroup: ViewGroup, findMapName: String) {
        // Nothing is written if the last child is not a BaseView, is a check view without a child
        // layout, or is not editable.
        if (viewGroup.childCount > 0) {
            val childAt = viewGroup.getChildAt(viewGroup.childCount - 1)
            if (childAt is BaseView) {
                if (childAt is BaseCheckView) {
                    val childLayout = childAt.childLinearLayout ?: return
                    setLastEditContent(childLayout, findMapName)
                } else if (isOcrEditable(childAt)) {
                    childAt.setContent(findMapName)
                }
            }
        }
    }

    /**
     * 查找准备就绪的Photo控件
     */
    fun findReadyView(viewGroup: ViewGroup?): PhotoCallback? {
        if (viewGroup == null) return null

        val childCount = viewGroup.childCount
        if (childCount == 0) return null

        // Returns the first direct child that implements PhotoCallback and reports isMultiSelect;
        // nested widgets are not searched.
        for (i in 0 until childCount) {
            val childAt = viewGroup.getChildAt(i)
            if (childAt is PhotoCallback) {
                if (childAt.isMultiSelect()) {
                    return childAt
                }
            }
        }
        return null
    }

    /**
     * 解码换行符
     */
    fun decodeLineBreaks(str: String?): String? {
        AppLog.logWithTag("filterNTag", "str:$str")
        if (str.isNullOrEmpty()) return str

        var result: String = str
        if (str.contains("\\u0026br\\u0026")) {
            result = str.replace("\\u0026br\\u0026", "\\n")
        }
        if (str.contains("&br&")) {
            result = result.replace("&br&", "\\n")
        }
        return result
    }

    /**
     * 编码换行符
     */
    fun encodeLineBreaks(str: String?): String? {
        if (str.isNullOrEmpty()) return str
        return if (str.contains("\\n")) {
            str.replace("\\n", "\\u0026br\\u0026")
        } else {
            str
        }
    }

    /**
     * 检查是否为占位符值
     */
    fun isPlaceholderValue(content: String): Boolean {
        // Matches are exact and case-sensitive, so "na" or " NA" is not a placeholder. checkView
        // uses isBlankPlaceholder instead, which also accepts 无.
        return content == "NA" || content == "ND" || content == "UK" || content == "UC"
    }

    /**
     * 检查是否为需要跳过单位校验的占位符
     * 注意：NA/ND/UK/UC/无 不需要单位校验
     */
    fun isBlankPlaceholder(content: String): Boolean {
        // checkView uses this to exempt these answers from the unit requirement.
        return content.let {
            it == "NA" || it == "ND" || it == "UK" || it == "UC" || it == "无"
        }
    }

    /**
     * 设置访问选择值
     */
    fun setVisitSelect(columnDataId: String?, columnModuleId: String?, viewGroup: ViewGroup?) {
        AppLog.logWithTag("visitSelectTag", "columnDataId:$columnDataId")
        if (viewGroup == null) return

        // Only the first ChVisitSelectView among the direct children is loaded; a null or empty id
        // leaves the form untouched.
        if (!columnDataId.isNullOrEmpty() && viewGroup.childCount > 0) {
            for (i in 0 until viewGroup.childCount) {
                val childAt = viewGroup.getChildAt(i)
                if (childAt is ChVisitSelectView) {
                    childAt.loadSelectedItems(columnDataId, columnModuleId)
                    break
                }
            }
        }
    }

    /**
     * Returns the value of the first ChVisitSelectView among the direct children, or null when
     * there is none or the container is null.
     */
    fun getVisitSelectValue(viewGroup: ViewGroup?): String? {
        if (viewGroup == null) return null

        if (viewGroup.childCount > 0) {
            for (i in 0 until viewGroup.childCount) {
                val childAt = viewGroup.getChildAt(i)
                if (childAt is ChVisitSelectView) {
                    return childAt.getValue()
                }
            }
        }
        return null
    }

    /**
     * 初始校验：表单回显后，对直接子项中的输入框按当前内容做一次预警值判断（只显示提示，不改值）
     */
    fun initCheck(viewGroup: ViewGroup?) {
        if (viewGroup == null) return
        for (i in 0 until viewGroup.childCount) {
            val childAt = viewGroup.getChildAt(i)
            if (childAt is ChEditText) {
                childAt.checkWarnValue(childAt.getText())
            }
        }
    }
    //endregion
}
