/*
 * Drives the quick-photo screen of a copied subject's 第1周期 visit under Robolectric, against the
 * backend reached through AppRun.backend. Each test first logs in and grants camera and storage.
 * openQuick reaches the screen from the visit's title-bar icon and its 快速拍照 entry. The test then
 * picks an album picture, saves it, and checks the backend record's QuickImgs array and the grid
 * shown on a second visit.
 */
package com.lordator.red.trail.ui.visit.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.adapter.PhotoAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J37: quick-photograph a whole visit from the visit's menu; saved pictures are listed next time. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class QuickActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
        AppRun.grantCameraAndStorage()
    }

    private fun openQuick(visit: VisitActivity): QuickActivity {
        visit.findViewById<View>(R.id.iv_right).performClick()
        AppRun.runFor(300)
        // The menu opened by the icon is taken to be the newest window, so that is where 快速拍照 is
        // looked for.
        AppRun.click(AppRun.windows().last(), "快速拍照")
        val quick = AppRun.next(visit) as QuickActivity
        AppRun.runFor(500)
        return quick
    }

    @Test
    fun quickPhotosAreSavedAndListed() {
        val ids = AppRun.copySubject("PT001")
        val visit = AppRun.openVisit(ids["PT001"]!!, "第1周期")
        val quick = openQuick(visit)
        val grid = quick.findViewById<RecyclerView>(R.id.rec_quick)
        assertEquals(1, grid.adapter!!.itemCount) // the add tile only

        // The only child is the add tile; tapping it raises the dialog that offers 相册选择.
        grid.getChildAt(0).performClick()
        AppRun.runFor(200)
        AppRun.click(ShadowDialog.getLatestDialog().window!!.decorView, "相册选择")
        AppRun.answerAlbum(quick)
        // The quick photos are expected on the copy's D002 record, fetched here and polled below
        // for its QuickImgs array.
        val record = AppRun.backend.state.record(ids["D002"])!!
        // A photo row is an item of itemType 0, and status 1 is what counts as uploaded, so saving
        // waits for at least one such row.
        assertTrue("uploaded", AppRun.runUntil { (grid.adapter as PhotoAdapter).data?.any { it.itemType == 0 && it.status == 1 } == true })
        quick.findViewById<View>(R.id.tv_right).performClick()
        assertTrue(AppRun.runUntil { record.getAsJsonArray("QuickImgs")?.size() == 1 })
        assertTrue(AppRun.runUntil { quick.isFinishing })
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())

        val again = openQuick(visit)
        // Opened again, the grid should hold the saved photo plus the add tile, hence a count of
        // 2.
        assertTrue(AppRun.runUntil { again.findViewById<RecyclerView>(R.id.rec_quick).adapter!!.itemCount == 2 })
    }
}
