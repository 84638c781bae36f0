/*
 * Follows a site user from the 筛选期 visit of a fresh PT001 copy into the 知情同意书 module review, then
 * through 查看历史 under its photo strip to PicHistoryActivity. The history loads asynchronously, so
 * the test waits for the uploader's name 张协调 before checking for the 'CRC 上传' line.
 */
package com.lordator.red.trail.ui.submit.activity

import com.lordator.red.trail.AppRun
import com.lordator.red.trail.ui.visit.activity.VisitScreens
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J53: a photo module's upload history, from 查看历史 under the module review's photo strip. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class PicHistoryActivityTest {

    @Test
    fun siteViewsAModulesPhotoHistory() {
        VisitScreens.session("crc01")
        // copySubject returns a map from seeded ids to the copy's ids; the PT001 key gives the
        // copied patient.
        val ids = AppRun.copySubject("PT001")
        val visit = VisitScreens.openVisit(ids.getValue("PT001"), "筛选期")
        AppRun.click(visit.window.decorView, "知情同意书")
        val review = AppRun.next(visit)!!
        // Gives the review time to load its photo strip, where 查看历史 sits.
        AppRun.runFor(2000)

        AppRun.click(review.window.decorView, "查看历史")
        val history = AppRun.next(review) as PicHistoryActivity

        // Waits up to 10 s for the history to load and show the uploader.
        assertTrue(AppRun.runUntil(10_000) { "张协调" in AppRun.texts(history.window.decorView) })
        val texts = AppRun.texts(history.window.decorView)
        assertTrue(texts.toString(), "CRC 上传" in texts)
    }
}
