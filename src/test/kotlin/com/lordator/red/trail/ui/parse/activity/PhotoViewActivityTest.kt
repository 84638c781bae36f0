/*
 * A test adds two pictures from the album to the 知情同意书 picture page of a copied visit. It then
 * opens the second picture in PhotoViewActivity. The viewer must start at the tapped picture,
 * shown as 2/2, with the mosaic control hidden. Setting the pager to its first item must show 1/2.
 * The runFor pauses let clicks, dialogs and layouts settle between steps.
 */
package com.lordator.red.trail.ui.parse.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.adapter.PhotoAdapter
import com.lordator.red.trail.ui.picture.AddFollowUpVisitPictureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** J41: tapping an attached picture opens the viewer at it; the pictures can be swiped through. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class PhotoViewActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
        // Permission is granted up front, so the album pick does not stop at a permission prompt.
        AppRun.grantCameraAndStorage()
    }

    @Test
    fun viewAndSwipeThePictures() {
        val ids = AppRun.copySubject("PT001")
        val visit = AppRun.openVisit(ids["PT001"]!!, "第1周期")
        AppRun.click(visit.window.decorView, "知情同意书")
        val page = AppRun.next(visit) as AddFollowUpVisitPictureActivity
        val grid = page.findViewById<RecyclerView>(R.id.rec_picture)
        // Each round taps the add tile, picks 相册选择 in the sheet dialog, and answers the album
        // request, which gives one picture per round.
        repeat(2) {
            AppRun.runFor(400)
            grid.getChildAt(0).performClick() // the add tile
            AppRun.runFor(200)
            AppRun.click(ShadowDialog.getLatestDialog().window!!.decorView, "相册选择")
            AppRun.answerAlbum(page)
        }
        // Pictures count only with itemType 0 and status 1; exactly 2 must be reached, and the
        // adapter's null data never matches.
        assertTrue(AppRun.runUntil { (grid.adapter as PhotoAdapter).data?.count { it.itemType == 0 && it.status == 1 } == 2 })
        AppRun.runFor(200)

        // Child 0 is the add tile and children 1 and 2 are the pictures, so child 2 is the second
        // one.
        grid.getChildAt(2).performClick() // the second picture
        val viewer = AppRun.next(page) as PhotoViewActivity
        AppRun.runFor(200)
        val indicator = viewer.findViewById<TextView>(R.id.tv_pager)
        assertEquals("2/2", indicator.text.toString())
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.v_mosaic).visibility) // viewing only
        // Paging to item 0 from code must update tv_pager the same way a swipe would.
        viewer.findViewById<ViewPager>(R.id.pager_img).currentItem = 0
        AppRun.runFor(200)
        assertEquals("1/2", indicator.text.toString())
    }
}
