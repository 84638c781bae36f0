/*
 * Holds state for a visit screen. Some navigation values are copied from the launching Intent's
 * extras. The page, signature, submission and counter fields start at fixed defaults, and
 * columnList starts empty.
 */
package app.visit2

import android.content.Intent
import app.config.IntentParams
import app.model4.MenuItem
import app.model4.TitleRes

class VisitData(intent: Intent) : IntentParams(intent) {
    var visitId2: String? = null

    /**
     * vp页面
     */
    var itemList: MutableList<MenuItem>? = null

    /**
     * viewpager页面position
     */
    var pageNumber: Int = 0

    /**
     * 签名数据
     */
    var signatureData: String? = null

    var totalCount: Int = 0

    /**
     * 是否已提交
     */
    var isSubmitted: Boolean = false

    /**
     * 循环记录录入了多少
     */
    var dataCount: Int = 0

    /**
     * 循环记录最大限制
     */
    val maxCount: Int = 0

    /**
     * 第几页
     */
    var itemIndex: Int = 0

    // 表单模式
    var formMode: Int = 1

    /**
     * These are initialized only in the init block below, using the VisitNavigator key constants
     * that its launch methods write.
     */
    var hostId: String?
    var visitName: String?
    var mangoId: String?
    var editStatus: Int
    var visitDateRange: String?
    var childMenuList: String?
    var columnDataId: String?
    var patientName: String?
    var patientNumber: String?
    val columnList = mutableListOf<TitleRes>()

    /**
     * Runs after the IntentParams constructor and the initializers above. An absent string extra
     * gives null, and an absent edit status gives 0, as happens with startVisitSimple, which never
     * writes it.
     */
    init {
        // 初始化全部参数
        hostId = intent.getStringExtra(VisitNavigator.EXTRA_HOST_ID)
        visitName = intent.getStringExtra(VisitNavigator.EXTRA_VISIT_NAME)
        mangoId = intent.getStringExtra(VisitNavigator.EXTRA_MANGO_ID)
        editStatus = intent.getIntExtra(VisitNavigator.EXTRA_EDIT_STATUS, 0)
        visitDateRange = intent.getStringExtra(VisitNavigator.EXTRA_VISIT_DATE_RANGE)
        childMenuList = intent.getStringExtra(VisitNavigator.EXTRA_CHILD_MENU_LIST)
        columnDataId = intent.getStringExtra(VisitNavigator.EXTRA_COLUMN_DATA_ID)
        patientName = intent.getStringExtra(VisitNavigator.EXTRA_PATIENT_NAME)
        patientNumber = intent.getStringExtra(VisitNavigator.EXTRA_PATIENT_NUMBER)
    }
}
