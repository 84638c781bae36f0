/*
 * Copies the navigation extras sent by VisitNavigator.startVisitJump into fields for the jump
 * screen. Any missing string becomes null and a missing edit status becomes 0.
 */
package app.visit2

import android.content.Intent
import app.config.IntentParams

class VisitJumpData(intent: Intent) : IntentParams(intent) {

    var hostId: String?
    var visitName: String?
    var mangoId: String?
    var editStatus: Int
    var emptyExtra: String?
    var columnDataId: String?
    var patientName: String?
    var patientNumber: String?

    init {
        // 初始化全部参数
        hostId = intent.getStringExtra(VisitNavigator.EXTRA_HOST_ID)
        visitName = intent.getStringExtra(VisitNavigator.EXTRA_VISIT_NAME)
        mangoId = intent.getStringExtra(VisitNavigator.EXTRA_MANGO_ID)
        editStatus = intent.getIntExtra(VisitNavigator.EXTRA_EDIT_STATUS, 0)
        // Reads the same key that startVisitJump uses for moduleId, so this field holds the module
        // ID.
        emptyExtra = intent.getStringExtra(VisitNavigator.EXTRA_NONE)
        columnDataId = intent.getStringExtra(VisitNavigator.EXTRA_COLUMN_DATA_ID)
        patientName = intent.getStringExtra(VisitNavigator.EXTRA_PATIENT_NAME)
        patientNumber = intent.getStringExtra(VisitNavigator.EXTRA_PATIENT_NUMBER)
    }

}
