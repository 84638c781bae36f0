/*
 * Extracts the birth date and the gender from a certificate number, using fixed character
 * positions that depend on whether the number is 15 characters long or not. Any other length is
 * read with the 18-character layout, and a string too short for the needed positions makes
 * substring throw.
 */
package app.forms

import android.content.Context
import com.lordator.red.trail.R

object IdCardParser {
    /**
     * For 15 characters, "19" is prefixed to positions 6–7, then month is 8–9 and day is 10–11.
     * Otherwise year is 6–9, month 10–11 and day 12–13. With the digits "19900215" at position 6
     * of an 18-character number, the result is "1990-02-15".
     */
    fun parseBirthDate(certificateNo: String): String {     // 解析身份证中的出生日期
        var year: String
        val month: String
        val day: String
        val offset: Int
        if (certificateNo.length == 15) {
            offset = 2
            year = when (offset == 2) {
                true -> "19"
                else -> ""
            }
            year += certificateNo.substring(6, 6 + offset)
            month = certificateNo.substring(6 + offset, 8 + offset)
            day = certificateNo.substring(8 + offset, 10 + offset)
        } else {
            offset = 4
            year = when (offset == 2) {
                true -> "19"
                else -> ""
            }
            year += certificateNo.substring(6, 6 + offset)
            month = certificateNo.substring(6 + offset, 8 + offset)
            day = certificateNo.substring(8 + offset, 10 + offset)
        }
        val birthday = year + "-" + month + "-" + day

        return birthday
    }

    fun getGenderText(context: Context,certificateNo: String): String { // 获取身份证性别
        val genderIndex = if (certificateNo.length == 15) {
            14
        } else {
            16
        }

        // Reads index 14 for 15-character numbers and index 16 otherwise. An odd digit gives the
        // male string and an even digit the female string, and a non-digit at that index makes
        // toInt throw NumberFormatException.
        val genderNum = certificateNo.substring(genderIndex, genderIndex + 1).toInt()

        return if (genderNum % 2 == 1) {
            context.getString(R.string.male)
        } else {
            context.getString(R.string.female)
        }
    }

}
