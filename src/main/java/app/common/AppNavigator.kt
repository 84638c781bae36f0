/*
 * Sends the user back to LoginActivity in a fresh task and resets login state. restartToLogin is a
 * full reset that also erases the stored user info. forceLogout keeps the stored user info but
 * re-enables biometric login through AppPreferences.
 */
package app.common

import android.content.Intent
import app.common.AppConstants.ConfigStore
import app.common.AppConstants.ProjectStore
import app.config.AppPreferences
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.ui.login.activity.LoginActivity
import medical.visit.model.AppConfig

/**
 * 统一应用导航
 */
object AppNavigator {

    /**
     * 跳转到登录页面并重置为完全未登录状态。
     */
    fun restartToLogin() {
        val intent = Intent(MyApp.getInstance(), LoginActivity::class.java)
        // NEW_TASK is required because the start comes from the application context, not an
        // activity; CLEAR_TASK removes every activity already in the task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        MyApp.getInstance().startActivity(intent)

        AppPreferences.isLoggedIn = false
        // Stored user info is erased, but ProjectStore's in-memory loginBean is not touched here.
        AppPreferences.userInfo = ""
        ConfigStore.setConfig(null as AppConfig?)
        ProjectStore.setProject(null)
        AppPreferences.loginToken = ""
    }

    /**
     * 强制退出到登录页面。
     */
    fun forceLogout() {
        val intent = Intent(MyApp.getInstance(), LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        MyApp.getInstance().startActivity(intent)

        AppPreferences.isLoggedIn = false
        AppPreferences.loginToken = ""
        ConfigStore.setConfig(null as AppConfig?)
        ProjectStore.setProject(null)
        // Unlike restartToLogin, userInfo stays stored, and biometric login is turned back on.
        AppPreferences.enableBiometric()
    }
}
