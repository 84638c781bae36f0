/*
 * Holds the mutable state of the field-handling page, built from the same Bundle as
 * QuestionArguments. The presenter stores the widget that started a picker or screen here, so the
 * result can be routed back to it. Field binding fills selectedIds and dataItems.
 */
package app.field

import android.os.Bundle
import app.common2.CellData
import app.common2.ViewColumn
import app.config.QuestionArguments
import app.photo.PhotoPicker
import app.visit.MedRecycleData.MedRecycleItem
import com.lordator.red.trail.ui.parse.weight.ChDrownTextView
import com.lordator.red.trail.ui.parse.weight.ChScan
import com.lordator.red.trail.ui.parse.weight.ChTableView

/**
 * 字段处理页面数据
 */
class FieldDataManager(arguments:Bundle?): QuestionArguments(arguments) {

    var isInitialized = false
    var isEditable = false
    var isLocked = false
    var isHasChanges = false
    var currentPhotoView: PhotoPicker? = null //当前操作的图片选择器实例
    var tableView: ChTableView? = null //当前操作的表格视图实例（用于数据回填）
    var viewColumns: List<ViewColumn>? = null //视图列配置列表
    var fieldList: List<MedRecycleItem>? = null //字段选项数据列表
    var isValidated = false
    var isNeedsSave = false
    var scanView: ChScan? = null //扫描控件实例
    var drownTextView: ChDrownTextView? = null
    var questionModeType: Int = 1 //问题模式类型
    var currentTag: String = ""
    val selectedIds: MutableList<String> = mutableListOf() //已绑定字段ID集合
    var dataItems : MutableList<CellData> = mutableListOf()
    var dataJsonType : String? = null
    init {
        arguments?.let {
            // Bundle.getInt returns 0 for a missing key, so a non-null Bundle without this key
            // replaces the default 1 with 0.
            questionModeType = it.getInt("question_mode_type")
            dataJsonType = it.getString("data_json_type")
        }
    }



}
