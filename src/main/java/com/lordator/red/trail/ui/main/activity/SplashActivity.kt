/*
 * Waits one second after the view is built, then either resumes a saved login in MainActivity or
 * sends the user to LoginActivity. Resuming needs the logged-in flag, a saved profile JSON and an
 * automaticLogin time less than 3 days old. Every other path clears the flag and the token before
 * going to login. onDestroy clears the handler so the delayed check cannot run after the screen is
 * gone.
 */
package com.lordator.red.trail.ui.main.activity

import android.os.Handler
import android.os.Looper
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.login.activity.LoginActivity
import app.common.ActivityLauncher
import app.common.AppLog
import app.common.AppConstants.ProjectStore
import app.common.TimeUtil
import app.config.AppPreferences
import app.config.JsonHelper
import app.project.model.UserProfile
import java.util.Date

class SplashActivity : BaseActivity() {

    private var handler: Handler? = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initView2() {
        setStatusBarColor(R.color.white)
        scheduleCheckLogin()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending check and nulls the handler, so a later postDelayed call does nothing.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    private fun scheduleCheckLogin() {
        handler?.postDelayed(Runnable { checkLogin() }, 1000)
    }

    private fun gotoLogin() {
        ActivityLauncher.startActivity(this, LoginActivity::class.java)
        finish()
    }

    private fun checkLogin() {
        val configLoginType = AppPreferences.isLoggedIn
        AppLog.logWithTag("loginTag", "configLoginType:$configLoginType")

        if (configLoginType) {
            val userInfo = AppPreferences.userInfo
            AppLog.logWithTag("loginTag", "userInfo:$userInfo")
            if (!userInfo.isNullOrEmpty()) {
                // The profile is put into ProjectStore before the time check, so it stays there
                // even when the time check sends the user to login.
                val userProfile = JsonHelper.instance.fromJson2(userInfo, UserProfile::class.java) as UserProfile
                ProjectStore.loginInfo = userProfile

                val time = AppPreferences.automaticLogin
                AppLog.logWithTag("loginTag", "automaticLogin:$time")
                if (!time.isNullOrEmpty()) {
                    val lastLoginDate = TimeUtil.parseDateTime(time)
                    val day = TimeUtil.daysBetween(lastLoginDate, Date())
                    AppLog.logWithTag("loginTag", "day:$day")
                    // 自动登录只在上次登录 3 天内有效
                    if (day != -1 && day < 3) {
                        gotoMain()
                        return
                    }
                }
            }
        }

        AppPreferences.isLoggedIn = false
        AppPreferences.loginToken = ""
        gotoLogin()
    }

    override fun isFullScreen(): Boolean = true




    private fun gotoMain() {
        ActivityLauncher.startActivity(this, MainActivity::class.java)
        finish()
    }
}
