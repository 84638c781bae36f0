/*
 * Reads the launch Intent's extras once, at construction, into fields that SubmitPresenter reads
 * later. The question mode is cast from a Serializable extra. The OCR supplier defaults to 0 and
 * the photo flag defaults to true when absent. imageAdapter starts null until something else
 * assigns it.
 */
package app.field

import android.content.Intent
import app.config.IntentParams
import app.model4.TitleRes
import app.photo.PhotoPicker
import app.task.QuestionMode
import java.io.Serializable

class SubmitIntentDataManager(intent: Intent) : IntentParams(intent) {
    var imageAdapter: PhotoPicker? = null
    val activityName: String?
    var questionMode: QuestionMode?
    private val questionModeExtra: Serializable?
    var ocrSupplier:Int
    val imageItems: MutableList<TitleRes> = ArrayList()
    val isShowPhoto: Boolean
    init {
        questionMode = null
        activityName = intent.getStringExtra("activity_name")
        questionModeExtra = intent.getSerializableExtra("question_mode")
        if(questionModeExtra != null){
            // If question_mode is absent, questionMode stays null. If it is some other
            // Serializable type, this cast throws ClassCastException.
            questionMode = questionModeExtra as QuestionMode
        }
        ocrSupplier = intent.getIntExtra("ocr_supplier", 0)
        isShowPhoto = intent.getBooleanExtra("is_show_photo", true)
    }

}
