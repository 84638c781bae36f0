/*
 * Form checks for names and numbers. The mobile and ID card checks only delegate, to
 * MediaTypeUtils and FieldValidator.
 */
package app.forms

import app.common.MediaTypeUtils

object IdCardValidator {

    fun isMobile(text: String?): Boolean = MediaTypeUtils.isPhoneNumber(text)

    /**
     * 能解析为数字
     */
    fun isValidNumber(text: String?): Boolean = text?.trim()?.toDoubleOrNull() != null

    /**
     * 姓名：汉字或字母，可含间隔号和空格
     */
    fun isValidName(text: String?): Boolean = !text.isNullOrEmpty() && Regex("^[\\u4e00-\\u9fa5A-Za-z·• ]+$").matches(text)

    fun isValidIdCard(text: String?): Boolean = FieldValidator.isIdCard(text)
}
