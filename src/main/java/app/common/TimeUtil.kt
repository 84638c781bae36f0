/*
 * Converts between seconds, Date values and text in the "yyyy-MM-dd HH:mm" pattern, and compares
 * times by calendar day. Each parser builds a new SimpleDateFormat with the default locale and
 * time zone. Parse failures are logged through AppLog under the tag timeTag, and the parser
 * returns null instead of throwing. Day arithmetic works on epoch milliseconds through
 * millisPerDay, and no state is kept between calls.
 */
package app.common

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object TimeUtil {
    // Callers reach this object as TimeUtil.instance.
    @JvmField val instance = this

    private const val secondsPerDay = 60 * 60 * 24
    /**
     * This is a Long, so the millisecond differences divided by it stay in Long arithmetic.
     */
    private const val millisPerDay = secondsPerDay * 1000L

    /**
     * @param time (second)
     * */
    fun formatSeconds(time: Int): String {
        var retTime = ""
        // Minutes are never split into hours and seconds are zero-padded, e.g. 125 gives "02:05",
        // 754 gives "12:34" and 3725 gives "62:05".
        when {
            time > 60 -> {
                var minute = time / 60
                val second = time % 60
                if (minute !in 0..9) {
                    retTime = if (second !in 0..9) {
                        "$minute:$second"
                    } else {
                        "$minute:0$second"
                    }
                } else {
                    retTime = if (second !in 0..9) {
                        "0$minute:$second"
                    } else {
                        "0$minute:0$second"
                    }

                }
            }
            time < 60 -> {
                retTime = if (time !in 0..9) {
                    "00:$time"
                } else {
                    "00:0$time"
                }
            }
            else -> {
                // Only exactly 60 reaches this branch, since the other two branches test strictly
                // above and below it.
                retTime = "01:00"
            }
        }
        return retTime
    }



    fun formatDate(date: Date, pattern: String): String {
        val sdf = SimpleDateFormat(pattern)
        return sdf.format(date)
    }

    /** 计算两个日期之间的天数差
     * @param dateLast First date before date
     * @param date Second date after dateLast
     * @return 返回两个日期之间的天数差, 如果日期为空则返回 -1
     */
    fun daysBetween(dateLast: Date?, date: Date?): Int {
        // Integer division truncates toward zero, so 36 hours gives 1, and a date earlier than
        // dateLast gives a negative count.
        val days = if (dateLast == null || date == null) -1
        else ((date.time - dateLast.time) / millisPerDay).toInt()
        return days
    }

    /** 转换日期
     * */
    fun parseDateTime(time: String?): Date? {
        if (time.isNullOrEmpty()) return null
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        var date: Date? = null
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            AppLog.logWithTag("timeTag", "e:$e")
        }
        return date
    }

    /***
     * 获取当前时间，格式为：yyyy-MM-dd HH:mm
     */
    fun currentDateTime(): String {
        return formatDate(Date(), "yyyy-MM-dd HH:mm")
    }

    /**
     * 年-月-日 时:分
     */
    fun dateTimeToDate(time: String?): String? {
        if (time.isNullOrEmpty()) return null
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val sdf2 = SimpleDateFormat("yyyy-MM-dd")
        var string: String? = null
        try {
            sdf.parse(time)?.run {
                string = sdf2.format(this)
            }
        } catch (e: Exception) {
            AppLog.logWithTag("timeTag", "e:$e")
        }
        return string
    }

    /**
     * 年-月-日 时:分
     */
    fun dateTimeToTime(time: String?): String? {
        // The "请选择" placeholder text is treated like an empty value.
        if (time.isNullOrEmpty() || time == "请选择") return null
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val sdf2 = SimpleDateFormat("HH:mm")
        var string: String? = null
        try {
            sdf.parse(time)?.run {
                string = sdf2.format(this)
            }
        } catch (e: Exception) {
            AppLog.logWithTag("timeTag", "e:$e")
        }
        return string
    }

    /**
     * 两个时间在同一天的判断
     */
    fun isSameDay(ms1: Long, ms2: Long): Boolean {
        val diffDay = ms1 - ms2
        // Times a full day or more apart can never share a date, so the day numbers are only
        // compared when the gap is under one day.
        return if (diffDay < millisPerDay && diffDay > -millisPerDay) {
            // Adding the zone offset for that instant moves the epoch time to local time before
            // dividing, so days split at local midnight rather than UTC midnight.
            val day1 = ((ms1 + TimeZone.getDefault().getOffset(ms1)) / millisPerDay)
            val day2 = ((ms2 + TimeZone.getDefault().getOffset(ms2)) / millisPerDay)
            day1 == day2
        } else {
            false
        }
    }

    /**
     * Same as parseDateTime, but with a caller-supplied pattern, and the "请选择" placeholder also
     * counts as empty.
     */
    fun parsePattern(time: String?, pattern: String): Date? {
        if (time.isNullOrEmpty() || time == "请选择") return null
        val sdf = SimpleDateFormat(pattern)
        return try {
            sdf.parse(time)
        } catch (e: ParseException) {
            AppLog.logWithTag("timeTag", "e:$e")
            null
        }
    }
}
