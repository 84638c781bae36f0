/*
 * Runs the launcher through AppRun.launch, which returns the activity it lands on. The test checks
 * the three cases: no session, a fresh session and an expired one. saveSession writes what an
 * earlier login leaves behind, including the last-login time as a minute-precision string. The
 * launcher compares that time against a three-day limit.
 */
package com.lordator.red.trail.ui.main.activity

import app.common.SharedPrefs
import app.common.TimeUtil
import app.config.AppPreferences
import app.config.JsonHelper
import app.project.model.UserProfile
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.ui.login.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** J02: the launcher resumes a saved session of under 3 days, else it goes to login. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun pointAtBackend() {
        AppRun.useBackend()
    }

    /**
     * The last-login time is read back from the config_automatic_login string, so its format must
     * match what the launcher parses.
     */
    private fun saveSession(lastLogin: String) {
        val profile = UserProfile().apply { userId = "U001"; loginName = "crc01"; realName = "张协调" }
        AppPreferences.isLoggedIn = true
        AppPreferences.userInfo = JsonHelper.instance.toJsonSafe(profile)
        SharedPrefs.putString("config_automatic_login", lastLogin)
        AppPreferences.setClickHelpConfig() // a returning user has seen the help guide
    }

    @Test
    fun freshInstallGoesToLogin() {
        assertEquals(LoginActivity::class.java, AppRun.launch().javaClass)
    }

    @Test
    fun freshSessionGoesToMain() {
        // The current time is well under three days old, so the session is resumed.
        saveSession(TimeUtil.currentDateTime())
        assertEquals(MainActivity::class.java, AppRun.launch().javaClass)
    }

    @Test
    fun sessionOfThreeDaysGoesToLoginAndIsCleared() {
        // 3*24*3600*1000 = 259,200,000 ms, and the extra 60,000 ms puts the time one minute past
        // three days; the minute-precision format drops seconds, and the extra minute keeps the
        // value past the limit even so.
        val threeDaysAgo = Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 60_000)
        saveSession(TimeUtil.formatDate(threeDaysAgo, "yyyy-MM-dd HH:mm"))
        assertEquals(LoginActivity::class.java, AppRun.launch().javaClass)
        // An expired session is also cleared, not merely skipped.
        assertFalse(AppPreferences.isLoggedIn)
    }
}
