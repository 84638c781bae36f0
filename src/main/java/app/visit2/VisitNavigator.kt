/*
 * Starts the visit screens by building explicit Intents whose extras VisitData and VisitJumpData
 * read back under the same keys. Every entry point targets VisitActivity except startVisitJump,
 * which targets VisitJumpActivity. Three of them (startVisitWithType, startVisitWithMenu and
 * startColumnVisit) go through launchVisit, which always writes all fifteen extras and fills
 * unused ones with null or 0. The others build their own Intents with smaller sets, so a receiver
 * finds some keys absent rather than null. Several keys are string literals rather than constants,
 * and the receiver must match them exactly.
 */
package app.visit2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.common.AppLog
import app.common.ToastUtils
import app.common2.VisitRecord
import app.config.AppPreferences
import app.config.JsonHelper
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.visit.activity.VisitActivity
import com.lordator.red.trail.ui.visit.activity.VisitJumpActivity
import medical.visit.model.AppConfig

/**
 * 访视页面导航器
 * 统一管理访视页面的启动逻辑
 */
object VisitNavigator {

    /** 请求码：访视页面 */
    const val REQUEST_CODE_VISIT = 200

    // Intent参数键
    const val EXTRA_HOST_ID = "host_id"
    const val EXTRA_VISIT_NAME = "visit_name"
    const val EXTRA_MANGO_ID = "mango_id"
    /**
     * Edit status is written as an Int, and the readers use getIntExtra with a default of 0.
     */
    const val EXTRA_EDIT_STATUS = "edit_status"

    /**
     * Because this is private, only this object writes the visit type under this key; code outside
     * must use the same literal to read it.
     */
    private const val EXTRA_VISIT_TYPE = "visit_type"
    const val EXTRA_VISIT_DATE_RANGE = "visit_date_range"
    const val EXTRA_CHILD_MENU_LIST = "child_menu_list"
    /**
     * column_id and module_id have no constants here; only the column data ID does.
     */
    const val EXTRA_COLUMN_DATA_ID = "column_data_id"

    /**
     * startVisitJump stores moduleId under this key, and VisitJumpData reads it back into
     * emptyExtra.
     */
    const val EXTRA_NONE = ""  // 空字段
    const val EXTRA_PATIENT_NAME = "patient_name"
    const val EXTRA_PATIENT_NUMBER = "patient_number"

// region ========== 核心启动方法（公共逻辑）==========

    /**
     * 核心Intent构建方法（供其他方法调用）
     */
    private fun launchVisit(
        context: Context?,
        patientId: String?,
        hostId: String?,
        dataId: String?,
        visitName: String?,
        mangoId: String?,
        visitId: String?,
        editStatus: Int,
        visitType: Int,
        visitDateRange: String?,
        childMenuList: String?,
        columnId: String?,
        moduleId: String?,
        columnDataId: String?,
        patientName: String?,
        patientNumber: String?
    ) {
        // Writes every extra even when its value is null, so editStatus and visitType are always
        // present as Ints, and unused slots arrive as null or 0.
        val intent = Intent(context, VisitActivity::class.java).apply {
            putExtra("patient_id", patientId)
            putExtra("data_id", dataId)
            putExtra(EXTRA_MANGO_ID, mangoId)
            putExtra(EXTRA_HOST_ID, hostId)
            putExtra(EXTRA_PATIENT_NAME, patientName)
            putExtra(EXTRA_PATIENT_NUMBER, patientNumber)
            putExtra("visit_id", visitId)
            putExtra(EXTRA_VISIT_NAME, visitName)
            putExtra(EXTRA_EDIT_STATUS, editStatus)
            putExtra(EXTRA_VISIT_TYPE, visitType)
            putExtra(EXTRA_VISIT_DATE_RANGE, visitDateRange)
            putExtra(EXTRA_CHILD_MENU_LIST, childMenuList)
            putExtra("column_id", columnId)
            putExtra("module_id", moduleId)
            putExtra(EXTRA_COLUMN_DATA_ID, columnDataId)
        }
        context?.startActivity(intent)
    }

// endregion

// region ========== 保存的随访记录相关 ==========

    /**
     * 启动保存的随访记录
     */
    fun startVisitFromSaved(
        context: Context,
        saveVisit: VisitRecord,
        hostIdStr: String?,
        patientName: String?,
        patientNumber: String?
    ) {
        // The patient, data and mongo IDs come from the saved record, while the host and patient
        // details come from the parameters. No edit status or visit type is written, so VisitData
        // sees 0 for edit status.
        val intent = Intent(context, VisitActivity::class.java).apply {
            putExtra("patient_id", saveVisit.patientId)
            putExtra("data_id", saveVisit.dataId)
            putExtra(EXTRA_MANGO_ID, saveVisit.mongoId)
            putExtra(EXTRA_HOST_ID, hostIdStr)
            putExtra(EXTRA_PATIENT_NAME, patientName)
            putExtra(EXTRA_PATIENT_NUMBER, patientNumber)

            // 从本地配置解析
            val configJson = AppPreferences.menuConfig
            // TextUtils.isEmpty also covers null, which makes the !! below hold. Only the first
            // menu group supplies visit_id and the visit name; a null parse result or an empty
            // list leaves both out.
            if (!TextUtils.isEmpty(configJson)) {
                AppConfig::class.java.let { clazz ->
                    val config = JsonHelper.getInstance().fromJson2(configJson!!, clazz)
                    config?.menuGroups?.let { menus ->
                        if (menus.isNotEmpty()) {
                            putExtra("visit_id", menus[0].visitId)
                            putExtra(EXTRA_VISIT_NAME, menus[0].visitName)
                        }
                    }
                }
            } else {
                ToastUtils.show(context.getString(R.string.no_config_id))
            }
        }
        // Runs whether or not a config was found. With no config, the screen opens after the toast
        // without visit_id or the visit name.
        context.startActivity(intent)
    }

// endregion

// region ========== 带访视类型 ==========

    /**
     * 启动访视（带类型参数）
     */
    fun startVisitWithType(
        context: Context?,
        patientId: String?,
        hostId: String?,
        dataId: String?,
        visitName: String?,
        mangoId: String?,
        visitId: String?,
        editStatus: Int,
        visitType: Int,
        visitDateRange: String?,
        patientName: String?,
        patientNumber: String?
    ) {
        // No child menu or column data is passed, so those four slots go in as null.
        launchVisit(
            context, patientId, hostId, dataId, visitName, mangoId, visitId,
            editStatus, visitType, visitDateRange, null, null,
            null, null, patientName, patientNumber
        )
    }

// endregion

// region ========== 简单访视启动 ==========

    /**
     * 启动访视（带编辑状态）
     */
    fun startVisitWithEditStatus(
        context: Context?,
        patientId: String?,
        hostId: String?,
        dataId: String?,
        visitName: String?,
        mangoId: String?,
        visitId: String?,
        editStatus: Int,
        patientName: String?,
        patientNumber: String?
    ) {
        // Builds its own Intent with nine extras and no visit type, date range, child menu or
        // column keys, unlike launchVisit, which always writes them.
        val intent = Intent(context, VisitActivity::class.java).apply {
            putExtra("patient_id", patientId)
            putExtra(EXTRA_HOST_ID, hostId)
            putExtra("data_id", dataId)
            putExtra(EXTRA_VISIT_NAME, visitName)
            putExtra(EXTRA_MANGO_ID, mangoId)
            putExtra("visit_id", visitId)
            putExtra(EXTRA_EDIT_STATUS, editStatus)
            putExtra(EXTRA_PATIENT_NAME, patientName)
            putExtra(EXTRA_PATIENT_NUMBER, patientNumber)
        }
        context?.startActivity(intent)
    }

// endregion

// region ========== 带子菜单 ==========

    /**
     * 启动访视（带子菜单配置）
     */
    fun startVisitWithMenu(
        context: Context?,
        patientId: String?,
        hostId: String?,
        dataId: String?,
        visitName: String?,
        mangoId: String?,
        visitId: String?,
        editStatus: Int,
        childMenuList: String?,
        patientName: String?,
        patientNumber: String?
    ) {
        // Visit type is fixed at 0 and there is no date range or column data; only the child menu
        // list is added on top of the common IDs.
        launchVisit(
            context, patientId, hostId, dataId, visitName, mangoId, visitId,
            editStatus, 0, null, childMenuList, null,
            null, null, patientName, patientNumber
        )
    }

// endregion

// region ========== 栏目访视 ==========

    /**
     * 启动栏目访视（带栏目ID）
     *
     * @param moduleId 模块ID
     * @param columnDataId 栏目数据ID
     */
    fun startColumnVisit(
        context: Context,
        patientId: String?,
        hostId: String?,
        dataId: String?,
        visitName: String?,
        mangoId: String?,
        visitId: String?,
        editStatus: Int,
        columnId: String?,
        moduleId: String?,
        columnDataId: String?,
        patientName: String?,
        patientNumber: String?
    ) {
        // Logs the module and column data IDs before launching. Visit type is fixed at 0, and the
        // child menu and date range are null.
        AppLog.logWithTag("ColumnTag2", "ColumnModuleId:$moduleId,ColumnDataId$columnDataId")
        launchVisit(
            context, patientId, hostId, dataId, visitName, mangoId, visitId,
            editStatus, 0, null, null, columnId,
            moduleId, columnDataId, patientName, patientNumber
        )
    }

    // endregion

// region ========== 其他启动方式 ==========
    /**
     * 启动访视界面（简化版）
     */
    fun startVisitSimple(
        context: Context?,
        visitName: String?,
        patientId: String?,
        dataId: String?,
        hostId: String?,
        mangoId: String?,
        visitId: String?,
        patientName: String?,
        patientNumber: String?
    ) {
        // Because of the safe call, the Intent is built only when context is not null, so a null
        // context does nothing. No edit status is written, so VisitData falls back to 0.
        context?.startActivity(
            Intent(context, VisitActivity::class.java)
                .putExtra(EXTRA_VISIT_NAME, visitName)
                .putExtra("patient_id", patientId)
                .putExtra("data_id", dataId)
                .putExtra(EXTRA_HOST_ID, hostId)
                .putExtra(EXTRA_MANGO_ID, mangoId)
                .putExtra("visit_id", visitId)
                .putExtra(EXTRA_PATIENT_NAME, patientName)
                .putExtra(EXTRA_PATIENT_NUMBER, patientNumber)
        )
    }

    /**
     * 启动访视跳转页面
     *
     * @param moduleId      模块ID
     * @param columnDataId  栏目数据ID
     */
    fun startVisitJump(
        context: Context?,
        columnId: String?,
        visitName: String?,
        patientId: String?,
        dataId: String?,
        hostId: String?,
        mangoId: String?,
        visitId: String?,
        editStatus: Int,
        moduleId: String?,
        columnDataId: String?,
        patientName: String?,
        patientNumber: String?
    ) {
        // The result is read through VisitJumpData. moduleId goes under EXTRA_NONE rather than the
        // module_id key that launchVisit uses, and a null context skips building the Intent.
        context?.startActivity(
            Intent(context, VisitJumpActivity::class.java)
                .putExtra("column_id", columnId)
                .putExtra(EXTRA_VISIT_NAME, visitName)
                .putExtra("patient_id", patientId)
                .putExtra("data_id", dataId)
                .putExtra(EXTRA_HOST_ID, hostId)
                .putExtra(EXTRA_MANGO_ID, mangoId)
                .putExtra("visit_id", visitId)
                .putExtra(EXTRA_EDIT_STATUS, editStatus)
                .putExtra(EXTRA_NONE, moduleId)
                .putExtra(EXTRA_COLUMN_DATA_ID, columnDataId)
                .putExtra(EXTRA_PATIENT_NAME, patientName)
                .putExtra(EXTRA_PATIENT_NUMBER, patientNumber)
        )
    }


// endregion

// region ========== 带结果返回 ==========

    /**
     * 启动访视（带结果返回）
     */
    fun startVisitForResult(
        context: Activity,
        patientId: String?,
        hostId: String?,
        dataId: String?,
        visitName: String?,
        mangoId: String?,
        visitId: String?,
        editStatus: Int,
        childMenuList: String?,
        patientName: String?,
        patientNumber: String?
    ) {
        val intent = Intent(context, VisitActivity::class.java).apply {
            putExtra("patient_id", patientId)
            putExtra(EXTRA_HOST_ID, hostId)
            putExtra("data_id", dataId)
            putExtra(EXTRA_VISIT_NAME, visitName)
            putExtra(EXTRA_MANGO_ID, mangoId)
            putExtra("visit_id", visitId)
            putExtra(EXTRA_EDIT_STATUS, editStatus)
            // Visit type is always 0 here, and the date range and column extras are left out.
            putExtra(EXTRA_VISIT_TYPE, 0)
            putExtra(EXTRA_CHILD_MENU_LIST, childMenuList)
            putExtra(EXTRA_PATIENT_NAME, patientName)
            putExtra(EXTRA_PATIENT_NUMBER, patientNumber)
        }
        // Needs an Activity, because the result comes back to that Activity's onActivityResult
        // with request code 200 (REQUEST_CODE_VISIT).
        context.startActivityForResult(intent, REQUEST_CODE_VISIT)
    }

// endregion
}
