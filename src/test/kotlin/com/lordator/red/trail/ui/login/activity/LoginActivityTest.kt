/*
 * Covers every way into the app from LoginActivity: the first-start agreement dialog, password
 * login, SMS-code login, fingerprint unlock and face login. Each test starts a fresh LoginActivity
 * against the backend that AppRun.useBackend selects. It then types into the shared account and
 * secret fields and clicks through the click helper, which waits past the double-tap guard.
 * nextScreen only peeks at the started intent, so a test can still take that same intent
 * afterwards with nextStartedActivity. Toasts are captured with toastAfter, which resets the toast
 * record before running the action.
 */
package com.lordator.red.trail.ui.login.activity

import android.app.Activity
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.common.AppConstants.ProjectStore
import app.common.AppNavigator
import app.config.AppPreferences
import app.config.JsonHelper
import app.project.model.UserProfile
import com.facepp.library.OpenglActivity
import com.facepp.library.data.XmlConfig
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.main.activity.MainActivity
import com.lordator.red.trail.ui.main.activity.SelectProjectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J01 privacy agreement, J03 password login, J04 SMS login, J05 fingerprint, J06 face. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun pointAtBackend() {
        AppRun.useBackend()
    }

    /**
     * The second field holds the password in password mode and the SMS code in SMS mode, as the
     * SMS test uses it.
     */
    private fun LoginActivity.type(account: String, secret: String) {
        findViewById<EditText>(R.id.et_username).setText(account)
        findViewById<EditText>(R.id.et_pwd).setText(secret)
    }

    private fun LoginActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        AppRun.runFor(400) // the app ignores a second tap on a view within 300 ms
    }

    /** Waits for the screen the login hands on to. */
    private fun nextScreen(from: Activity): String? {
        // Peeking leaves the intent queued, so a later nextStartedActivity call in the same test
        // can still inspect its extras.
        AppRun.runUntil { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).peekNextStartedActivity()?.component?.className
    }

    private fun toastAfter(action: () -> Unit): String? {
        // Resetting first ensures the returned text comes from this action and not from an earlier
        // one.
        ShadowToast.reset()
        action()
        AppRun.runUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun privacyAgreementShowsUntilAgreed() {
        val login = AppRun.start(LoginActivity::class.java)
        // On the first start the agreement dialog is open at once and cannot be dismissed by
        // cancelling.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        val page = shadowOf(dialog.findViewById<android.webkit.WebView>(R.id.web_agree)).lastLoadedUrl
        // The agreement page is loaded from the backend's base URL; the URL is passed as the
        // failure message so a wrong page is visible in the report.
        assertTrue(page, page.startsWith(AppRun.backend.baseUrl))

        // Agreeing closes the dialog and sets AppPreferences.isFirstApp to true; with that set, a
        // later LoginActivity shows no dialog.
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(AppPreferences.isFirstApp)
        login.finish()

        // Resetting makes sure the null check below only sees dialogs opened by the second start.
        ShadowDialog.reset()
        AppRun.start(LoginActivity::class.java)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun passwordLoginSavesSessionAndOpensProjectChoiceOrMain() {
        // crc01 is in two projects: the project choice opens, marked as coming from login
        val login = AppRun.start(LoginActivity::class.java)
        login.type("crc01", "123456")
        login.click(R.id.btn_login)
        assertEquals(SelectProjectActivity::class.java.name, nextScreen(login))
        // This consumes the intent that nextScreen only peeked at, and checks that it carries
        // isLogin set to true.
        assertTrue(shadowOf(login).nextStartedActivity.getBooleanExtra("isLogin", false))
        assertTrue(AppPreferences.isLoggedIn)
        // The session profile is stored as UserProfile JSON and must belong to crc01, user U001.
        assertEquals("U001", JsonHelper.instance.fromJson2(AppPreferences.userInfo, UserProfile::class.java)!!.userId)

        // cra01 has one trial project: it is chosen and the main screen opens
        val second = AppRun.start(LoginActivity::class.java)
        second.type("cra01", "123456")
        second.click(R.id.btn_login)
        assertEquals(MainActivity::class.java.name, nextScreen(second))
        // With a single project, login stores that project in ProjectStore itself instead of
        // asking the user to choose.
        assertEquals("P001", ProjectStore.project!!.id)
        assertTrue(second.isFinishing)
    }

    @Test
    fun wrongPasswordOrEmptyFieldsAreRefusedAndLoginStays() {
        val login = AppRun.start(LoginActivity::class.java)
        login.type("crc01", "654321")
        // A wrong password and an empty password each produce their own toast.
        assertEquals("账号或密码错误", toastAfter { login.click(R.id.btn_login) })
        login.type("crc01", "")
        assertEquals(login.getString(R.string.account_or_password_canot_be_empty), toastAfter { login.click(R.id.btn_login) })
        // After both failures nothing was started, no session was saved, and the button shows the
        // login text again.
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(AppPreferences.isLoggedIn)
        assertEquals(login.getString(R.string.login), login.findViewById<TextView>(R.id.btn_login).text.toString())
    }

    @Test
    fun smsCodeLoginUsesTheCodeTheServerSent() {
        val login = AppRun.start(LoginActivity::class.java)
        // Switching to phone mode shows the send-code button.
        login.click(R.id.tv_phone_number)
        val send = login.findViewById<TextView>(R.id.tv_send_code)
        assertEquals(View.VISIBLE, send.visibility)

        // a malformed number is refused before any request
        login.type("1380000", "")
        // A seven-digit number is rejected before any request is made.
        assertEquals(login.getString(R.string.no_phone_number), toastAfter { login.click(R.id.tv_send_code) })

        login.type("13800000001", "")
        login.click(R.id.tv_send_code)
        // While the countdown runs, the button cannot be clicked.
        assertTrue(AppRun.runUntil { send.text.toString().endsWith("s") })
        assertFalse(send.isClickable)
        // The code is taken from the backend's record of what it sent to that number.
        val code = AppRun.backend.state.smsCodes["13800000001"]!!

        login.type("13800000001", "000000")
        assertEquals("验证码错误或已过期", toastAfter { login.click(R.id.btn_login) })

        login.type("13800000001", code)
        login.click(R.id.btn_login)
        assertEquals(SelectProjectActivity::class.java.name, nextScreen(login))
        assertTrue(AppPreferences.isLoggedIn)
    }

    @Test
    fun fingerprintUnlocksTheStoredProfile() {
        // no stored profile: nothing to unlock
        val first = AppRun.start(LoginActivity::class.java)
        // With no saved profile, the fingerprint button shows a toast and does nothing else.
        assertEquals(first.getString(R.string.no_user_infor), toastAfter { first.click(R.id.tv_zwdl) })
        first.finish()

        // a logout keeps the profile of the last login and turns fingerprint login on
        AppRun.logIn("cra01", "P001")
        AppNavigator.forceLogout()
        val manager = AppRun.app.getSystemService(BiometricManager::class.java)
        // The biometric manager is told it can authenticate, so the screen's check passes and a
        // prompt can open.
        Shadow.extract<ShadowBiometricManager>(manager).setCanAuthenticate(true)

        // This starts login with the very intent that forceLogout started on the application, so
        // any extras it carries reach the screen.
        val login = AppRun.start(LoginActivity::class.java, shadowOf(AppRun.app).nextStartedActivity)
        assertEquals("cra01", login.findViewById<EditText>(R.id.et_username).text.toString())
        ShadowToast.reset()
        login.click(R.id.tv_zwdl)
        // If no prompt appears, the latest toast becomes the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.runUntil { ShadowBiometricPrompt.getCurrentPrompt() != null })
        ShadowToast.reset()
        // A successful biometric result goes to MainActivity with the unlock toast and restores
        // the logged-in flag.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        assertEquals(MainActivity::class.java.name, nextScreen(login))
        assertEquals(login.getString(R.string.unlock_successful), ShadowToast.getTextOfLatestToast())
        assertTrue(AppPreferences.isLoggedIn)
    }

    @Test
    fun faceLoginNeedsEnrolmentAndStaysOnCancel() {
        val login = AppRun.start(LoginActivity::class.java)
        assertEquals(login.getString(R.string.no_face), toastAfter { login.click(R.id.tv_kjdl) })

        // Writing a userid into XmlConfig makes face login available; that id is passed on to the
        // face activity as an extra.
        XmlConfig(login).put("userid", "U001")
        login.click(R.id.tv_kjdl)
        val face = shadowOf(login).nextStartedActivityForResult
        assertEquals(OpenglActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("U001", face.intent.getStringExtra("userid"))
        // A cancelled face result starts nothing and leaves the login screen open.
        shadowOf(login).receiveResult(face.intent, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
    }
}
