/*
 * Builds the menu/config request from the logged-in user's id and the current project's id. It
 * then runs the request through DataRequester, wrapped in ConfigLoadCallback, so a successful load
 * also updates ConfigStore before the listener hears of it.
 */
package app.config

import app.callback2.LoadCallback
import app.common.AppConstants
import app.network.ApiClient
import app.network.DataRequester
import medical.visit.model.AppConfig

/**
 * 配置加载器
 */
object ConfigLoader {

    // 拉取配置信息
    fun loadConfig(loadListener: LoadCallback<AppConfig>?) {
        val requestMenu = DataRequester.getInstance()
        val menuPost = ApiClient.instance.apiService
        val userInfo = AppConstants.ProjectStore.loginInfo
        val userId: String? = userInfo?.userId
        // Stays null when no project is selected, and the request is then sent with a null stage;
        // userId is likewise null without login info.
        var stageId: String? = null

        val proConfig = AppConstants.ProjectStore.project
        if (proConfig != null) {
            stageId = proConfig.id
        }

        val call = menuPost.getMenu(userId, stageId)

        requestMenu.loadWithSimpleListener<AppConfig>(call, ConfigLoadCallback(loadListener))
    }
}
