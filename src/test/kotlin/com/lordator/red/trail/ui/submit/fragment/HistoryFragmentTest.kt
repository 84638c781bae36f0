/*
 * Opens the 心率 field screen of a fresh PT001 copy's 生命体征 review as crc01 and switches
 * FieldHandleActivity's tab bar to 历史记录. The test checks the pager moved to page 1, then reads the
 * texts of the HistoryFragment's view: the querying CRA 李监查, the CRA提出质疑 entry and the six label
 * and value texts that follow 质疑字段:, in order.
 */
package com.lordator.red.trail.ui.submit.fragment

import androidx.viewpager.widget.ViewPager
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.submit.activity.FieldHandleActivity
import com.lordator.red.trail.ui.visit.activity.VisitScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J50: a field's query history, in the 历史记录 tab of the field screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class HistoryFragmentTest {

    @Test
    fun siteViewsAFieldsQueryHistory() {
        VisitScreens.session("crc01")
        val ids = AppRun.copySubject("PT001")
        val visit = VisitScreens.openVisit(ids.getValue("PT001"), "筛选期")
        AppRun.click(visit.window.decorView, "生命体征")
        val review = AppRun.next(visit)!!
        // check throws IllegalStateException rather than an assertion error, so a review that
        // never shows 心率 fails the setup before the field is tapped.
        check(AppRun.runUntil(10_000) { "心率" in AppRun.texts(review.window.decorView) })
        AppRun.click(review.window.decorView, "心率")
        val field = AppRun.next(review) as FieldHandleActivity
        AppRun.runFor(1000)

        // The tap goes to the tab bar tab_handle; 历史记录 is expected to select pager page 1.
        AppRun.click(field.findViewById(R.id.tab_handle), "历史记录")
        AppRun.runFor(1000)
        assertEquals(1, field.findViewById<ViewPager>(R.id.pager).currentItem)
        // requireView throws when the fragment has no view yet, which would mean the page was not
        // created.
        val page = field.supportFragmentManager.fragments.first { it is HistoryFragment }.requireView()
        val texts = AppRun.texts(page)
        assertTrue(texts.toString(), "李监查" in texts && "CRA提出质疑" in texts)
        // Compares the six texts that start at 质疑字段:, so labels and values must keep this order
        // with nothing between them.
        assertEquals(listOf("质疑字段:", "心率", "质疑类型:", "数据错误", "描述:", "心率112超出正常范围，请核实源文件"),
            texts.subList(texts.indexOf("质疑字段:"), texts.indexOf("质疑字段:") + 6))
    }
}
