/*
 * Derives an age from a yyyy-MM-dd birthday string, in whole months or whole years, by comparing
 * the current time's calendar fields with the parsed date's. Both public methods return -1 when
 * parsing yields null or the date lies after now.
 */
package app.forms

import app.common.AppLog
import app.common.TimeUtil
import java.util.Calendar
import java.util.Date

/**
 * 年龄计算工具类
 * 提供根据出生日期计算年龄（月、年）的功能
 */
object AgeCalculator {

    /**
     * 根据出生日期获取年龄（月）
     * @param birthday 出生日期字符串，格式：yyyy-MM-dd
     * @return 年龄（月）
     */
    fun getAgeInMonths(birthday: String?): Int {
        val date: Date? = TimeUtil.parsePattern(birthday, "yyyy-MM-dd")
        if (date != null) {
            val then = Calendar.getInstance()
            // A future birthday also returns -1, so callers can't tell it apart from an
            // unparseable string.
            if (then.time.before(date)) {
                return -1
            }
            val thenYear = then.get(Calendar.YEAR)
            val thenMonth = then.get(Calendar.MONTH)
            val thenDate = then.get(Calendar.DAY_OF_MONTH)
            // The same Calendar is reused, so the current fields must be read before it is moved
            // to the birthday.
            then.time = date
            val diffYear = then.get(Calendar.YEAR)
            val diffMonth = then.get(Calendar.MONTH)
            val diffDate = then.get(Calendar.DAY_OF_MONTH)
            // This reduces to yearDiff*12 + nowMonth - birthMonth: birth month index 2 (March),
            // day 15, and now four years later at month 0, day 10, gives 36 + 10 = 46, then 45
            // because day 10 < 15.
            var y = (thenYear - diffYear - 1) * 12 + thenMonth + (12 - diffMonth)
            if (thenDate < diffDate) {
                y -= 1
            }
            return y
        }
        return -1
    }

    /**
     * 根据出生日期获取年龄（岁）
     * @param birthday 出生日期字符串，格式：yyyy-MM-dd
     * @return 年龄（岁）
     */
    fun getAgeInYears(birthday: String?): Int {
        val birthDate: Date? = TimeUtil.parsePattern(birthday, "yyyy-MM-dd")
        return if (birthDate != null) {
            calcYears(birthDate)
        } else {
            -1
        }
    }

    private fun calcYears(birthDate: Date): Int {
        val cal = Calendar.getInstance()
        if (cal.time.before(birthDate)) {
            return -1
        }

        val yearNow = cal[Calendar.YEAR]
        val monthNow = cal[Calendar.MONTH]
        val dayOfMonthNow = cal[Calendar.DAY_OF_MONTH]

        cal.time = birthDate
        AppLog.logWithTag("birthDataTag", "cal:" + cal.before(birthDate))
        val yearBirth = cal[Calendar.YEAR]
        val monthBirth = cal[Calendar.MONTH]
        val dayOfMonthBirth = cal[Calendar.DAY_OF_MONTH]

        // Birth month 5, day 20, and now month 5, day 19 gives yearDiff - 1; a later current month
        // keeps yearDiff.
        var age = yearNow - yearBirth
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) { // 如果生日在当月，但是未达到生日当天的日期，年龄减一
                    age--
                }
            } else {
                age-- // 如果当前月份小于生日月份，年龄减一
            }
        }
        return age
    }
}
