/*
 * Runs the OCR photo path end to end on a copied subject. @Before resets the session, logs in and
 * grants permissions; the test opens the form, taps the recognition field's add tile, starts the
 * recorded camera request by hand, picks a picture through the album and confirms it. The camera's
 * result is then handed back to the form, which keeps the photo and shows the recognition outcome.
 * The tall screen qualifier lets the visit list lay out every row.
 */
package com.lordator.red.trail.ui.camera.activity

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.views
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.parse.weight.ChPhotoWidget
import com.lordator.red.trail.ui.patient.activity.AddPatientActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * J31: photograph a source document for OCR from a form's recognition field. The camera is a device
 * (its stand-in takes no picture), so the document is picked from the album of the OCR camera
 * screen, cropped and handed back; the picture is kept on the field, the recognition service (an
 * outside service; its stand-in finds no text) is asked, and the backend finds nothing in it to fill.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class CameraOcrActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
        AppRun.grantCameraAndStorage()
    }

    @Test
    fun documentPhotoIsKeptAndRecognised() {
        // A copy, so the photo this test adds does not change the seed subject other tests read.
        val ids = AppRun.copySubject("PT001")
        val visit = AppRun.openVisit(ids["PT001"]!!, "第1周期")
        AppRun.click(visit.window.decorView, "实验室检查")
        val form = AppRun.next(visit) as AddPatientActivity
        check(AppRun.runUntil { form.findViewById<LinearLayout>(R.id.ll_content).childCount > 0 }) { "form not built" }
        val ocrField = form.findViewById<ViewGroup>(R.id.ll_content).views().filterIsInstance<BaseView>()
            .first { it.getTitle() == "拍照识别" } as ChPhotoWidget
        ocrField.views().filterIsInstance<RecyclerView>().first().getChildAt(0).performClick() // the add tile

        // Robolectric only records the start; the camera screen is built by hand from the recorded
        // intent.
        val request = shadowOf(form).nextStartedActivityForResult
        val camera = AppRun.start(CameraOcrActivity::class.java, request.intent)
        AppRun.runFor(300)
        camera.findViewById<View>(R.id.album_button).performClick()
        AppRun.answerAlbum(camera)
        AppRun.runFor(300)
        camera.findViewById<View>(R.id.confirm_button).performClick()
        // isFinishing turns true once the camera screen has set its result and called finish.
        assertTrue(AppRun.runUntil { camera.isFinishing })
        val result = shadowOf(camera).resultIntent
        assertNotNull(result.getStringExtra(CameraOcrActivity.EXTRA_CAMERA_VALUE_CUT_DATA))

        // The camera's own result code and intent go back to the form under the request it
        // started, as Android would deliver them.
        shadowOf(form).receiveResult(request.intent, shadowOf(camera).resultCode, result)
        assertTrue(AppRun.runUntil { ShadowToast.getTextOfLatestToast() == "未匹配到可填写的字段" })
        // The picture stays on the field as its only photo, with status 1.
        assertTrue(AppRun.runUntil { ocrField.getPhotoList()?.singleOrNull()?.status == 1 })
    }
}
