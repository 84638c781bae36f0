/*
 * Each address is resolved again on every call from the saved settings. The fallbacks form a
 * chain: the report page falls back to the web base, the web base to the API base, and the API
 * base to the bundled string resource. An empty saved string counts as unset.
 */
package app.api

import app.common.SharedPrefs
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.R

/**
 * Server addresses. Each is read from the settings first; without a saved value the API address
 * comes from R.string.base_url, and the web pages are served by the same server.
 */
object AppGlobals {

    const val KEY_BASE_URL = "setting_base_url"
    const val KEY_WEB_BASE_URL = "setting_web_base_url"
    const val KEY_REPORT_URL = "setting_report_url"

    /**
     * 接口地址，以"/"结尾
     */
    fun getBaseUrl(): String {
        val saved = SharedPrefs.getString(KEY_BASE_URL, "")
        return if (saved.isNullOrEmpty()) MyApp.getInstance().getString(R.string.base_url) else saved
    }

    /**
     * H5页面地址，以"/"结尾
     */
    val webBaseUrl: String
        get() {
            val saved = SharedPrefs.getString(KEY_WEB_BASE_URL, "")
            return if (saved.isNullOrEmpty()) getBaseUrl() else saved
        }

    /**
     * 报表页地址，两个%s依次为项目id和用户id
     */
    fun reportUrl(): String {
        val saved = SharedPrefs.getString(KEY_REPORT_URL, "")
        // The fallback appends with no separator, so it relies on webBaseUrl ending with "/"; with
        // web base X/ it gives X/report?projectId=%s&userId=%s.
        return if (saved.isNullOrEmpty()) webBaseUrl + "report?projectId=%s&userId=%s" else saved
    }
}
