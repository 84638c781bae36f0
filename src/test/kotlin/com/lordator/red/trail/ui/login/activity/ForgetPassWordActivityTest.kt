/*
 * Drives the forgotten-password flow from the login screen to the reset screen, then to the
 * new-password screen, against the backend that AppRun.useBackend selects. The SMS code is read
 * from the backend's state and not from the UI. So the send-code step has to finish before the
 * code is looked up. Every toast check goes through toastOnClick, which clears old toasts and
 * waits out the tap guard, so consecutive taps on the same button are all handled. The final
 * assertion reads the user record directly to prove the new password was stored.
 */
package com.lordator.red.trail.ui.login.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J07: a forgotten password is reset with an SMS code, then a new password entered twice. */
@RunWith(RobolectricTestRunner::class)
class ForgetPassWordActivityTest {

    /**
     * A getter, not a cached value: each read looks up U003 again, so it sees the record as the
     * backend holds it now; the !! fails the test at once if that user is absent.
     */
    private val pi get() = AppRun.backend.state.user("U003")!!

    @Before
    fun pointAtBackend() {
        AppRun.useBackend()
    }

    @After
    fun restorePassword() {
        // Holds the state object's monitor while rewriting the record, so the write does not
        // interleave with other code that synchronizes on the same object.
        synchronized(AppRun.backend.state) { pi.addProperty("password", "123456") } // other tests log in as pi01
    }

    private fun Activity.fill(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.toastOnClick(id: Int): String? {
        // Clearing first means a toast left by an earlier step cannot satisfy the wait below.
        ShadowToast.reset()
        findViewById<View>(id).performClick()
        AppRun.runUntil { ShadowToast.getTextOfLatestToast() != null }
        AppRun.runFor(350) // past the screen's 300 ms guard against double taps
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun resetWithSmsCodeStoresTheNewPassword() {
        val login = AppRun.start(LoginActivity::class.java)
        login.findViewById<View>(R.id.tv_forget_pass).performClick()
        val forget = AppRun.next(login) as ForgetPassWordActivity

        forget.fill(R.id.et_phone, "13800000003")
        assertEquals("账号不能为空", forget.toastOnClick(R.id.card_after))
        forget.fill(R.id.et_user, "pi01")
        forget.findViewById<View>(R.id.tv_send_code).performClick()
        // Once the send request succeeds, the button's label becomes a countdown ending in "s".
        // Waiting for that guarantees the code is already in smsCodes when it is read next.
        assertTrue(AppRun.runUntil { forget.findViewById<TextView>(R.id.tv_send_code).text.toString().endsWith("s") })
        val code = AppRun.backend.state.smsCodes["13800000003"]!!

        // A wrong code is tried first, to show that a rejected code keeps the user on this screen.
        forget.fill(R.id.ed_code, "000000")
        assertEquals("验证码错误或已过期", forget.toastOnClick(R.id.card_after))
        forget.fill(R.id.ed_code, code)
        forget.findViewById<View>(R.id.card_after).performClick()
        // A correct code finishes this screen, and AppRun.next then picks up the activity it
        // started.
        assertTrue(AppRun.runUntil { forget.isFinishing })
        val setPass = AppRun.next(forget) as SettingForgetPassActivity
        assertEquals("13800000003", setPass.findViewById<TextView>(R.id.tv_user_mobile).text.toString())

        setPass.fill(R.id.et_password, "abc123")
        setPass.fill(R.id.et_password_confirm, "abc124")
        assertEquals("两次密码不一致", setPass.toastOnClick(R.id.card_confirm))
        setPass.fill(R.id.et_password_confirm, "abc123")
        assertEquals("密码重置成功", setPass.toastOnClick(R.id.card_confirm))
        assertTrue(setPass.isFinishing)
        // The check goes through the backend record, not the UI, so it proves the reset really
        // persisted.
        assertEquals("abc123", pi.get("password").asString)
    }
}
