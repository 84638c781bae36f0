/*
 * Checks three follow-up screens against project P002's seed data. Each test starts its screen
 * directly with the extras it reads and waits for the backend's answers to reach the shown texts.
 * Intents to further screens are only read from the shadow, never started. settle in @After keeps
 * a late answer from reaching the next test.
 */
package com.lordator.red.trail.ui.follow.activity

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.views
import com.lordator.red.trail.ui.patient.activity.AddPatientActivity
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

/** J62-J64: a follow-up patient's header, tabs and visits; indicator charts; the patient's record. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // a tall screen, so that the whole lists are laid out
class FollowPatientActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P002")
    }

    @After
    fun settle() {
        AppRun.settle()
    }

    @Test
    fun patientPageShowsTheHeaderTabsAndVisitsAndOpensAVisit() {
        val patient = AppRun.start(FollowPatientActivity::class.java, Intent(AppRun.app, FollowPatientActivity::class.java)
            .putExtra("id", "PT101").putExtra("patient_name", "周四").putExtra("patient_number", "110101196005200011"))
        val root = patient.window.decorView
        // Waits until the header, the tab titles and both visit names are all shown, which needs
        // the patient and visit answers from the backend.
        assertTrue(AppRun.runUntil { AppRun.texts(root).containsAll(listOf("周四", "男", "13700000001", "随访记录", "关键指标", "病例照片", "出院随访", "术后1月")) })

        AppRun.click(patient.findViewById(R.id.pager), "出院随访")
        // The visit screen is not started; the test only reads the intent the click recorded.
        val opened = shadowOf(patient).nextStartedActivity
        assertEquals(VisitActivity::class.java.name, opened.component!!.className)
        assertEquals("D101", opened.getStringExtra("data_id"))

        // A key indicator in its normal range shows neither an arrow nor red.
        AppRun.click(root, "关键指标")
        // Looks in the whole tree, hidden views included, and walks it again on each call, so rows
        // bound after the click are found.
        fun result(text: String) = root.views().filterIsInstance<TextView>().firstOrNull { it.id == R.id.tv_result && it.text == text }
        assertTrue(AppRun.runUntil { result("74") != null })
        assertEquals(Color.parseColor("#353535"), result("74")!!.currentTextColor)
        assertEquals(View.GONE, (result("74")!!.parent as View).findViewById<View>(R.id.ig_fill).visibility)
    }

    @Test
    fun indicatorsShowEachModulesValuesOverTime() {
        val charts = AppRun.start(IndicatorsActivity::class.java, Intent(AppRun.app, IndicatorsActivity::class.java).putExtra("id", "PT101"))
        val root = charts.window.decorView
        // one tab per indicator module, with the weights of both visits
        assertTrue(AppRun.runUntil { AppRun.texts(root).containsAll(listOf("生命体征", "体重", "61", "63")) })
        // each date stands level with its own values (a column's first cell is its title)
        val times = charts.findViewById<RecyclerView>(R.id.rec_time)
        val column = charts.findViewById<RecyclerView>(R.id.rec_chart).getChildAt(0) as ViewGroup
        // Every date row needs a value cell: one fewer date row than column children, because
        // child 0 of the column is its title.
        assertEquals(column.childCount - 1, times.childCount)
        fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]
        for (row in 0 until times.childCount) {
            // The vertical centre of date row r must fall inside the column's child r + 1; a value
            // cell at top 300 with height 40 accepts centres 300 to 339.
            val date = times.getChildAt(row).let { top(it) + it.height / 2 }
            val values = column.getChildAt(row + 1)
            assertTrue("row $row", date in top(values) until top(values) + values.height)
        }
    }

    @Test
    fun recordListsTheTableGroupsAndOpensOneForEditing() {
        val record = AppRun.start(PatientMessageActivity::class.java, Intent(AppRun.app, PatientMessageActivity::class.java).putExtra("dataId", "D101"))
        val rows = record.findViewById<View>(R.id.rv_data)
        // The record list shows group names, field values and the weight with its unit.
        assertTrue(AppRun.runUntil { AppRun.texts(rows).containsAll(listOf("基本信息", "周四", "生命体征", "61kg")) })
        // findViewById returns the first edit button found under the list.
        rows.findViewById<View>(R.id.ig_edit).performClick()
        val opened = shadowOf(record).nextStartedActivity
        assertEquals(AddPatientActivity::class.java.name, opened.component!!.className)
    }
}
