/*
 * Starts MainActivity with an INFO_TYPE 4 extra, as a monitor push would, and expects it to open
 * MonitorActivity at once. The test waits for the row 01-001 with D002's visit date, taps it to
 * check that VisitActivity is started with data_id D002, then types a keyword and presses Enter to
 * filter that row out. Each test logs in crc01 on P001 against the fake backend and settles
 * pending work afterwards.
 */
package com.lordator.red.trail.ui.task.activity

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.main.activity.MainActivity
import com.lordator.red.trail.ui.visit.activity.VisitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** J57: the monitor-centre visit list that a monitor push (INFO_TYPE 4) opens, its keyword, and a visit from it. */
@RunWith(RobolectricTestRunner::class)
class MonitorActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
    }

    @After
    fun settle() {
        // Runs after each test so work left by it does not spill into the next.
        AppRun.settle()
    }

    @Test
    fun pushOpensTheVisitListWhoseKeywordFiltersAndWhoseRowOpensTheVisit() {
        val main = AppRun.start(MainActivity::class.java, Intent(AppRun.app, MainActivity::class.java).putExtra("INFO_TYPE", 4))
        val monitor = AppRun.next(main) as MonitorActivity
        val rows = monitor.findViewById<View>(R.id.rv_data)
        assertTrue(AppRun.runUntil { "01-001" in AppRun.texts(rows) })
        // The expected date is today minus two days in ISO form, so the seeded visit date is taken
        // as relative to the day the test runs.
        assertTrue(AppRun.texts(rows).toString(), LocalDate.now().minusDays(2).toString() in AppRun.texts(rows)) // D002's visit date

        AppRun.click(rows, "01-001")
        // nextStartedActivity returns the intent the tap started without launching it, so only the
        // target class and extra are checked.
        val opened = shadowOf(monitor).nextStartedActivity
        assertEquals(VisitActivity::class.java.name, opened.component!!.className)
        assertEquals("D002", opened.getStringExtra("data_id"))

        val input = monitor.findViewById<EditText>(R.id.et_express)
        input.setText("02-")
        // The filter is applied on the Enter key, not as the text changes, so the key event is
        // needed after setText.
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertTrue(AppRun.runUntil { "01-001" !in AppRun.texts(rows) })
    }
}
