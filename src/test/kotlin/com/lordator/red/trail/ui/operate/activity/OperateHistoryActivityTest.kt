/*
 * A test opens a copied subject's submitted 筛选期 visit as crc01 and enters 操作历史 from the visit
 * menu. It then reads every text of the history window. The window must name the user 张协调 and the
 * module 生命体征, and must list the submit entry above the save entry.
 */
package com.lordator.red.trail.ui.operate.activity

import com.lordator.red.trail.AppRun
import com.lordator.red.trail.ui.visit.activity.VisitScreens
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J46: a submitted visit's operation history, newest first, from the visit's 操作历史 menu entry. */
@RunWith(RobolectricTestRunner::class)
class OperateHistoryActivityTest {

    @Test
    fun siteViewsAVisitsOperationHistory() {
        // VisitScreens.session stands in for the useBackend and logIn pair that the other tests
        // call.
        VisitScreens.session("crc01")
        // copySubject returns a map from the source ids to the ids of the copy, so changes stay on
        // the copy.
        val ids = AppRun.copySubject("PT001")
        val visit = VisitScreens.openVisit(ids.getValue("PT001"), "筛选期")

        VisitScreens.clickMenu(visit, "操作历史")
        val history = AppRun.next(visit) as OperateHistoryActivity

        assertTrue(AppRun.runUntil(10_000) { AppRun.texts(history.window.decorView).any { "提交访视" in it } })
        val texts = AppRun.texts(history.window.decorView)
        assertTrue(texts.toString(), "张协调" in texts)
        // Submission comes after saving, so newest first puts 提交访视 at the lower index; if no 保存
        // text exists, indexOfFirst gives −1 and the check fails.
        assertTrue(texts.toString(), texts.indexOfFirst { "提交访视" in it } < texts.indexOfFirst { "保存" in it })
        assertTrue(texts.toString(), texts.any { "生命体征" in it })
    }
}
