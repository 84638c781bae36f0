/*
 * Checks that the password change screen reaches the server only with the right old password. A
 * wrong old password is refused, the screen stays open and the stored password is unchanged. The
 * right one shows success, closes the screen and stores the new password. Each test logs in as
 * pi01, and restorePassword puts the stored password back afterwards.
 */
package com.lordator.red.trail.ui.settings.activity

import android.widget.EditText
import android.view.View
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J11: the password is changed on the server only with the right old password. */
@RunWith(RobolectricTestRunner::class)
class UpdateUserPwdActivityTest {

    /**
     * A getter, not a stored value, so every read fetches user U003 from the backend and sees the
     * password as it is at that moment.
     */
    private val pi get() = AppRun.backend.state.user("U003")!!

    @Before
    fun logIn() {
        AppRun.useBackend()
        AppRun.logIn("pi01", "P001")
    }

    @After
    fun restorePassword() {
        // Writes while holding the lock on the backend's state object, so the reset does not
        // overlap other access done under the same lock.
        synchronized(AppRun.backend.state) { pi.addProperty("password", "123456") } // other tests log in as pi01
    }

    /**
     * Types the new password into both the password and the confirm field, so only the old
     * password can decide the outcome.
     */
    private fun UpdateUserPwdActivity.submit(old: String, new: String): String? {
        findViewById<EditText>(R.id.et_old_password).setText(old)
        findViewById<EditText>(R.id.et_password).setText(new)
        findViewById<EditText>(R.id.et_password_confirm).setText(new)
        ShadowToast.reset()
        findViewById<View>(R.id.card_confirm).performClick()
        // Waits for the toast from the server's answer, then for the double-tap guard, so the next
        // submit's click is not swallowed.
        AppRun.runUntil { ShadowToast.getTextOfLatestToast() != null }
        AppRun.runFor(350) // past the 300 ms guard against double taps
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun wrongOldPasswordIsRefusedAndTheRightOneChangesIt() {
        val screen = AppRun.start(UpdateUserPwdActivity::class.java)
        assertEquals("原密码错误", screen.submit("111111", "pw7654"))
        assertFalse(screen.isFinishing)
        // The refused attempt must leave the stored password at its starting value.
        assertEquals("123456", pi.get("password").asString)

        assertEquals("密码修改成功", screen.submit("123456", "pw7654"))
        assertTrue(screen.isFinishing)
        assertEquals("pw7654", pi.get("password").asString)
    }
}
