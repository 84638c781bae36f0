/*
 * Follows a site user from the 知情同意书 review of a fresh PT003 copy to DoubtPhotoActivity and
 * through a photo replacement. The screen must show the seeded question's category and note; a new
 * photo is then picked from the album by answering the picker's result with a small PNG written to
 * the cache dir. The upload is seen when the backend's file count grows. A commit without an
 * explanation is refused; with one, the screen finishes with RESULT_OK and module M04 holds one
 * image carrying the remark and the URL returned in EXTRA_RESULT_DATA.
 */
package com.lordator.red.trail.ui.task.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.visit.activity.VisitScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J54: the site resolves a questioned photo of a submitted module by uploading a new one, from the module review's photo strip. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class DoubtPhotoActivityTest {

    @Test
    fun siteReplacesAQuestionedPhoto() {
        VisitScreens.session("crc01")
        val ids = AppRun.copySubject("PT003")
        val visit = VisitScreens.openVisit(ids.getValue("PT003"), "筛选期")
        AppRun.click(visit.window.decorView, "知情同意书")
        val review = AppRun.next(visit)!!
        AppRun.runFor(2000)
        // Taps the item at position 1 of the review's photo strip, which the test expects to open
        // DoubtPhotoActivity.
        review.findViewById<View>(R.id.photo_view).findViewById<RecyclerView>(R.id.rec_photo).getChildAt(1).performClick()
        val doubt = AppRun.next(review) as DoubtPhotoActivity
        AppRun.runFor(500)
        val texts = AppRun.texts(doubt.window.decorView)
        assertTrue(texts.toString(), "质疑类别：图片模糊" in texts && "说明：请重新拍摄签字页" in texts)

        // The new photo, picked from the album: the system picker hands back a file.
        doubt.findViewById<RecyclerView>(R.id.rec_photo).getChildAt(0).performClick()
        AppRun.runFor(300)
        AppRun.click(AppRun.windows().last(), "相册选择")
        val picked = File(doubt.cacheDir, "consent-new.png")
        // Writes a real 40×30 PNG so the Uri handed back points to a file the screen can read and
        // upload.
        picked.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Counts the stored files first so that the upload can be detected by the count rising.
        val stored = AppRun.backend.state.files.size
        // Answers the intent the screen started for the album with RESULT_OK and the file's Uri,
        // as the picker would.
        shadowOf(doubt).receiveResult(shadowOf(doubt).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertTrue(AppRun.runUntil(10_000) { AppRun.backend.state.files.size > stored }) // uploaded
        AppRun.runFor(1000)

        doubt.findViewById<View>(R.id.tv_right).performClick() // no explanation: refused
        AppRun.runFor(500)
        // Without an explanation the commit is refused with the pls_put_pic toast, even though a
        // photo was uploaded, and the screen stays open.
        assertEquals(doubt.getString(R.string.pls_put_pic), ShadowToast.getTextOfLatestToast())
        assertFalse(doubt.isFinishing)

        doubt.findViewById<EditText>(R.id.ed_rank).setText("已重新拍摄签字页")
        doubt.findViewById<View>(R.id.tv_right).performClick()

        assertTrue(AppRun.runUntil(10_000) { doubt.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(doubt).resultCode)
        // The replacement must leave exactly one image in module M04 of the copied D003.
        val images = AppRun.backend.state.record(ids["D003"])!!.getAsJsonObject("Modules").getAsJsonObject("M04").getAsJsonArray("Images")
        assertEquals(1, images.size())
        val image = images[0].asJsonObject
        assertEquals(0, image.get("ApproveStatus").asInt)
        assertEquals("已重新拍摄签字页", image.get("Remark").asString)
        // The URL the screen hands back in EXTRA_RESULT_DATA must equal the stored Img_Url.
        assertEquals(shadowOf(doubt).resultIntent.getStringExtra(DoubtPhotoActivity.EXTRA_RESULT_DATA), image.get("Img_Url").asString)
    }
}
