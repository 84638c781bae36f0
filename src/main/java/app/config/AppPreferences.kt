/*
 * Gives each app setting a typed property or function that reads and writes a fixed SharedPrefs
 * key directly, with no copy kept in memory, so each read returns whatever was last stored. Unset
 * strings read as the default empty string and unset booleans read as false. Two lookups differ:
 * isFirstOpenIdCard and isOcrChecked default to true. Several flags have only a one-way setter, so
 * nothing in this object can reset them.
 */
package app.config

import app.common.SharedPrefs
import app.common.TimeUtil

/**
 * 参数配置统一管理
 */
object AppPreferences {

    // 签章时间
    var signatureDate: String?
        get() = SharedPrefs.getString("signature_date", "")
        set(signatureDate) {
            SharedPrefs.putString("signature_date", signatureDate)
        }

    // 签章验证
    var signatureKey: String?
        get() = SharedPrefs.getString("signature_key", "")
        set(signatureKey) {
            SharedPrefs.putString("signature_key", signatureKey)
        }

    //登录验证信息
    var loginToken: String?
        get() = SharedPrefs.getString("login_new_token", "")
        set(token) {
            SharedPrefs.putString("login_new_token", token)
        }


    // 上次更新用户的时间
    fun getUpdateUserTime(): Long {
        // Returns 0 when no time was ever recorded, so elapsed time measured against now comes out
        // as the full current epoch value.
        return SharedPrefs.getLong("update_user_time", 0)
    }

    // 记录当前时间
    fun setUpdateUserTime() {
        // Takes no argument and always stores the current epoch milliseconds, so callers cannot
        // record any other moment.
        SharedPrefs.putLong("update_user_time", System.currentTimeMillis())
    }

    // 自动登录，保存的是当前时间
    val automaticLogin: String?
        get() = SharedPrefs.getString("config_automatic_login", "")

    fun setAutomaticLogin() {
        // Stores TimeUtil's current date-time string rather than a flag, so automaticLogin stays
        // at the empty default until this is first called.
        SharedPrefs.putString("config_automatic_login", TimeUtil.instance.currentDateTime())
    }

    // 是否启用生物识别
    fun isBiometricEnabled(): Boolean {
        return SharedPrefs.getBoolean("biometric_config", false)
    }

    fun enableBiometric() {
        // Only ever writes true; no method here turns biometrics back off.
        SharedPrefs.putBoolean("biometric_config", true)
    }

    // 是否弹出隐私框
    var isFirstApp: Boolean
        get() = SharedPrefs.getBoolean("is_first_app", false)
        set(isPrivacy) {
            SharedPrefs.putBoolean("is_first_app", isPrivacy)
        }

    // 是否登录
    var isLoggedIn: Boolean
        get() = SharedPrefs.getBoolean("config_is_login", false)
        set(isLogin) {
            SharedPrefs.putBoolean("config_is_login", isLogin)
        }


    // 登录信息
    var userInfo: String?
        get() = SharedPrefs.getString("config_user_info", "")
        set(result) {
            SharedPrefs.putString("config_user_info", result)
        }


    // 是否点击了指导流程
    fun isClickHelpConfig(): Boolean {
        return SharedPrefs.getBoolean("is_click_help_config", false)
    }

    fun setClickHelpConfig() {
        SharedPrefs.putBoolean("is_click_help_config", true)
    }

    // 是否第一次进入身份证识别
    fun isFirstOpenIdCard(): Boolean {
        // Defaults to true, so every check before setOpenedIdCard sees a first visit;
        // setOpenedIdCard then stores false.
        return SharedPrefs.getBoolean("is_first_open_id_card", true)
    }

    fun setOpenedIdCard() {
        SharedPrefs.putBoolean("is_first_open_id_card", false)
    }


    // 菜单配置
    var menuConfig: String?
        get() = SharedPrefs.getString("config_menu_xc", "")
        set(menu) {
            SharedPrefs.putString("config_menu_xc", menu)
        }

    /**
     * 单个ocr的选择状态
     */
    fun isOcrChecked(key: String): Boolean {
        // The key comes from the caller and shares the store with the fixed keys above, so a
        // matching name would read or overwrite that setting. An OCR key that was never set reads
        // as checked.
        return SharedPrefs.getBoolean(key, true)
    }

    fun setOcrChecked(key: String, isChecked: Boolean) {
        SharedPrefs.putBoolean(key, isChecked)
    }

    var pushId: String?
        get() = SharedPrefs.getString("config_push_id", "")
        set(pushId) {
            SharedPrefs.putString("config_push_id", pushId)
        }

    var projectSelect: String?
        get() = SharedPrefs.getString("config_project_select", "")
        set(str) {
            SharedPrefs.putString("config_project_select", str)
        }

}
