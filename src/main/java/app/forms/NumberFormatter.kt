/*
 * Stateless: each call depends only on its text and accuracy.
 */
package app.forms

import android.content.Context
import java.math.RoundingMode

/**
 * 数字按字段精度（小数位数）显示。
 */
object NumberFormatter {

    /**
     * Rounds half up to accuracy decimal places. An accuracy below 0 (unset) leaves the number as
     * typed; text that is not a number gives "".
     */
    fun format(context: Context, text: String?, accuracy: Int): String {
        if (text.isNullOrEmpty()) return ""
        val number = text.toBigDecimalOrNull() ?: return ""
        // This check comes after parsing, so an unset accuracy still returns "" for non-numeric
        // text and otherwise returns the text untouched; "1.50" stays "1.50".
        if (accuracy < 0) return text
        // For example, 2.345 at accuracy 2 gives 2.35, and 7 at accuracy 2 gives 7.00.
        return number.setScale(accuracy, RoundingMode.HALF_UP).toPlainString()
    }
}
