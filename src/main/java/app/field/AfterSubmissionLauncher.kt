/*
 * Builds an explicit intent for AfterSubmissionActivity that carries the question mode, activity
 * name, photo-visibility flag and OCR supplier as extras, then starts it from the given context.
 */
package app.field

import android.content.Context
import android.content.Intent
import app.task.QuestionMode
import com.lordator.red.trail.ui.submit.activity.AfterSubmissionActivity

/**
 * 提交后页面启动器
 */
object AfterSubmissionLauncher {

    /**
     * The receiving side must read each extra back under these exact key strings, so renaming one
     * breaks that lookup.
     */
    const val QUESTION_MODE_KEY = "question_mode"
    const val ACTIVITY_NAME_KEY = "activity_name"
    const val IS_SHOW_PHOTO_KEY = "is_show_photo"
    const val OCR_SUPPLIER_KEY = "ocr_supplier"

    /**
     * 启动提交后页面
     *
     * @param context Context
     * @param questionMode QuestionMode
     * @param activityName String
     * @param isShowPhoto Boolean 是否显示照片
     * @param ocrSupplier Int OCR 识别提供商
     */
    fun launch(
        context: Context,
        questionMode: QuestionMode?,
        activityName: String?,
        isShowPhoto: Boolean,
        ocrSupplier: Int
    ) {
        val intent = Intent(context, AfterSubmissionActivity::class.java).apply {
            putExtra(QUESTION_MODE_KEY, questionMode)
            putExtra(ACTIVITY_NAME_KEY, activityName)
            putExtra(IS_SHOW_PHOTO_KEY, isShowPhoto)
            putExtra(OCR_SUPPLIER_KEY, ocrSupplier)
        }
        // No new-task flag is added, so the context should be an Activity.
        context.startActivity(intent)
    }
}
