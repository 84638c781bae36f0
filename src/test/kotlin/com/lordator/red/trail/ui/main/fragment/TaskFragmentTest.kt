/*
 * Robolectric tests drive the task tab of MainActivity as a site user and as a monitor. Each test
 * logs in, taps the bottom bar's 任务 entry, takes the TaskFragment's rv_data list, waits for its
 * tiles, then taps one to reach TaskDetailsActivity. The checks fall on the rows or tabs shown
 * there, and on the intent a row tap starts. useBackend runs before each test and settle after it,
 * and every test makes its own login, so the tests share no session.
 */
package com.lordator.red.trail.ui.main.fragment

import android.widget.TextView
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.main.activity.MainActivity
import com.lordator.red.trail.ui.patient.activity.PatientDetailsActivity
import com.lordator.red.trail.ui.task.activity.TaskDetailsActivity
import com.lordator.red.trail.ui.visit.activity.VisitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J55: the task board of a site user, a task's list, and a visit opened from it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // a tall screen, so that the whole list is laid out
class TaskFragmentTest {

    @Before
    fun pointAtBackend() {
        AppRun.useBackend()
    }

    @After
    fun settle() {
        AppRun.settle()
    }

    @Test
    fun taskBoardOpensATasksListAndAVisitFromIt() {
        AppRun.logIn("crc01", "P001")
        val main = AppRun.start(MainActivity::class.java)
        AppRun.click(main.findViewById(R.id.bar_view), "任务")
        // The board is the rv_data of the first fragment that is a TaskFragment; requireView
        // throws if that fragment has no view yet, so the tab click above must come first.
        val board = main.supportFragmentManager.fragments.first { it is TaskFragment }.requireView().findViewById<android.view.View>(R.id.rv_data)
        // The tiles fill in only after the backend answers, so the texts are polled with runUntil
        // rather than read once; a false result fails the assertion, and all three tiles must be
        // present.
        assertTrue(AppRun.runUntil { AppRun.texts(board).containsAll(listOf("未提交访视", "待回复质疑", "逾期访视")) })

        AppRun.click(board, "未提交访视")
        // next(main) is cast to TaskDetailsActivity, so any other activity started by the tap
        // fails here with a ClassCastException.
        val task = AppRun.next(main) as TaskDetailsActivity
        assertEquals("未提交访视", task.findViewById<TextView>(R.id.tv_title).text.toString())
        val rows = task.findViewById<android.view.View>(R.id.rv_data)
        // The first subject row is awaited before tapping, because the tap searches only the texts
        // that are already laid out.
        assertTrue(AppRun.runUntil { "赵一" in AppRun.texts(rows) })
        AppRun.click(rows, "访视名称：第1周期") // the name is the subject's own tap target
        // The visit is not launched; only the intent the task activity started is read, and its
        // target class and extras are checked.
        val opened = shadowOf(task).nextStartedActivity
        assertEquals(VisitActivity::class.java.name, opened.component!!.className)
        assertEquals("D002", opened.getStringExtra("data_id"))
    }

    /** The overdue tile lists the subjects past their visit window; a row opens the visit, the name the subject. */
    @Test
    fun overdueTileListsSubjectsPastTheirWindow() {
        AppRun.logIn("crc01", "P001")
        val main = AppRun.start(MainActivity::class.java)
        AppRun.click(main.findViewById(R.id.bar_view), "任务")
        val board = main.supportFragmentManager.fragments.first { it is TaskFragment }.requireView().findViewById<android.view.View>(R.id.rv_data)
        // Only the overdue tile has to appear before it is tapped.
        assertTrue(AppRun.runUntil { "逾期访视" in AppRun.texts(board) })

        AppRun.click(board, "逾期访视")
        val task = AppRun.next(main) as TaskDetailsActivity
        val rows = task.findViewById<android.view.View>(R.id.rv_data)
        // 孙三 (02-001) started 60 days ago; 第1周期 is due on day 21 ± 3, so the window closed 36 days ago.
        val today = java.time.LocalDate.now()
        // The row text 02-001 shows that the list has loaded.
        assertTrue(AppRun.runUntil { "02-001" in AppRun.texts(rows) })
        // The window is day 21 − 3 = 18 to day 21 + 3 = 24 after a start 60 days ago, so it spans
        // today − 42 to today − 36 and is overdue by 36 days; the full text list is the failure
        // message.
        assertTrue(AppRun.texts(rows).toString(), AppRun.texts(rows).containsAll(listOf(
            "访视名称：第1周期", "访视期：${today.minusDays(42)}~${today.minusDays(36)}", "逾期36天")))
        assertTrue("01-002" !in AppRun.texts(rows)) // 钱二's first visit is still ahead

        AppRun.click(rows, "访视名称：第1周期")
        val visit = shadowOf(task).nextStartedActivity
        assertEquals(VisitActivity::class.java.name, visit.component!!.className)
        // The visit tap carries the visit_id V02 of 第1周期; the first test reads data_id from the
        // same kind of tap.
        assertEquals("V02", visit.getStringExtra("visit_id"))
        AppRun.click(rows, "SS") // the name row is the status tap target
        val subject = shadowOf(task).nextStartedActivity
        assertEquals(PatientDetailsActivity::class.java.name, subject.component!!.className)
        // The subject tap passes the subject number under PatientDetailsActivity.PATIENT_NUMBER.
        assertEquals("02-001", subject.getStringExtra(PatientDetailsActivity.PATIENT_NUMBER))
    }

    /** A monitor's board has the monitoring tasks; its query task has tabs for replied and unreplied queries. */
    @Test
    fun monitorsBoardHasTheQueryTaskWithItsTwoTabs() {
        // cra01 is the monitor; the same project P001 gives a different set of tiles.
        AppRun.logIn("cra01", "P001")
        val main = AppRun.start(MainActivity::class.java)
        AppRun.click(main.findViewById(R.id.bar_view), "任务")
        val board = main.supportFragmentManager.fragments.first { it is TaskFragment }.requireView().findViewById<android.view.View>(R.id.rv_data)
        assertTrue(AppRun.runUntil { AppRun.texts(board).containsAll(listOf("质疑管理", "待监查访视")) })
        // The site tile 未提交访视 must be absent from a monitor's board.
        assertTrue("未提交访视" !in AppRun.texts(board))

        AppRun.click(board, "质疑管理")
        val task = AppRun.next(main) as TaskDetailsActivity
        // The query task's tab_task strip must offer both the replied and the unreplied tabs.
        assertTrue(AppRun.texts(task.findViewById(R.id.tab_task)).containsAll(listOf("已回复", "未回复")))
    }
}
