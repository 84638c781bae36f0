/*
 * Exercises the account screen of a crc01 session. The test checks the user shown and an avatar
 * picked from the album reaching the server as a JPEG. It checks that switching hospital puts the
 * chosen one first, and that a cancelled face enrolment stores nothing and says so. Camera and
 * storage are granted in setup, so the picker and face flows are not stopped by permission
 * requests. Album and face results are handed back by hand through Robolectric's receiveResult.
 */
package com.lordator.red.trail.ui.settings.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.common.AppConstants.ProjectStore
import com.facepp.library.OpenglActivity
import com.facepp.library.data.XmlConfig
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** My account: J12 account and avatar upload, J13 switch hospital, J14 face enrolment. */
@RunWith(RobolectricTestRunner::class)
class UserDetailsActivityTest {

    @Before
    fun logIn() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
        shadowOf(AppRun.app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    /**
     * Reads a TextView's text as a plain String, so assertEquals compares strings rather than
     * CharSequences.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun accountShowsTheUserAndAPickedAvatarIsUploaded() {
        val details = AppRun.start(UserDetailsActivity::class.java)
        assertEquals("crc01", details.text(R.id.tv_account))
        assertEquals("张协调", details.text(R.id.tv_name))

        val picture = File(AppRun.app.filesDir, "avatar.jpg")
        // Writes a real 64 by 64 JPEG, so what the backend stores can be checked byte by byte.
        picture.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val uploads = AppRun.backend.state.uploadLogs.size
        details.findViewById<View>(R.id.ll_user_images).performClick()
        AppRun.runFor(100)
        AppRun.click(AppRun.windows().last(), "相册选择")
        val pick = shadowOf(details).nextStartedActivityForResult
        // The album is opened with ACTION_GET_CONTENT, and the result is answered to that very
        // intent.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        assertTrue(AppRun.runUntil(10_000) { AppRun.backend.state.uploadLogs.size > uploads })
        // Takes the newest upload logged for U001, the user behind crc01, and skips uploads from
        // other accounts.
        val upload = AppRun.backend.state.uploadLogs.last { it.get("userId")?.asString == "U001" }
        // The backend keeps files under the last path segment of the upload's URL.
        val stored = AppRun.backend.state.files[upload.get("url").asString.substringAfterLast('/')]!!
        assertEquals(0xFF.toByte(), stored[0]) // a JPEG
        assertEquals(0xD8.toByte(), stored[1])
    }

    @Test
    fun switchingHospitalPutsTheChosenOneFirst() {
        val details = AppRun.start(UserDetailsActivity::class.java)
        // The hospital line shows the first hospital followed by 等, and the arrow marks it as
        // changeable.
        assertEquals("第一人民医院 等", details.text(R.id.tv_hospital))
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.iv_hospital_next).visibility)

        details.findViewById<View>(R.id.ll_update_hospital).performClick()
        val hospitals = AppRun.next(details) as HospitalActivity
        AppRun.runFor(100)
        AppRun.click(hospitals.window.decorView, "市中心医院")
        assertTrue(hospitals.isFinishing)
        // The chosen hospital is moved to index 0 of the current project's hospital list.
        assertEquals("市中心医院", ProjectStore.project!!.hospitalDDL!![0]!!.name)
        // A newly started account screen reads the reordered list, so the change outlasts the
        // hospital screen.
        assertEquals("市中心医院 等", AppRun.start(UserDetailsActivity::class.java).text(R.id.tv_hospital))
    }

    @Test
    fun faceEnrolmentOpensTheFaceScreenAndACancelEnrolsNothing() {
        val details = AppRun.start(UserDetailsActivity::class.java)
        details.findViewById<View>(R.id.ll_renlian_office).performClick()
        val auth = AppRun.next(details) as AuthActivity
        assertEquals("未录入人脸", auth.text(R.id.tv_auth_state))

        auth.findViewById<View>(R.id.card_auth).performClick()
        val face = shadowOf(auth).nextStartedActivityForResult
        assertEquals(OpenglActivity::class.java.name, face.intent.component!!.className)
        // The face screen receives the signed-in user's id as the userid extra.
        assertEquals("U001", face.intent.getStringExtra("userid"))
        ShadowToast.reset()
        // A RESULT_CANCELED with no data is what the face screen returns when enrolment is
        // abandoned.
        shadowOf(auth).receiveResult(face.intent, Activity.RESULT_CANCELED, null) // the face SDK stand-in's answer
        assertEquals("人脸录入失败", ShadowToast.getTextOfLatestToast())
        // Reading userid with a default of "" confirms that the face library's config still holds
        // no user id after the cancel.
        assertEquals("", XmlConfig(auth)["userid", ""])
        assertEquals("未录入人脸", auth.text(R.id.tv_auth_state))
    }
}
