/*
 * Drives the photo-only module page against the test backend through the shared AppRun harness. In
 * the first test, a logged-in coordinator with camera and storage granted opens the "知情同意书" entry
 * of a copied subject's first-cycle visit. The test checks the empty-save toast, picks one album
 * picture, waits for its upload and saves. The backend's record then holds one image whose file it
 * stored, with module status 1. The second test logs in as a leader account and checks that
 * tapping the add tile opens the picker dialog without any toast.
 */
package com.lordator.red.trail.ui.picture

import android.app.Activity
import android.view.View
import android.widget.ImageView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J36: fill a photo-only module: pick pictures, they upload, saving stores them on the visit. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class AddFollowUpVisitPictureActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
        AppRun.grantCameraAndStorage()
    }

    @Test
    fun photoModuleSavesItsPictures() {
        // copySubject returns a map of ids by key: "PT001" gives the subject to open, and "D002"
        // later gives the record whose module is checked.
        val ids = AppRun.copySubject("PT001")
        val visit = AppRun.openVisit(ids["PT001"]!!, "第1周期")
        AppRun.click(visit.window.decorView, "知情同意书")
        val page = AppRun.next(visit) as AddFollowUpVisitPictureActivity
        AppRun.runFor(200)

        page.findViewById<View>(R.id.tv_right).performClick()
        // Saving with no picture is refused with this toast, and the page stays open for the rest
        // of the test.
        assertEquals("请添加图片后，再重新保存", ShadowToast.getTextOfLatestToast())

        val addTile = page.findViewById<RecyclerView>(R.id.rec_picture).getChildAt(0)
        // Before any picture is added, the grid's first child shows the add-photo drawable, which
        // confirms it is the add tile.
        assertEquals(R.drawable.ocr_add_photo, shadowOf(addTile.findViewById<ImageView>(R.id.iv_push_image).drawable).createdFromResId)
        addTile.performClick()
        AppRun.runFor(200)
        AppRun.click(ShadowDialog.getLatestDialog().window!!.decorView, "相册选择")
        AppRun.answerAlbum(page)
        // After one album pick the adapter holds two items, the add tile and the new picture.
        assertTrue(AppRun.runUntil { page.findViewById<RecyclerView>(R.id.rec_picture).adapter!!.itemCount == 2 })
        val photos = page.findViewById<RecyclerView>(R.id.rec_picture).adapter as PhotoAdapter
        // The test treats an item with itemType 0 and status 1 as an uploaded photo, and it saves
        // only once one exists.
        assertTrue("uploaded", AppRun.runUntil { photos.data?.any { it.itemType == 0 && it.status == 1 } == true })
        AppRun.runFor(400) // the save button ignores a second tap within 300 ms
        page.findViewById<View>(R.id.tv_right).performClick()

        assertTrue(AppRun.runUntil { page.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // The record of key "D002" holds module M04, which is where the saved pictures must land.
        val module = AppRun.backend.state.moduleOf(AppRun.backend.state.record(ids["D002"])!!, "M04")!!
        val images = module.getAsJsonArray("Images")
        assertEquals(1, images.size())
        // The backend's files map is keyed by the last path segment of Img_Url, so this proves
        // that the uploaded file reached the server.
        assertTrue(AppRun.backend.state.files.containsKey(images[0].asJsonObject.get("Img_Url").asString.substringAfterLast('/')))
        assertEquals(1, AppRun.backend.state.moduleStatus(module))
    }

    /** A coordinator leader (role code "CRCleader") may add pictures, as a coordinator may. */
    @Test
    fun aCoordinatorLeaderMayAddPictures() {
        // This logs in again over the crc01 session set up before each test, so the leader's role
        // governs the page.
        AppRun.logIn("crcl01", "P001")
        val visit = AppRun.openVisit(AppRun.copySubject("PT001")["PT001"]!!, "第1周期")
        AppRun.click(visit.window.decorView, "知情同意书")
        val page = AppRun.next(visit) as AddFollowUpVisitPictureActivity
        AppRun.runFor(200)
        // Resetting here means that a null toast below comes from the tap on the add tile alone.
        ShadowToast.reset()
        page.findViewById<RecyclerView>(R.id.rec_picture).getChildAt(0).performClick() // the add tile
        AppRun.runFor(200)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        assertTrue("相册选择" in AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }
}

