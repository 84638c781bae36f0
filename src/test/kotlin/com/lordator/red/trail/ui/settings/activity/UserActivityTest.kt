/*
 * Exercises the settings screen of a cra01 session. Logging out is checked after the confirmation
 * sheet, and the cache size is checked before and after clearing. The About screen must show the
 * version, and an update check with no new version must show its toast. tap clears the toasts,
 * clicks a row and returns the toast the click produced.
 */
package com.lordator.red.trail.ui.settings.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.config.AppPreferences
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.login.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The settings screen: J10 log out, J16 update check, J17 clear cache, J19 About. */
@RunWith(RobolectricTestRunner::class)
class UserActivityTest {

    @Before
    fun logIn() {
        AppRun.useBackend()
        AppRun.logIn("cra01", "P001")
    }

    /**
     * runUntil gives up after its timeout, so a click with no toast returns null rather than
     * hanging.
     */
    private fun UserActivity.tap(id: Int): String? {
        ShadowToast.reset()
        findViewById<View>(id).performClick()
        AppRun.runUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun logoutAfterConfirmReturnsToLoginAndKeepsTheProfile() {
        val settings = AppRun.start(UserActivity::class.java)
        settings.findViewById<View>(R.id.btn_exit_login).performClick()
        AppRun.runFor(100)
        // The confirmation sheet is the newest window, so its texts and its log-off button are
        // found there.
        val sheet = AppRun.windows().last()
        assertTrue(AppRun.texts(sheet).contains(settings.getString(R.string.no_history_will_be_deleted_after_exit)))
        AppRun.click(sheet, settings.getString(R.string.log_off))

        val login = shadowOf(AppRun.app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK, so the bit test confirms no
        // screen is left behind it.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(settings.isFinishing)
        assertFalse(AppPreferences.isLoggedIn)
        // The chosen project is reset to an empty string, while the stored user info below is
        // kept.
        assertEquals("", AppPreferences.projectSelect)
        assertTrue(AppPreferences.userInfo!!.contains("cra01")) // kept for the next login
        // Biometric login stays enabled after logging out.
        assertTrue(AppPreferences.isBiometricEnabled())
    }

    @Test
    fun clearCacheEmptiesTheCacheAndShowsTheNewSize() {
        // 3 × 1024 × 1024 bytes is 3 MiB, which the screen shows as 3.00MB, so the size is counted
        // in steps of 1024 with two decimals.
        File(AppRun.app.cacheDir, "pages.bin").writeBytes(ByteArray(3 * 1024 * 1024))
        val settings = AppRun.start(UserActivity::class.java)
        val size = settings.findViewById<TextView>(R.id.tv_cache)
        assertEquals("3.00MB", size.text.toString())

        assertEquals(settings.getString(R.string.clear_success), settings.tap(R.id.ll_clear_cache))
        assertFalse(File(AppRun.app.cacheDir, "pages.bin").exists())
        // The label is refreshed after clearing, so it reads 0.00MB without reopening the screen.
        assertEquals("0.00MB", size.text.toString())
    }

    @Test
    fun aboutShowsTheAppVersion() {
        val settings = AppRun.start(UserActivity::class.java)
        val version = settings.findViewById<TextView>(R.id.tv_versioncode).text.toString()
        // The version read from settings is what About must show with a V in front, so it must not
        // be blank.
        assertNotEquals("", version)
        settings.findViewById<View>(R.id.ll_about).performClick()
        val about = AppRun.next(settings) as AboutActivity
        val shown = AppRun.texts(about.window.decorView)
        assertTrue(shown.toString(), shown.contains("V$version"))
        assertTrue(shown.contains(about.getString(R.string.app_name)))
    }

    @Test
    fun updateCheckWithoutNewVersionSaysSoAndClosesTheLoading() {
        val settings = AppRun.start(UserActivity::class.java)
        assertEquals(settings.getString(R.string.no_version), settings.tap(R.id.ll_version))
        // Only the activity's own window may remain, so the loading shown during the check must
        // have been dismissed.
        assertFalse(AppRun.windows().any { it !== settings.window.decorView })
    }
}
