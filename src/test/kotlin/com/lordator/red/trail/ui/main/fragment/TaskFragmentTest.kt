package com.lordator.red.trail.ui.main.fragment

import android.widget.TextView
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.main.activity.MainActivity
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
        val board = main.supportFragmentManager.fragments.first { it is TaskFragment }.requireView().findViewById<android.view.View>(R.id.rv_data)
        assertTrue(AppRun.runUntil { AppRun.texts(board).containsAll(listOf("未提交访视", "待回复质疑", "逾期访视")) })

        AppRun.click(board, "未提交访视")
        val task = AppRun.next(main) as TaskDetailsActivity
        assertEquals("未提交访视", task.findViewById<TextView>(R.id.tv_title).text.toString())
        val rows = task.findViewById<android.view.View>(R.id.rv_data)
        assertTrue(AppRun.runUntil { "赵一" in AppRun.texts(rows) })
        AppRun.click(rows, "访视名称：第1周期") // the name is the subject's own tap target
        val opened = shadowOf(task).nextStartedActivity
        assertEquals(VisitActivity::class.java.name, opened.component!!.className)
        assertEquals("D002", opened.getStringExtra("data_id"))
    }

    /** A monitor's board has the monitoring tasks; its query task has tabs for replied and unreplied queries. */
    @Test
    fun monitorsBoardHasTheQueryTaskWithItsTwoTabs() {
        AppRun.logIn("cra01", "P001")
        val main = AppRun.start(MainActivity::class.java)
        AppRun.click(main.findViewById(R.id.bar_view), "任务")
        val board = main.supportFragmentManager.fragments.first { it is TaskFragment }.requireView().findViewById<android.view.View>(R.id.rv_data)
        assertTrue(AppRun.runUntil { AppRun.texts(board).containsAll(listOf("质疑管理", "待监查访视")) })
        assertTrue("未提交访视" !in AppRun.texts(board))

        AppRun.click(board, "质疑管理")
        val task = AppRun.next(main) as TaskDetailsActivity
        assertTrue(AppRun.texts(task.findViewById(R.id.tab_task)).containsAll(listOf("已回复", "未回复")))
    }
}
