/*
 * Checks the review screen of a submitted module for a copied subject. It covers values with
 * units, states and query marks, adding and deleting photos in a photo module's strip, and the
 * CRA's pass of a whole module. openReview logs in as the given user, copies PT001, opens the
 * screening visit and taps the module, so every test runs on a fresh copy. It also stores the id
 * map that the backend lookups read. Field actions go through handleField, which opens the field
 * screen, saves the action and passes the result back to the review. The narrow, tall screen keeps
 * all rows laid out, so texts can be read in order.
 */
package com.lordator.red.trail.ui.submit.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.views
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

/** The review of a submitted module, its values and its photos (J47), and the CRA's pass of a whole module from it (J51). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class AfterSubmissionActivityTest {

    /**
     * Set only by openReview, so reading it earlier throws; each call replaces it with the ids of
     * a new copy.
     */
    private lateinit var ids: Map<String, String>

    private fun openReview(loginName: String, module: String): AfterSubmissionActivity {
        VisitScreens.session(loginName)
        ids = AppRun.copySubject("PT001")
        val visit = VisitScreens.openVisit(ids.getValue("PT001"), "筛选期")
        AppRun.click(visit.window.decorView, module)
        val review = AppRun.next(visit) as AfterSubmissionActivity
        // A fixed wait while the review loads its fields and tabs from the server.
        AppRun.runFor(2000)
        return review
    }

    /** The submitted values show with their units, states, out-of-range notes; the queried field is marked. */
    @Test
    fun siteReviewsASubmittedModule() {
        val review = openReview("crc01", "生命体征")
        val texts = AppRun.texts(review.window.decorView)

        // AppRun.texts returns texts in view order, which later checks rely on by index: the
        // module title comes first.
        assertEquals("生命体征", texts.first())
        val heartRate = texts.indexOf("心率")
        assertTrue(texts.toString(), heartRate >= 0)
        // The value and its unit follow the label directly, for example 心率 then 112 then (次/分).
        assertEquals(listOf("112", "(次/分)"), texts.subList(heartRate + 1, heartRate + 3))
        // Looks only between 心率 and the next label 测量时间, so a note belonging to another field
        // cannot make this pass.
        assertTrue(texts.toString(), "偏高" in texts.subList(heartRate, texts.indexOf("测量时间")))
        assertTrue(texts.toString(), "有质疑" in texts.subList(heartRate, texts.indexOf("测量时间")))
        // The status sits three texts after the 体重 label, after the value and its unit.
        assertEquals("已提交", texts[texts.indexOf("体重") + 3])
        assertEquals("1分", texts[texts.indexOf("ECOG评分") + 1]) // a choice shows its option's text
        assertFalse(review.findViewById<View>(R.id.photo_view).isShown) // a form module has no photo strip
    }

    /** A photo picked in a submitted photo module's strip is uploaded and saved to the module on the server. */
    @Test
    fun siteAddsAPhotoToAPhotoModule() {
        val review = openReview("crc01", "知情同意书")
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // A lambda, so each call reads the backend again and sees the images as they are now.
        val images = { AppRun.backend.state.record(ids["D001"])!!.getAsJsonObject("Modules").getAsJsonObject("M04").getAsJsonArray("Images") }
        assertEquals(1, images().size())

        // The first child of the photo strip is the add tile, which opens the source dialog.
        review.findViewById<View>(R.id.photo_view).findViewById<RecyclerView>(R.id.rec_photo).getChildAt(0).performClick()
        AppRun.runFor(300)
        AppRun.click(AppRun.windows().last(), "相册选择")
        val picked = File(review.cacheDir, "consent-page2.png")
        // A real 40 by 30 PNG in the cache, returned to the album request as a file URI.
        picked.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(review).receiveResult(shadowOf(review).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        assertTrue(AppRun.runUntil(10_000) { images().size() == 2 })
        // The image log must hold an upload entry for this record dated today by the backend's
        // clock.
        assertTrue(AppRun.backend.state.imageLogs.any { it.get("DataId").asString == ids["D001"] && it.get("Operation").asString == "上传" &&
            it.get("UploadTime").asString.startsWith(AppRun.backend.state.today()) })
    }

    /** A submitted photo deleted from the strip, after its confirmation, leaves the review and the module on the server, and the deletion is logged. */
    @Test
    fun siteDeletesAPhotoOfAPhotoModule() {
        val review = openReview("crc01", "知情同意书")
        val images = { AppRun.backend.state.record(ids["D001"])!!.getAsJsonObject("Modules").getAsJsonObject("M04").getAsJsonArray("Images") }
        val strip = review.findViewById<View>(R.id.photo_view).findViewById<RecyclerView>(R.id.rec_photo)
        // Two children: the add tile and the one submitted photo.
        assertEquals(2, strip.childCount) // the add tile and the photo

        // Uses the delete icon of the second child, the photo row.
        strip.getChildAt(1).findViewById<View>(R.id.iv_delete).performClick()
        AppRun.runFor(300)
        assertTrue("确定要删除已上传的图片？" in AppRun.texts(AppRun.windows().last()))
        // The deletion runs only after the confirmation dialog, the newest window, is confirmed.
        AppRun.click(AppRun.windows().last(), review.getString(R.string.confirm))

        assertTrue(AppRun.runUntil(10_000) { ShadowToast.getTextOfLatestToast() == "删除成功" })
        AppRun.runFor(300)
        // Only the add tile is left once the deletion is done.
        assertEquals(1, strip.childCount)
        assertEquals(0, images().size())
        assertTrue(AppRun.backend.state.imageLogs.any { it.get("DataId").asString == ids["D001"] && it.get("Operation").asString == "删除" })
    }

    /**
     * The CRA's 通过 passes a module: refused while a query is open, done on the server and the screen closes when none is.
     * Fields handled meanwhile return to the review, which keeps its tabs.
     */
    @Test
    fun craPassesAModule() {
        var review = openReview("cra01", "生命体征")
        clickMenu(review, "通过")
        // The query on 心率 is still open, so the pass is refused with this toast and the screen
        // stays.
        assertTrue(AppRun.runUntil(10_000) { ShadowToast.getTextOfLatestToast() == "该模块存在未回复的质疑，不能通过" })
        assertFalse(review.isFinishing)

        // Back from cancelling the only query and from passing a field (J49), the review keeps every status tab, recounted.
        handleField(review, "心率", "取消质疑")
        // Counts in the tab labels are recomputed after the query is cancelled: all eight fields
        // are waiting for monitoring, and tabs with no count show none.
        assertTrue(AppRun.runUntil(10_000) { tabs(review) == listOf("全部(8)", "待监查(8)", "质疑中", "已回复", "已通过") })
        // the list bound again (it reloads apart from the tabs): the fields left empty show no value, not a recycled row's
        assertTrue(AppRun.runUntil(10_000) { shownValue(review, "备注") != null })
        assertEquals(listOf("", "", ""), listOf("BMI", "测量时间", "备注").map { shownValue(review, it) })
        handleField(review, "身高", "通过")
        // Passing 身高 moves one field from 待监查 to 已通过, so 8 becomes 7 and 已通过 shows 1.
        assertTrue(AppRun.runUntil(10_000) { tabs(review) == listOf("全部(8)", "待监查(7)", "质疑中", "已回复", "已通过(1)") })

        // Opens a new copy of the subject, whose 基本信息 module has no open query, so the pass goes
        // through; ids now points at this copy.
        review = openReview("cra01", "基本信息")
        clickMenu(review, "通过")
        assertTrue(AppRun.runUntil(10_000) { review.isFinishing })
        assertEquals(review.getString(R.string.visit_pass_successful), ShadowToast.getTextOfLatestToast())
        val module = AppRun.backend.state.record(ids["D001"])!!.getAsJsonObject("Modules").getAsJsonObject("M01")
        assertEquals(1, module.get("Passed").asInt)
        // After a whole-module pass, every column status in the module reads 5.
        assertTrue(module.getAsJsonObject("ColumnStatus").entrySet().all { it.value.asInt == 5 })
    }

    /**
     * Finds the shown title view with this text, climbs to the row that is a direct child of the
     * RecyclerView, and reads that row's content; returns null while no such title is shown.
     */
    private fun shownValue(review: Activity, field: String): String? {
        var row = review.window.decorView.views().firstOrNull { it.id == R.id.tv_title && it.isShown && (it as TextView).text == field } ?: return null
        while (row.parent !is RecyclerView) row = row.parent as View
        return row.findViewById<TextView>(R.id.tv_content).text.toString()
    }

    /**
     * Reads every tab label in order, counts included, so a whole list can be compared in one go.
     */
    private fun tabs(review: Activity): List<String> =
        review.findViewById<TabLayout>(R.id.tab_submit).let { tabs -> (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } }

    /** Opens [field] from the review, saves [action] on it and hands the screen's result back to the review. */
    private fun handleField(review: Activity, field: String, action: String) {
        // Opens the field's own screen from the review, where the action button is chosen.
        val screen = VisitScreens.openField(review, field)
        AppRun.click(screen.window.decorView, action)
        // The screen is saved with a note, here 已核实, typed in.
        screen.findViewById<EditText>(R.id.et_content).setText("已核实")
        screen.findViewById<View>(R.id.card_save).performClick()
        check(AppRun.runUntil(10_000) { screen.isFinishing })
        // The field screen's result is passed to the review by hand, with receiveResult on the
        // intent the review started.
        shadowOf(review).receiveResult(shadowOf(review).nextStartedActivityForResult.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /**
     * Opens the review's menu from the right-hand icon, waits for the menu window, then taps the
     * labelled entry.
     */
    private fun clickMenu(review: Activity, label: String) {
        review.findViewById<View>(R.id.iv_right).performClick()
        AppRun.runFor(500)
        AppRun.click(AppRun.windows().last(), label)
    }
}
