/*
 * Checks text against fixed formats using anchored regular expressions. The two date formats also
 * pass through a non-lenient SimpleDateFormat, so the digits must form a real calendar date. Each
 * check is stateless and independent of the others.
 */
package app.forms

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 字段格式校验（FieldTypeUtil.validateByType 按字段类型调用）。null 或空串均不通过。
 */
object FieldValidator {

    private fun matches(text: String?, regex: String): Boolean = !text.isNullOrEmpty() && Regex(regex).matches(text)

    /**
     * Strict parse, so 2023-02-30 is rejected.
     */
    private fun parses(text: String?, pattern: String): Boolean {
        if (text.isNullOrEmpty()) return false
        return try {
            SimpleDateFormat(pattern, Locale.CHINA).apply { isLenient = false }.parse(text) != null
        } catch (e: ParseException) {
            false
        }
    }

    fun isInteger(text: String?): Boolean = matches(text, "^-?\\d+$")

    fun isDecimal(text: String?): Boolean = matches(text, "^-?\\d+(\\.\\d+)?$")

    /**
     * 日期，月日可为一位：2023-1-5
     */
    fun isDate(text: String?): Boolean = matches(text, "^\\d{4}-\\d{1,2}-\\d{1,2}$") && parses(text, "yyyy-M-d")

    /**
     * 年月日：2023-01-05
     */
    fun isYearMonthDay(text: String?): Boolean = matches(text, "^\\d{4}-\\d{2}-\\d{2}$") && parses(text, "yyyy-MM-dd")

    /**
     * Hours run from 00 to 23 and need two digits, so both 24:00:00 and 9:05:00 fail.
     */
    fun isHourMinuteSecond(text: String?): Boolean = matches(text, "^([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d$")

    fun isHourMinute(text: String?): Boolean = matches(text, "^([01]\\d|2[0-3]):[0-5]\\d$")

    /**
     * 数字及符号 + - x / . < >
     */
    fun isNumberSymbol(text: String?): Boolean = matches(text, "^[0-9+\\-x/.<>]+$")

    fun isLetter(text: String?): Boolean = matches(text, "^[A-Za-z]+$")

    /**
     * The part after the @ must end in a dot followed by at least two letters.
     */
    fun isEmail(text: String?): Boolean = matches(text, "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$")

    /**
     * 手机号或带区号的固定电话
     */
    fun isPhoneNumber(text: String?): Boolean = matches(text, "^(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})$")

    /**
     * 15位数字，或18位且校验码正确的身份证号
     */
    fun isIdCard(text: String?): Boolean {
        // Any 15 digits pass with no further check.
        if (matches(text, "^\\d{15}$")) return true
        // Eighteen characters are required here: 17 digits, then a final digit or an X in either
        // case.
        if (!matches(text, "^\\d{17}[\\dXx]$")) return false
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val checks = "10X98765432"
        // Each of the first 17 digits is multiplied by its weight and the products are summed.
        // With 17 ones, the weights add to 100.
        val sum = (0 until 17).sumOf { (text!![it] - '0') * weights[it] }
        // The sum modulo 11 indexes the expected final character. The input's last character is
        // upper-cased, so x equals X. For example, with 17 ones, 100 % 11 = 1 selects '0', so
        // 111111111111111110 passes.
        return checks[sum % 11] == text!![17].uppercaseChar()
    }

    fun isYear(text: String?): Boolean = matches(text, "^\\d{4}$")

    /**
     * The month may be 1 to 12, with an optional leading zero, so 00 and 13 both fail.
     */
    fun isYearMonth(text: String?): Boolean = matches(text, "^\\d{4}-(0?[1-9]|1[0-2])$")
}
