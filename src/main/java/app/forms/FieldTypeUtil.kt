/*
 * Maps integer field-type codes from FieldType to a localized label and to a FieldValidator check.
 * getTypeLabel and validateByType switch on the same constants but cover different sets, so a code
 * can have a label without a validator. Any code outside the when branches gets an empty label and
 * passes validation.
 */
package app.forms

import android.content.Context
import app.common.AppLog
import com.lordator.red.trail.R

/**
 * 字段类型工具类
 * 提供类型标签获取和类型验证功能
 */
object FieldTypeUtil {

    // 类型常量定义
    object FieldType {
        /**
         * The codes are fixed integers stored with field data, and 7 and 11 are not defined; both
         * when blocks treat such values like any unknown code.
         */
        const val STRING = 0
        const val INTEGER = 1
        const val DECIMAL = 2
        const val DATE = 3
        const val PHONE = 4
        const val EMAIL = 5
        const val ID_CARD = 6
        const val YEAR_MONTH = 8
        const val SYMBOL = 9
        const val YEAR = 10
        const val YEAR_MONTH_DAY_SHORT = 12
        const val YEAR_MONTH_DAY = 13
        const val TIME_FULL = 14
        const val STRING_LETTER = 15
        const val TIME_SHORT = 16
    }

    /**
     * 根据类型获取显示标签
     * @param type 字段类型
     * @param context 上下文
     * @return 类型标签
     */
    fun getTypeLabel(type: Int, context: Context): String {
        return when (type) {
            FieldType.STRING -> context.getString(R.string.character)
            FieldType.INTEGER -> context.getString(R.string.integer)
            FieldType.DECIMAL -> context.getString(R.string.decimals)
            FieldType.DATE -> context.getString(R.string.date)
            FieldType.PHONE -> context.getString(R.string.phone_number)
            FieldType.EMAIL -> context.getString(R.string.email)
            FieldType.ID_CARD -> context.getString(R.string.idcard)
            FieldType.YEAR_MONTH -> context.getString(R.string.year_month)
            FieldType.SYMBOL -> context.getString(R.string.number_symbol)
            FieldType.YEAR -> context.getString(R.string.year)
            // Both day-precision codes share one label and differ only in which validator checks
            // them.
            FieldType.YEAR_MONTH_DAY_SHORT -> context.getString(R.string.year_month_day)
            FieldType.YEAR_MONTH_DAY -> context.getString(R.string.year_month_day)
            FieldType.TIME_FULL -> context.getString(R.string.hour_minute_second)
            FieldType.STRING_LETTER -> context.getString(R.string.string_type_letter)
            FieldType.TIME_SHORT -> context.getString(R.string.hour_minute)
            else -> ""
        }
    }

    /**
     * 根据类型验证数据格式
     * @param type 字段类型
     * @param text 待验证的值
     * @return 是否验证通过
     */
    fun validateByType(type: Int, text: String?): Boolean {
        // Every call is logged together with the raw text.
        AppLog.logWithTag("editDateTag", "type:$type,text:$text")
        // STRING and unknown codes fall to else and return true, so only the types listed here can
        // reject text.
        return when (type) {
            FieldType.INTEGER -> FieldValidator.isInteger(text)
            FieldType.DECIMAL -> FieldValidator.isDecimal(text)
            FieldType.DATE -> FieldValidator.isDate(text)
            // The short day code is checked by isDate, like DATE, not by isYearMonthDay.
            FieldType.YEAR_MONTH_DAY_SHORT -> FieldValidator.isDate(text)
            FieldType.YEAR_MONTH_DAY -> FieldValidator.isYearMonthDay(text)
            FieldType.TIME_FULL -> FieldValidator.isHourMinuteSecond(text)
            FieldType.TIME_SHORT -> FieldValidator.isHourMinute(text)
            FieldType.SYMBOL -> FieldValidator.isNumberSymbol(text)
            FieldType.STRING_LETTER -> FieldValidator.isLetter(text)
            FieldType.EMAIL -> FieldValidator.isEmail(text)
            FieldType.PHONE -> FieldValidator.isPhoneNumber(text)
            FieldType.ID_CARD -> FieldValidator.isIdCard(text)
            FieldType.YEAR -> FieldValidator.isYear(text)
            FieldType.YEAR_MONTH -> FieldValidator.isYearMonth(text)
            else -> true
        }
    }
}
