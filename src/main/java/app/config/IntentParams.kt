/*
 * Reads five string extras from the Intent once, at construction; a missing extra leaves its
 * property null, and later Intent changes are not reflected.
 */
package app.config

import android.content.Intent

abstract class IntentParams(intent: Intent) {

    var moduleId: String? = intent.getStringExtra("module_id")

    var visitId: String? = intent.getStringExtra("visit_id")

    var patientId: String? = intent.getStringExtra("patient_id")

    var dataId: String? = intent.getStringExtra("data_id")

    var columnId: String? = intent.getStringExtra("column_id")

}
