/*
 * Holds the app's shared preference keys and string and number constants, along with two in-memory
 * caches backed by AppPreferences: ConfigStore for an AppConfig and ProjectStore for the selected
 * project and the login user. Each cache parses its JSON from AppPreferences on the first read
 * while its field is null. ConfigStore and the project half of ProjectStore write JSON back on
 * every set, so memory and storage stay in step. When no project was saved, getProject falls back
 * to the first project in the login info and saves that choice. AppNavigator resets both caches
 * through setConfig(null) and setProject(null).
 */
package app.common

import app.config.AppPreferences
import app.config.JsonHelper
import app.project.model.ProjectConfig
import app.project.model.UserProfile
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.R
import medical.visit.model.AppConfig

object AppConstants {
    // Shortcuts to ProjectStore, as some callers reach them on AppConstants.
    fun getProject() = ProjectStore.getProject()
    fun getLoginInfo() = ProjectStore.getLoginInfo()

    // 状态码
    const val STATUS_ONE = 1
    const val STATUS_TWO = 2
    const val STATUS_THREE = 3

    /**
     * Preference key names; changing a value orphans whatever was stored under the old key.
     */
    const val KEY_IS_FIRST_APP = "is_first_app"
    const val KEY_FIRST_OPEN_ID_CARD = "is_first_open_id_card"

    // 签名相关
    const val KEY_SIGNATURE: String = "signature_key"
    const val KEY_SIGNATURE_DATE: String = "signature_date"
    const val SIGN_SECRET = "YOUR_SIGN_SECRET"

    const val CODE_THREE:Int = 3
    const val CODE_FOUR:Int = 4
    const val CODE_FIVE:Int = 5
    const val CODE_FIFTY_ONE:Int = 51
    const val CODE_FIFTY_TWO:Int = 52
    const val CODE_SIX:Int = 6
    const val CODE_SEVEN:Int = 7
    const val CODE_EIGHT:Int = 8
    const val CODE_TWO: Int = 2


    const val CODE_ONE = 1
    const val CODE_NINE = 9

    // 常用值
    const val VALUE_NA = "NA"
    const val VALUE_ND = "ND"
    const val VALUE_UK = "UK"
    const val VALUE_UC = "UC"

    // 客服电话
    const val SERVICE_PHONE = "4000000000"
    const val SERVICE_PORT = 8233

    // 全局布尔标记
    var flag: Boolean = false

    // 空值文本
    const val EMPTY_TEXT = "无"

    // 模式常量
    const val MODE_EDIT = "edit"
    /**
     * Mode strings are compared as exact lowercase text, so "allocr" and "ocr" are distinct
     * values.
     */
    const val MODE_ALL = "all"
    const val MODE_ALL_OCR = "allocr"
    const val MODE_OCR = "ocr"
    const val MODE_PHOTO = "photo"
    const val MODE_SCALE_OCR = "scaleocr"
    const val MODE_TABLE_OCR = "tableocr"

    // 页面标题
    const val HEADER_MAIN = "header"
    const val HEADER_TASK = "header_task"
    const val HEADER_WEB = "header_web"
    const val HEADER_FOLLOW = "header_follow"
    const val HEADER_SIGN = "header_sign"
    const val HEADER_FEED = "header_feed"
    const val HEADER_OCR_CENT = "header_ocr_cent"
    const val HEADER_OCR_ALI = "header_ocr_ali"
    const val HEADER_VER = "header_ver"
    const val HEADER_IMAGE_OSS = "header_image_oss"

    // 其他常量
    const val KEY_CLICK_HELP_CONFIG = "is_click_help_config"
    const val KEY_UPDATE_USER_TIME = "update_user_time"
    const val KEY_BIOMETRIC_CONFIG = "biometric_config"


    /**
     * Token 相关的键名
     */
    object TokenKeys {
        /** 登录令牌 */
        const val KEY_LOGIN_TOKEN: String = "login_new_token"
    }

    /**
     * 配置相关的键名
     */
    object ConfigStore {
        /** 登录状态 */
        const val KEY_IS_LOGIN: String = "config_is_login"

        /** 用户信息 */
        const val KEY_USER_INFO: String = "config_user_info"

        /** 自动登录 */
        const val KEY_AUTO_LOGIN: String = "config_automatic_login"

        /** 推送ID */
        const val KEY_PUSH_ID: String = "config_push_id"

        /** 项目选择 */
        const val KEY_PROJECT_SELECT: String = "config_project_select"

        /** 签名密钥配置 */
        const val SIGN_KEY_CONFIG: String = "YOUR_SIGN_KEY"

        /** 菜单配置 */
        const val KEY_MENU_XC: String = "config_menu_xc"

        /**
         * Null means either not loaded yet or nothing stored, so getConfig rereads storage on each
         * call until a config is found.
         */
        private var configBean: medical.visit.model.AppConfig? = null

        /**
         * The config read as a property; the same as getConfig().
         */
        val config: medical.visit.model.AppConfig?
            @JvmName("config") get() = getConfig()

        /**
         * 获取配置信息，如果未加载则从存储中读取
         */
        fun getConfig(): medical.visit.model.AppConfig? {
            // Storage is read only while the cache is empty; after that, later changes to
            // menuConfig made outside setConfig are not seen.
            if (configBean == null) {
                val menuConfig: String? = AppPreferences.menuConfig
                // A null or empty stored string leaves the cache null, and the method returns
                // null.
                if (menuConfig != null && !menuConfig.isEmpty()) {
                    configBean = JsonHelper.getInstance().fromJson2<medical.visit.model.AppConfig>(menuConfig, medical.visit.model.AppConfig::class.java) as AppConfig
                }
            }
            return configBean
        }

        /**
         * 设置配置信息
         */
        fun setConfig(configData: medical.visit.model.AppConfig?) {
            // Setting null empties the cache, so the next getConfig reparses whatever toJsonSafe
            // wrote for null.
            this.configBean = configData
            AppPreferences.menuConfig = JsonHelper.getInstance().toJsonSafe(this.configBean)
        }
    }

    /**
     * 项目相关管理类
     */
    object ProjectStore {
        /**
         * 项目信息
         */
        private var projectBean: ProjectConfig? = null

        /**
         * 登录用户的信息
         */
        private var loginBean: UserProfile? = null

        /**
         * The project and the login info read and written as properties; the same as
         * getProject()/setProject() and getLoginInfo()/setLoginInfo().
         */
        var project: ProjectConfig?
            @JvmName("project") get() = getProject()
            /**
             * The setters delegate, so assigning the property also persists the value, just as the
             * methods do.
             */
            @JvmName("project") set(value) = setProject(value)

        var loginInfo: UserProfile?
            @JvmName("loginInfo") get() = getLoginInfo()
            @JvmName("loginInfo") set(value) = setLoginInfo(value)

        /**
         * 获取项目信息
         */
        fun getProject(): ProjectConfig? {
            // A saved selection wins; only when projectSelect is null or empty does the login
            // user's project list decide.
            if (projectBean == null) {
                val json: String? = AppPreferences.projectSelect
                if (json == null || json.isEmpty()) {
                    // 如果没有已保存的项目，则使用登录信息中的项目（如果存在）
                    val loginInfo: UserProfile? = getLoginInfo()
                    // 检查登录信息和项目列表是否有效
                    if (loginInfo == null || loginInfo.project == null || loginInfo.project!!.isEmpty()) {
                        return null // 如果登录信息或项目列表为空，直接返回 null
                    }
                    // 获取项目列表并取第一个项目
                    setProject(loginInfo.project!![0]) // 取项目列表中的第一个项目并保存
                } else {
                    // The parsed project is cached without being written back, since it came from
                    // storage.
                    projectBean = JsonHelper.getInstance().fromJson2<ProjectConfig>(
                        json,
                        ProjectConfig::class.java
                    )
                }
            }
            // This logs on every call, cache hits included, but not on the early null return
            // above.
            AppLog.logWithTag("windowTag", "ProjectBean:$projectBean")
            return projectBean
        }

        /**
         * 设置项目信息
         */
        fun setProject(projectBean: ProjectConfig?) {
            this.projectBean = projectBean
            // 将最新的项目配置转换为 JSON 并保存
            AppPreferences.projectSelect = JsonHelper.getInstance().toJsonSafe(this.projectBean)
        }

        /**
         * 未加载时从存储中读取登录信息
         */
        private fun loadLoginInfo() {
            // Storage is consulted only while loginBean is null, so a set non-null value is kept
            // as is.
            if (loginBean == null) {
                val json: String? = AppPreferences.userInfo
                if (json == null || json.isEmpty()) {
                    // With no stored user info, loginBean stays null and getLoginInfo returns
                    // null.
                    return
                }

                // 从 JSON 中解析登录信息对象
                loginBean = JsonHelper.getInstance().fromJson2<UserProfile>(json, UserProfile::class.java)

                // 检查解析是否成功
                if (loginBean == null) {
                    // 若解析失败，创建一个新的 LoginInfo 实例
                    loginBean = UserProfile()

                    // 跳转至登录页面
                    AppNavigator.restartToLogin()

                    // 显示登出提示信息
                    ToastUtils.show(MyApp.getInstance().getResources().getString(R.string.login_out_reset))
                }
            }
        }

        /**
         * 从登录获取到的用户信息
         */
        fun getLoginInfo(): UserProfile? {
            loadLoginInfo()
            return loginBean
        }

        /**
         * 设置登录信息
         */
        fun setLoginInfo(loginInfo: UserProfile?) {
            // Only memory is updated; userInfo in storage is not written. Passing null makes
            // loadLoginInfo reload the stored JSON at once, so null does not clear the login when
            // userInfo is still stored.
            this.loginBean = loginInfo
            loadLoginInfo()
        }
    }

    /**
     * Its single value is carried by MsgTypeHolder.
     */
    enum class EventType {
        UPDATE_PROJECT_DATA
    }
}
