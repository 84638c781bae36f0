/*
 * Creates the fragments of the field question flow, each with a fresh argument Bundle written
 * under the key constants declared here. All three store the QuestionMode as a Serializable, and a
 * null one is stored as null. The question and handle fragments also get the OCR supplier, and the
 * handle fragment adds a type and a JSON string. Code that reads these arguments back needs the
 * same constants.
 */
package app.field

import android.os.Bundle
import app.task.QuestionMode
import com.lordator.red.trail.ui.submit.fragment.FieldCraQuesFragment
import com.lordator.red.trail.ui.submit.fragment.FieldHandleFragment
import com.lordator.red.trail.ui.submit.fragment.HistoryFragment

object FieldFragmentFactory {
    const val KEY_QUESTION_MODE = "question_mode"
    const val KEY_QUESTION_MODE_TYPE = "question_mode_type"
    const val KEY_DATA_JSON_TYPE = "data_json_type"
    const val KEY_OCR_SUPPLIER = "ocr_supplier"

    fun createCraQuesFragment(questionMode: QuestionMode?, ocrSupplier: Int): FieldCraQuesFragment {
        val bundle = Bundle()
        val fragment = FieldCraQuesFragment()
        bundle.putSerializable(KEY_QUESTION_MODE, questionMode)
        bundle.putInt(KEY_OCR_SUPPLIER, ocrSupplier)
        fragment.arguments = bundle
        return fragment
    }

    fun createHandleFragment(
        questionMode: QuestionMode?,
        type: Int,
        dataJsonStr: String?,
        ocrSupplier: Int,
    ): FieldHandleFragment {
        val bundle = Bundle()
        val fragment = FieldHandleFragment()
        bundle.putSerializable(KEY_QUESTION_MODE, questionMode)
        bundle.putInt(KEY_QUESTION_MODE_TYPE, type)
        // The JSON string is stored as given, including null.
        bundle.putString(KEY_DATA_JSON_TYPE, dataJsonStr)
        bundle.putInt(KEY_OCR_SUPPLIER, ocrSupplier)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Only the question mode is passed, with no OCR supplier or type.
     */
    fun createHistoryFragment(questionMode: QuestionMode?): HistoryFragment {
        val bundle = Bundle()
        val fragment = HistoryFragment()
        bundle.putSerializable(KEY_QUESTION_MODE, questionMode)
        fragment.arguments = bundle
        return fragment
    }
}
