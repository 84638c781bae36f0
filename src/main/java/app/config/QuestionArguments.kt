/*
 * Fills its fields from an argument Bundle at construction; a null Bundle leaves every id null and
 * ocrSupplier at 0.
 */
package app.config

import android.os.Bundle
import app.task.QuestionMode

abstract class QuestionArguments(arguments: Bundle?) {

    var title: String? = null
    var answer: String? = null
    var remark: String? = null
    var unit: String? = null

    var ocrSupplier: Int = 0 //在线OCR服务提供方

    var questionMode: QuestionMode? = null

    init {
        arguments?.also {
            // getInt gives 0 when the key is missing, and the four ids are copied from
            // QuestionMode, so a missing question_mode leaves them null.
            ocrSupplier = it.getInt("ocr_supplier")
            questionMode =
                it.getSerializable("question_mode") as QuestionMode?
            this.title = questionMode?.moduleId
            this.answer = questionMode?.visitId
            this.remark = questionMode?.patientId
            this.unit = questionMode?.dataId
        }
    }
}
