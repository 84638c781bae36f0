/*
 * Exercises the subject list of trial project P001 as crc01: the centre picker, the sort menu and
 * the filter window. Each choice made through a popup must lead to a reloaded list. The expected
 * names come from the backend's patient records through subjects and names, so the tests hold
 * whatever subject data the backend holds. Every check waits until the refresh has ended, because
 * results read mid-refresh can be stale.
 */
package com.lordator.red.trail.ui.main.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** J22: the subject list of a trial project, its centre, sort and filter choices. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // a tall screen, so that the whole list is laid out
class HomeFragmentTest {

    /** The names of the stand-in's subjects of a project (and centre). */
    private fun subjects(projectId: String, hosId: String?) = AppRun.backend.state.patients
        .filter { it["ProjectId"].asString == projectId && (hosId == null || it["HosId"].asString == hosId) }.map { it["PatientName"].asString }

    /** The subject names on the shown cards. */
    private fun names(list: RecyclerView) = (0 until list.childCount).map { (list.getChildAt(it).findViewById<android.widget.TextView>(R.id.tv_patient_name)).text.toString() }

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
    }

    @After
    fun settle() {
        AppRun.settle()
    }

    @Test
    fun subjectListShowsTheProjectsSubjectsAndACentreNarrowsIt() {
        val main = AppRun.start(MainActivity::class.java)
        AppRun.click(main.findViewById(R.id.bar_view), "受试者管理")
        val page = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
        val list = page.findViewById<RecyclerView>(R.id.rv_data)
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
        // the page reloads when it comes to front; a pick made before that reload ends is not taken
        assertTrue(AppRun.runUntil { refresh.state == RefreshState.None && names(list).isNotEmpty() })
        // All shown subjects belong to P001.
        assertTrue("only the trial project's subjects", names(list).all { it in subjects("P001", null) })
        // At least one shown subject lies outside centre H002, so the list was not already
        // narrowed to a centre.
        assertTrue("of both centres", names(list).any { it !in subjects("P001", "H002") })

        AppRun.click(page, "选择中心")
        // The wait lets the centre popup open before its content is clicked.
        AppRun.runFor(300)
        AppRun.click(shadowOf(AppRun.app).latestPopupWindow.contentView, "市中心医院")
        // A known H002 subject must be present, so an empty list does not pass the "all in H002"
        // test.
        assertTrue("only the centre's subjects", AppRun.runUntil { "孙三" in names(list) && names(list).all { it in subjects("P001", "H002") } })
        // The centre label shows exactly the chosen centre.
        assertEquals(listOf("市中心医院"), AppRun.texts(page.findViewById<View>(R.id.tv_hospital)))
    }

    @Test
    fun sortAndFilterWindowReQueryTheList() {
        val main = AppRun.start(MainActivity::class.java)
        AppRun.click(main.findViewById(R.id.bar_view), "受试者管理")
        val page = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
        val list = page.findViewById<RecyclerView>(R.id.rv_data)
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
        assertTrue(AppRun.runUntil { refresh.state == RefreshState.None && names(list).isNotEmpty() })

        AppRun.click(page, "排序方式")
        AppRun.runFor(300)
        AppRun.click(shadowOf(AppRun.app).latestPopupWindow.contentView, "按受试者编号")
        // Maps each name to its subject number; the !! below fails if a card shows a name the
        // backend does not have.
        val numbers = AppRun.backend.state.patients.associate { it["PatientName"].asString to it["PatientNumber"].asString }
        assertTrue("in subject-number order", AppRun.runUntil {
            // Requiring more than one item stops a single card from passing trivially; the numbers
            // are strings, so the order checked is string order.
            refresh.state == RefreshState.None && names(list).map { numbers[it]!! }.let { it.size > 1 && it == it.sorted() }
        })

        AppRun.click(page, "筛选")
        AppRun.runFor(300)
        val filter = shadowOf(AppRun.app).latestPopupWindow.contentView
        // The status option is picked first and then confirmed, and the expected result is checked
        // after the confirmation.
        AppRun.click(filter, "已结束治疗")
        AppRun.click(filter, "确定")
        // The test counts a subject as treatment-ended when CureStatus is "2".
        val ended = AppRun.backend.state.patients.filter { it["ProjectId"].asString == "P001" && it["CureStatus"].asString == "2" }
            .map { it["PatientName"].asString }
        assertTrue("only subjects whose treatment ended", AppRun.runUntil {
            // A known treatment-ended subject must be present, so an empty list does not pass the
            // all-ended check.
            refresh.state == RefreshState.None && "孙三" in names(list) && names(list).all { it in ended }
        })
    }
}
