/*
 * Starts MainActivity with an INFO_TYPE extra, the way a push opens it, and checks where each type
 * leads. Type 3 opens TaskDetailsActivity with status 5 and its title, and type 5 opens it with a
 * different title. Type 8 starts nothing and switches the main pager to page 1. The After step
 * settles pending work so it cannot reach the next test.
 */
package com.lordator.red.trail.ui.main.activity

import android.content.Intent
import androidx.viewpager.widget.ViewPager
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.task.activity.TaskDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J59: a push's INFO_TYPE opens its task list, or (8) the subject list. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
    }

    @After
    fun settle() {
        AppRun.settle()
    }

    /**
     * Each call creates a new MainActivity, so its shadow's next started activity belongs to that
     * one INFO_TYPE alone.
     */
    private fun push(infoType: Int) =
        AppRun.start(MainActivity::class.java, Intent(AppRun.app, MainActivity::class.java).putExtra("INFO_TYPE", infoType))

    @Test
    fun pushTypesOpenTheirTaskListOrTheSubjectList() {
        val queries = shadowOf(push(3)).nextStartedActivity
        assertEquals(TaskDetailsActivity::class.java.name, queries.component!!.className)
        // A default of 0 makes a missing status extra fail the check instead of passing by
        // accident.
        assertEquals(5, queries.getIntExtra(TaskDetailsActivity.EXTRA_STATUS, 0))
        assertEquals("质疑提醒", queries.getStringExtra(TaskDetailsActivity.EXTRA_TITLE_STR))
        assertEquals("逾期访视", shadowOf(push(5)).nextStartedActivity.getStringExtra(TaskDetailsActivity.EXTRA_TITLE_STR))

        val main = push(8)
        assertEquals(null, shadowOf(main).nextStartedActivity)
        // Type 8 is served inside the main screen, by moving the pager to index 1.
        assertEquals(1, main.findViewById<ViewPager>(R.id.pager_main).currentItem)
    }
}
