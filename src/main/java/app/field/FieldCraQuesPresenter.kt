/*
 * Handles callbacks from the question form's widgets: photo pickers, tables, scan and drop-down
 * text views. Each handler stores the widget it came from in the data manager and then opens the
 * matching screen or dialog, so a later result can reach that widget. Photo actions are refused
 * with a toast while questionMode.editStatus is 3. onTableDataChanged merges values typed into
 * table columns into the option lists of fieldList. onTableResult parses the row sent back by the
 * table screen and hands it to the stored table view, so onTableClick must have run before it.
 */
package app.field

import android.app.Activity
import android.content.Intent
import app.common.AppLog
import app.common.NetworkUtils
import app.common.PhotoPickHelper
import app.common.ToastUtils
import app.common2.InputTableRow
import app.common2.SelectOption
import app.common2.UploadImage
import app.common2.ViewColumn
import app.config.BaseFragmentPresenter
import app.config.JsonHelper
import app.ocr.TableNavigator
import app.photo.PhotoPicker
import app.visit.MedRecycleData.MedRecycleItem
import com.lordator.red.trail.ui.parse.activity.AutoTextActivity
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.lordator.red.trail.ui.parse.weight.ChDrownTextView
import com.lordator.red.trail.ui.parse.weight.ChScan
import com.lordator.red.trail.ui.parse.weight.ChTableView
import com.lordator.red.trail.ui.submit.fragment.FieldCraQuesFragment

class FieldCraQuesPresenter(baseFragment: FieldCraQuesFragment, baseDataManager: FieldCraQuesDataManager)
    : BaseFragmentPresenter<FieldCraQuesFragment, FieldCraQuesDataManager>(baseFragment, baseDataManager) {

    /**
     * Returns the first field whose fieldId exactly equals the given non-empty id. It returns null
     * when fieldList is null, when the id is null or empty, or when no field matches.
     */
    private fun findFieldById(fieldId: String?): MedRecycleItem? {
        dataManager.fieldList?.forEach { field ->
            if (!fieldId.isNullOrEmpty() && !field.fieldId.isNullOrEmpty() && fieldId == field.fieldId) {
                return field
            }
        }
        return null
    }

    /**
     * An empty or null value is never reported as present, even if an option also has an empty
     * value.
     */
    private fun containsSelectValue(selectValue: String?, selectData: List<SelectOption>): Boolean {
        for (option in selectData) {
            if (!selectValue.isNullOrEmpty() && !option.selectValue.isNullOrEmpty()
                && selectValue == option.selectValue
            ) {
                return true
            }
        }
        return false
    }

    private fun hasHashMark(inputValue: String?): Boolean {
        return !inputValue.isNullOrEmpty() && inputValue.contains("#")
    }

    // Keeps only the part before the first '#'
    private fun stripHashSuffix(inputValue: String?): String? {
        if (inputValue.isNullOrEmpty() || !inputValue.contains("#")) {
            return inputValue
        }
        // For example "A#b#c" becomes "A" and "#x" becomes "".
        val hashIndex = inputValue.indexOf("#")
        return inputValue.substring(0, hashIndex)
    }

    override fun onPreviewPhoto(
        chPhotoView: PhotoPicker,
        isShowMosaic: Boolean,
        position: Int,
        imageList: ArrayList<String>,
    ) {
        PhotoViewActivity.startFromFragment(fragment, position, imageList)
    }

    override fun onTableCellClick(
        chTableView: ChTableView,
        dataColumn: ViewColumn?,
        data: InputTableRow?,
        position: Int,
    ) {
        // Only columns that carry table data open the table screen. onTableClick runs first so
        // that onTableResult has a view to deliver the edited row to.
        if (dataColumn != null && !dataColumn.tableData.isNullOrEmpty()) {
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
                dataManager.fieldList,
                chTableView.getTableLists(),
                dataColumn,
                dataManager.ocrSupplier
            )
        }
    }

    override fun onTakePhoto(chPhotoView: PhotoPicker, isOcr: Boolean, viewColumn: ViewColumn?) {
        val questionMode = dataManager.questionMode
        // In this mode the photo dialog never opens and photoView keeps its previous widget.
        if (questionMode != null && questionMode.editStatus == 3) {
            ToastUtils.show("\u5f53\u524d\u9875\u9762\u4e0d\u53ef\u7f16\u8f91")
            return
        }
        dataManager.photoView = chPhotoView
        fragment.showPhotoDialog(isOcr)
    }

    override fun onScanClick(scanView: ChScan) {
        dataManager.scanView = scanView
        // The scan view is stored before the selector opens under request code 8233.
        PhotoPickHelper.openSelector(fragment, requestCode = 8233)
    }

    override fun onDrownTextClick(
        chDrownTextView: ChDrownTextView,
        drownList: List<String>,
        normalStr: String?,
        hintStr: String?,
    ) {
        dataManager.drownTextView = chDrownTextView
        AutoTextActivity.start(fragment, drownList, normalStr, hintStr)
    }

    /**
     * For each column, a non-empty value is added as an option of the matching field unless an
     * option already equals the value, with or without its '#' suffix. Example: "X#typed" adds
     * nothing if "X" or "X#typed" exists. Otherwise it adds selectValue "X#typed", with the suffix
     * kept, and isOther 1.
     */
    override fun onTableDataChanged(chTableView: ChTableView, data: InputTableRow?) {
        if (data == null || dataManager.fieldList.isNullOrEmpty()) {
            return
        }
        // A row without a field collection changes nothing, and a column whose fieldID matches no
        // field is skipped.
        val fieldColumns = data.fieldCollection ?: return
        for (column in fieldColumns) {
            val field = findFieldById(column.fieldID) ?: continue
            // A null option list is replaced by a new list, which is written back to the field
            // below, so the field's selectData is non-null after any matched column.
            val options = field.selectData as MutableList<SelectOption>? ?: ArrayList()
            val pureValue = stripHashSuffix(column.inputValue)
            // Both the stripped and the full value are checked. With options ["Y"], input "Y#z"
            // adds nothing, while input "W" adds an option with selectValue "W".
            if (!column.inputValue.isNullOrEmpty() && !containsSelectValue(pureValue, options) &&
                !containsSelectValue(column.inputValue, options)) {
                val selectOption = SelectOption()
                selectOption.selectValue = column.inputValue
                selectOption.selectData = column.inputKey
                // In that example "W" has no '#', so it gets isOther 0, and inputKey becomes the
                // option's selectData.
                selectOption.isOther = if (hasHashMark(column.inputValue)) 1 else 0
                options.add(selectOption)
            }
            field.selectData = options
        }
    }

    /**
     * Same edit guard as the three-argument overload, but the photo dialog always opens with OCR
     * off.
     */
    override fun onTakePhoto(chPhotoView: PhotoPicker) {
        val questionMode = dataManager.questionMode
        if (questionMode != null && questionMode.editStatus == 3) {
            ToastUtils.show("\u5f53\u524d\u9875\u9762\u4e0d\u53ef\u7f16\u8f91")
            return
        }
        dataManager.photoView = chPhotoView
        fragment.showPhotoDialog(false)
    }

    /**
     * Deletion uses the same edit guard, so nothing is removed while editStatus is 3.
     */
    override fun onDeletePhoto(chPhotoView: PhotoPicker, position: Int) {
        val questionMode = dataManager.questionMode
        if (questionMode != null && questionMode.editStatus == 3) {
            ToastUtils.show("\u5f53\u524d\u9875\u9762\u4e0d\u53ef\u7f16\u8f91")
            return
        }
        chPhotoView.deletePhoto(position)
    }

    override fun onUpdatePhoto(chPhotoView: PhotoPicker, updatePic: UploadImage) {
        // Without a connection the image is left as it was. Otherwise its status and progress are
        // reset to 0 before the fragment retries it.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show("\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5")
            return
        }
        dataManager.photoView = chPhotoView
        updatePic.status = 0
        updatePic.progress = 0
        fragment.updatePicture(updatePic)
    }

    override fun onTableClick(chTableView: ChTableView) {
        dataManager.tableView = chTableView
    }

    fun onTableResult(resultCode: Int, data: Intent?) {
        // The result is dropped if no table view was recorded, the screen was cancelled, or there
        // is no intent.
        if (dataManager.tableView == null || resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        val strToBean = data.getStringExtra("INTENT_TABLE")
        // The row arrives as JSON in the "INTENT_TABLE" extra. If it parses to null, it is logged
        // and then ignored.
        val inputTableRow = JsonHelper.instance.fromJson2(strToBean, InputTableRow::class.java)
        AppLog.logWithTag("tableResultTag", "strToBean:$inputTableRow")
        inputTableRow ?: return
        // A missing "request_position" extra arrives as -1 and is still passed to setResultData.
        val requestPosition = data.getIntExtra("request_position", -1)
        AppLog.logWithTag("tableResultTag", "requestPosition:$requestPosition")
        dataManager.tableView?.setResultData(inputTableRow, requestPosition)
    }
}
