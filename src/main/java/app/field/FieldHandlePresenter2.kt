/*
 * Handles callbacks from the form widgets of FieldHandleFragment, using FieldDataManager as shared
 * state. Most editing actions are refused with a toast when the question mode's editStatus is 3.
 * Preview, onDrownTextClick, table data changes and photo re-upload do not make that check. Before
 * a picker or another screen is opened, the originating widget is stored in the data manager so
 * the later result can be applied to it, as handleTableResult does for tables. Table results also
 * add new select options to fieldList, and bindFieldIds keeps dataItems in step with edited views.
 */
package app.field

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import app.common.AppLog
import app.common.DensityUtils
import app.common.PhotoPickHelper
import app.common.ToastUtils
import app.common2.InputTableRow
import app.common2.SelectOption
import app.common2.UploadImage
import app.common2.ViewColumn
import app.config.BaseFragmentPresenter
import app.config.JsonHelper
import app.forms.ViewVisibilityManager
import app.ocr.TableNavigator
import app.photo.PhotoPicker
import app.report.ReportDataHelper
import app.visit.MedRecycleData.MedRecycleItem
import com.lordator.red.trail.ui.parse.activity.AutoTextActivity
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.lordator.red.trail.ui.parse.weight.ChDrownTextView
import com.lordator.red.trail.ui.parse.weight.ChScan
import com.lordator.red.trail.ui.parse.weight.ChTableView
import com.lordator.red.trail.ui.submit.fragment.FieldHandleFragment

class FieldHandlePresenter2(fragment: FieldHandleFragment,dataManager: FieldDataManager) : BaseFragmentPresenter<FieldHandleFragment,FieldDataManager>(fragment, dataManager) {

    override fun onPreviewPhoto(
        chPhotoView: PhotoPicker,
        isShowMosaic: Boolean,
        position: Int,
        imageList: ArrayList<String>
    ) {
        // edit_status 3 marks a read-only form; previewing changes nothing, so it stays allowed
        // here.
        PhotoViewActivity.startFromFragment(fragment, position, imageList)
    }

    override fun onTableCellClick(
        chTableView: ChTableView,
        dataColumn: ViewColumn?,
        data: InputTableRow?,
        position: Int
    ) {
        if (dataManager.questionMode?.editStatus == 3) {
            ToastUtils.show("当前页面不可编辑")
            return
        }
        // A column with no tableDataList has nothing to open, so the click is ignored without a
        // message.
        if (dataColumn == null || dataColumn.tableDataList.isNullOrEmpty()) {
            return
        }
        // The fragment's table is reset before this table is recorded as the target for the coming
        // result.
        fragment.resetTable()
        // Records the result target; handleTableResult does nothing while tableView is null.
        onTableClick(chTableView)
        TableNavigator.startTableActivityForFragment(
            fragment,
            dataColumn.tableKey,
            data,
            dataColumn.tableId,
            dataManager.answer,
            dataManager.title,
            dataManager.unit,
            dataManager.remark,
            position,
            null,
            null,
            dataColumn,
            dataManager.ocrSupplier
        )
    }

    override fun onTakePhoto(
        chPhotoView: PhotoPicker,
        isOcr: Boolean,
        viewColumn: ViewColumn?
    ) {
        if (dataManager.questionMode?.editStatus == 3) {
            ToastUtils.show("当前页面不可编辑")
            return
        }
        // Stored before the dialog opens so the chosen photo can be attached to this picker;
        // viewColumn is not used here.
        dataManager.currentPhotoView = chPhotoView
        fragment.showPhotoDialog(isOcr)
    }

    override fun onScanClick(scanView: ChScan) {
        if (dataManager.questionMode?.editStatus == 3) {
            ToastUtils.show("当前页面不可编辑")
            return
        }
        dataManager.scanView = scanView
        // The scan widget is stored first so the picked image can be routed back to it; 8233 is
        // the request code given to the photo picker.
        PhotoPickHelper.pickPhoto(fragment, requestCode = 8233)
    }

    override fun onDrownTextClick(
        chDrownTextView: ChDrownTextView,
        drownList: List<String>,
        normalStr: String?,
        hintStr: String?
    ) {
        // Unlike the photo and table handlers, this opens without checking editStatus.
        dataManager.drownTextView = chDrownTextView
        AutoTextActivity.start(fragment, drownList, normalStr, hintStr)
    }

    override fun onTableDataChanged(chTableView: ChTableView, data: InputTableRow?) {
        // Nothing to merge without returned data or a field list to match against.
        if (data == null || dataManager.fieldList.isNullOrEmpty()) {
            return
        }
        // For each returned cell, its value is added as an option of the matching field if
        // missing and not empty. "A#x" counts as existing when "A" or "A#x" is present.
        val fieldCollection = data.fieldCollection ?: return
        for (f in fieldCollection) {
            // Cells whose fieldID matches no item in fieldList are skipped.
            val needUpdateInfo = findField(f.fieldID) ?: continue
            // A field with null selectData gets a fresh list, which is assigned back to the field
            // after the check even if nothing was added.
            val list = needUpdateInfo.selectData ?: mutableListOf()
            // Example: the input "Other#note" is not added when "Other" or "Other#note" already
            // exists. Otherwise a new option is added with selectData set to inputKey and isOther
            // 1, because the value contains '#'. A plain "Yes" gets isOther 0.
            if (!f.inputValue.isNullOrEmpty() && !containsSelectOption(stripHashSuffix(f.inputValue), list) &&
                !containsSelectOption(f.inputValue, list)) {
                val option = SelectOption()
                option.selectValue = f.inputValue
                option.selectData = f.inputKey
                option.isOther =
                    if (hasHashSuffix(f.inputValue)) 1 else 0
                list.add(option)
            }
            needUpdateInfo.selectData = list
        }
    }

    override fun onTakePhoto(chPhotoView: PhotoPicker) {
        if (dataManager.questionMode?.editStatus == 3) {
            ToastUtils.show("当前页面不可编辑")
            return
        }
        dataManager.currentPhotoView = chPhotoView
        // Same as the OCR overload, except the dialog always opens with OCR off.
        fragment.showPhotoDialog(false)
    }

    override fun onDeletePhoto(chPhotoView: PhotoPicker, position: Int) {
        if (dataManager.questionMode?.editStatus == 3) {
            ToastUtils.show("当前页面不可编辑")
            return
        }
        chPhotoView.deletePhoto(position)
    }

    override fun onUpdatePhoto(chPhotoView: PhotoPicker, updatePic: UploadImage) {
        // Only connectivity is checked here, not editStatus.
        if (!DensityUtils.isNetworkConnected) {
            ToastUtils.show("请检查网络连接")
            return
        }
        dataManager.currentPhotoView = chPhotoView
        // Progress and status are reset to 0 so the fragment treats the upload as starting over;
        // the picker is stored so the upload result goes to it.
        updatePic.progress = 0
        updatePic.status = 0
        fragment.updatePicture(updatePic)
    }

    override fun onTableClick(chTableView: ChTableView) {
        // Only records the target table; onTableCellClick also calls this before opening the table
        // screen.
        dataManager.tableView = chTableView
    }

    /**
     * 查找字段id信息
     */
    private fun findField(fieldId: String?): MedRecycleItem? {
        // Linear scan that returns the first item whose fieldId equals the given id; a null or
        // empty id on either side never matches.
        val enableList = dataManager.fieldList ?: return null
        for (item in enableList) {
            if (!fieldId.isNullOrEmpty() && !item.fieldId.isNullOrEmpty() && fieldId == item.fieldId) {
                return item
            }
        }
        return null
    }

    /**
     * 判断选项列表中是否包含目标选项值
     */
    private fun containsSelectOption(
        selectValue: String?,
        selectData: List<SelectOption?>
    ): Boolean {
        for (item in selectData) {
            // Null or empty values never count as a match, so an empty selectValue always gives
            // false.
            if (!selectValue.isNullOrEmpty() && !item?.selectValue.isNullOrEmpty() && selectValue == item?.selectValue) {
                return true
            }
        }
        return false
    }

    /**
     * 检测字符串是否包含井号标记
     */
    private fun hasHashSuffix(inputValue: String?): Boolean {
        // True only for a non-empty value containing '#': "a#b" gives true, while "ab" and null
        // give false.
        return !(inputValue.isNullOrEmpty() || !inputValue.contains("#"))
    }

    /**
     * 去除井号后的后缀内容
     */
    private fun stripHashSuffix(inputValue: String?): String? {
        if (inputValue.isNullOrEmpty() || !inputValue.contains("#")) {
            // Values without '#', including null and empty ones, are returned unchanged.
            return inputValue
        }
        // Only the first '#' counts: "a#b#c" becomes "a".
        val markerIndex = inputValue.indexOf("#")
        return inputValue.substring(0, markerIndex)
    }

    fun bindFieldIds(
        idLists: List<String>?,
        viewGroup : ViewGroup,
        parseDataManager: FieldHandlePresenter?
    ){
        // A null or empty list leaves selectedIds untouched.
        if (idLists.isNullOrEmpty()) return
        for (key in idLists) {
            // 将ID添加到已绑定列表
            dataManager.selectedIds.add(key)

            // 根据ID定位视图
            val views = ViewVisibilityManager.collectViewsByFieldId(key, viewGroup)
            // A null result from collectViewsByFieldId still leaves the id in selectedIds; that id
            // just gets no listener. Ids are added without a duplicate check.
            views?.forEach { view ->
                // 设置值变更监听器
                view?.setAfterContentChangedListener { baseView, content, unit ->
                    //如果dataItems为空则走一次初始化逻辑
                    if (dataManager.dataItems.size == 0){
                        dataManager.selectedIds.forEach { id ->
                            //生成列
                            val collection = ReportDataHelper.buildColumnList(id, dataManager.questionMode?.mongoId, dataManager.unit,dataManager.viewColumns)
                            if (!collection.isNullOrEmpty()) {
                                dataManager.dataItems.addAll(collection)
                            }
                        }
                    }
                    dataManager.dataItems.forEach {
                        // Matches against the key captured for this listener, by fieldId or
                        // tableId, so a table id updates every item belonging to that table.
                        if (it.fieldId == key || it.tableId == key) {
                            it.value = content
                            it.unit = unit
                        }
                    }
                    // Skipped when no FieldHandlePresenter was passed in.
                    parseDataManager?.loadFieldOptions(baseView)
                }
            }
        }
    }

    fun handleTableResult(resultCode: Int, data: Intent?) {
        // The result is applied only on RESULT_OK with non-null data and a recorded table. The row
        // arrives as JSON under INTENT_TABLE.
        if (dataManager.tableView != null && resultCode == Activity.RESULT_OK && data != null) {
            val strToBean = data.getStringExtra("INTENT_TABLE")
            val tableData = JsonHelper.getInstance().fromJson2<InputTableRow>(strToBean, InputTableRow::class.java)
            AppLog.logWithTag("tableResultTag", "strToBean:$tableData")
            // A null parse result leaves the table unchanged.
            if (tableData == null) {
                return
            }
            // Defaults to -1 when the extra is absent, and that value is passed on to
            // setResultData as is.
            val requestPosition = data.getIntExtra("request_position", -1)
            AppLog.logWithTag("tableResultTag", "requestPosition:$requestPosition")
            dataManager.tableView?.setResultData(tableData, requestPosition)
        }
    }
}
