package com.lordator.red.trail.ui.image.activity

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.views
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.parse.weight.ChPhotoWidget
import com.lordator.red.trail.ui.patient.activity.AddPatientActivity
import me.minetsh.imaging.view.IMGView
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** J35: redact a form photo with the mosaic brush; the redacted picture replaces it and is uploaded. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class MosaicActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
    }

    @Test
    fun mosaicReplacesThePhoto() {
        val ids = AppRun.copySubject("PT001")
        val visit = AppRun.openVisit(ids["PT001"]!!, "第1周期")
        AppRun.click(visit.window.decorView, "实验室检查")
        val form = AppRun.next(visit) as AddPatientActivity
        check(AppRun.runUntil { form.findViewById<LinearLayout>(R.id.ll_content).childCount > 0 }) { "form not built" }
        val photos = form.findViewById<ViewGroup>(R.id.ll_content).views().filterIsInstance<BaseView>()
            .first { it.getTitle() == "报告单照片" } as ChPhotoWidget
        val grid = photos.views().filterIsInstance<RecyclerView>().first()
        // Child 0 of the empty grid is the add tile, which opens the picture source dialog.
        grid.getChildAt(0).performClick()
        AppRun.runFor(200)
        AppRun.click(ShadowDialog.getLatestDialog().window!!.decorView, "相册选择")
        AppRun.answerAlbum(form)
        // Status 1 is what the test treats as uploaded; the old url is kept to compare with later.
        check(AppRun.runUntil { photos.getPhotoList()?.singleOrNull()?.status == 1 }) { "photo not uploaded" }
        val oldUrl = photos.getPhotoList()!!.single().url!!

        // Preview the photo and choose the mosaic action.
        AppRun.runFor(200)
        // Child 1 is the photo just added, child 0 still being the add tile.
        grid.getChildAt(1).performClick()
        val preview = shadowOf(form).nextStartedActivityForResult
        val viewer = AppRun.start(PhotoViewActivity::class.java, preview.intent)
        viewer.findViewById<View>(R.id.v_mosaic).performClick()
        // The viewer's result tells the form to start the mosaic screen, which the next lines pick
        // up.
        shadowOf(form).receiveResult(preview.intent, shadowOf(viewer).resultCode, shadowOf(viewer).resultIntent)

        val request = shadowOf(form).nextStartedActivityForResult
        val mosaic = AppRun.start(MosaicActivity::class.java, request.intent)
        val canvas = mosaic.findViewById<IMGView>(R.id.v_mosaic)
        // saveBitmap stays null until the picture is loaded into the canvas.
        check(AppRun.runUntil { canvas.saveBitmap() != null }) { "picture not loaded" }
        AppRun.runFor(200) // mosaic mode is set 100 ms after the picture
        val t = SystemClock.uptimeMillis()
        // A drag from (10, 10) to (200, 200) over 100 ms, all three events sharing the down time
        // t, paints mosaic over part of the picture.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200f, 200f, 0))
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200f, 200f, 0))
        mosaic.findViewById<View>(R.id.tv_done).performClick()
        // Done sets the result and finishes at once, with no looper time in between.
        assertTrue(mosaic.isFinishing)
        shadowOf(form).receiveResult(request.intent, shadowOf(mosaic).resultCode, shadowOf(mosaic).resultIntent)

        assertTrue(AppRun.runUntil { photos.getPhotoList()?.singleOrNull()?.let { it.status == 1 && it.url != oldUrl } == true })
        val newUrl = photos.getPhotoList()!!.single().url!!
        assertNotEquals(oldUrl, newUrl)
        // The backend stores the upload under the last path segment of the url.
        assertTrue(newUrl, AppRun.backend.state.files.containsKey(newUrl.substringAfterLast('/')))
    }
}

