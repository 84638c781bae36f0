/*
 * Walks the feedback flow from the settings page against the test backend. Commits are first
 * refused for a missing type, then for missing text. The test then picks the first offered type,
 * attaches an album picture that must upload, and sees one commit refused because the type was
 * removed on the server before a last commit succeeds. The commitToast helper resets toasts, taps
 * commit and waits past the double-tap guard, so each check sees only the toast from that tap. The
 * backend's type list is changed in place and restored in finally, keeping its first entry for
 * later steps.
 */
package com.lordator.red.trail.ui.settings.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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

/** J18: feedback with a type, a text and a picture is saved on the server. */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    @Before
    fun logIn() {
        AppRun.useBackend()
        AppRun.logIn("cra01", "P001")
        // The album choice needs camera and storage permissions, granted on the application
        // shadow.
        shadowOf(AppRun.app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    private fun FeedbackActivity.commitToast(): String? {
        ShadowToast.reset()
        findViewById<View>(R.id.card_commit).performClick()
        AppRun.runFor(350) // past the 300 ms guard against double taps
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun feedbackWithTypeTextAndPictureIsSaved() {
        val settings = AppRun.start(UserActivity::class.java)
        settings.findViewById<View>(R.id.ll_feedback).performClick()
        val feedback = AppRun.next(settings) as FeedbackActivity
        AppRun.runFor(300)

        // type and text are required
        assertEquals(feedback.getString(R.string.please_feed_type), feedback.commitToast())
        feedback.findViewById<View>(R.id.rl_select_type).performClick()
        AppRun.runFor(100)
        AppRun.click(AppRun.windows().last(), "确定") // the first type the server offers
        assertEquals("功能异常", feedback.findViewById<TextView>(R.id.tv_feed_type).text.toString())
        assertEquals(feedback.getString(R.string.please_description), feedback.commitToast())
        feedback.findViewById<EditText>(R.id.et_feed).setText("列表加载慢")

        // one picture from the album, uploaded to the server
        val picture = File(AppRun.app.filesDir, "screen.jpg")
        // This writes a real 48×48 JPEG, so the Uri returned as the album result points at a
        // readable file.
        picture.outputStream().use { Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val grid = feedback.findViewById<RecyclerView>(R.id.rec_photo)
        grid.getChildAt(0).performClick() // the add tile
        AppRun.runFor(100)
        AppRun.click(AppRun.windows().last(), "相册选择")
        // The album choice starts an activity for result, and the test answers that request
        // directly with RESULT_OK and the file's Uri.
        val pick = shadowOf(feedback).nextStartedActivityForResult
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The upload count is taken before the wait, so only an upload that happens after the pick
        // satisfies it.
        val uploads = AppRun.backend.state.uploadLogs.size
        assertTrue(AppRun.runUntil(10_000) { AppRun.backend.state.uploadLogs.size > uploads })
        AppRun.runFor(300)

        // A refusal from the server (the type was withdrawn meanwhile) shows its message once.
        val types = AppRun.backend.state.feedbackTypes as MutableList<String>
        types.remove("功能异常")
        try {
            feedback.commitToast()
            // The test waits for the first toast, then 300 ms more, so a second toast from the
            // same refusal would raise the count above 1.
            assertTrue(AppRun.runUntil { ShadowToast.shownToastCount() > 0 })
            AppRun.runFor(300)
            assertEquals(1, ShadowToast.shownToastCount())
            assertEquals("反馈类型不存在", ShadowToast.getTextOfLatestToast())
        } finally {
            // The type goes back at index 0, which keeps it the first type offered.
            types.add(0, "功能异常")
        }
        // The list size before the commit lets drop(saved).single() demand exactly one new stored
        // entry.
        val saved = AppRun.backend.state.feedback.size
        feedback.findViewById<View>(R.id.card_commit).performClick()
        assertTrue(AppRun.runUntil { feedback.findViewById<View>(R.id.ll_result).visibility == View.VISIBLE })
        // A successful commit shows the result view and hides the form.
        assertEquals(View.GONE, feedback.findViewById<View>(R.id.ll_feed).visibility)
        val entry = AppRun.backend.state.feedback.drop(saved).single()
        assertEquals("列表加载慢", entry.get("feedback").asString)
        assertEquals("功能异常", entry.get("feedbackType").asString)
        assertEquals("cra01", entry.get("loginName").asString)
        assertEquals("P001", entry.get("projectId").asString)
        val image = entry.get("images").asString
        // The stored image must be a URL under the backend's files/ path, which ties it to the
        // upload above.
        assertTrue(image, image.startsWith(AppRun.backend.baseUrl + "files/"))
    }
}
