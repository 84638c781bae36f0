/*
 * Holds the mutable screen state that FieldCraQuesPresenter and FieldCraQuesSubmitter share, built
 * on the fragment's argument Bundle: the widgets whose results are pending, the loaded field list,
 * and the flags and choices read when the answer is submitted.
 */
package app.field

import android.os.Bundle
import app.common2.SelectOption
import app.config.QuestionArguments
import app.photo.PhotoPicker
import app.visit.MedRecycleData.MedRecycleItem
import com.lordator.red.trail.ui.parse.weight.ChDrownTextView
import com.lordator.red.trail.ui.parse.weight.ChScan
import com.lordator.red.trail.ui.parse.weight.ChTableView

class FieldCraQuesDataManager(arguments: Bundle?) : QuestionArguments(arguments) {
    var photoView: PhotoPicker? = null
    var tableView: ChTableView? = null
    var questionType = 0
    var isOperateTypeSelected = false
    var selectedOption: SelectOption? = null
    var selectedValueOption: SelectOption? = null
    /**
     * Stays null until the medicine-recycle request in FieldCraQuesSubmitter succeeds, and the
     * presenter only searches it for matching fields.
     */
    var fieldList: List<MedRecycleItem>? = null
    var isDataLoaded = false
    var isHasChanged = false
    var scanView: ChScan? = null
    var drownTextView: ChDrownTextView? = null
    var selectedItems: MutableList<SelectOption> = ArrayList()
    var otherItems: MutableList<SelectOption> = ArrayList()
}
