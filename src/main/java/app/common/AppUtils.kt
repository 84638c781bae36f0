/*
 * Small helpers; extractText returns null and "" unchanged and otherwise turns "a b\n c" into
 * "abc".
 */
package app.common

object AppUtils {

    /**
     * OCR text with its spaces, tabs and line breaks removed, so it can be written into one field.
     */
    fun extractText(text: String?): String? {
        if (text.isNullOrEmpty()) return text
        return text.replace(Regex("\\s+"), "")
    }

    fun isNetworkConnected(): Boolean = NetworkUtils.isNetworkConnected()
}
