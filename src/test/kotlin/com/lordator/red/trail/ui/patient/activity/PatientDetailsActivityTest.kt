/*
 * Checks a subject's page against the test backend: the profile shown from the launch extras, the
 * planned visits and what a tap on one starts, randomising a subject through its card and
 * confirmation dialog, and the add button that opens the unscheduled visit. Each test logs in,
 * builds the intent the subject list would send through open, and waits until the visit list shows
 * text. The test then reads views or the intent that Robolectric recorded for the next started
 * activity. AppRun.settle runs after every test.
 */
package com.lordator.red.trail.ui.patient.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.visit.activity.VisitActivity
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
import org.robolectric.shadows.ShadowDialog

/** J24-J26: a subject's profile and visits, randomisation, and an unscheduled visit. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // a tall screen, so that the whole list is laid out
class PatientDetailsActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
    }

    @After
    fun settle() {
        AppRun.settle()
    }

    /** Opens a subject's page with the extras the subject list passes (HomeFragment.onItemClick). */
    private fun open(patientId: String, name: String, number: String): PatientDetailsActivity {
        val detail = AppRun.start(PatientDetailsActivity::class.java, android.content.Intent(AppRun.app, PatientDetailsActivity::class.java)
            .putExtra(PatientDetailsActivity.SEX, "男").putExtra(PatientDetailsActivity.AGE, "60岁")
            .putExtra(PatientDetailsActivity.NAME, name).putExtra(PatientDetailsActivity.PHONE_KEY, "13900000001")
            .putExtra(PatientDetailsActivity.PHONE_VALUE, "13900000001").putExtra(PatientDetailsActivity.PATIENT_ID, patientId)
            .putExtra(PatientDetailsActivity.HOST_ID, "H001,D01,U003").putExtra(PatientDetailsActivity.PATIENT_NUMBER, number))
        // The result of runUntil is not checked here, so a list that never fills shows up as
        // failing assertions in the test itself.
        AppRun.runUntil { AppRun.texts(detail.findViewById(R.id.rv_data)).isNotEmpty() }
        return detail
    }

    @Test
    fun profileListsThePlannedVisitsAndOpensOne() {
        val detail = open("PT001", "赵一", "01-001")
        // single() also fails if the age view shows anything other than exactly one text.
        assertEquals("60岁", AppRun.texts(detail.findViewById(R.id.tv_age)).single())
        val visits = AppRun.texts(detail.findViewById<RecyclerView>(R.id.rv_data))
        assertTrue(visits.toString(), visits.containsAll(listOf("筛选期", "第1周期", "第2周期")))
        // The message is what JUnit reports if the unscheduled visit does appear in the list of
        // planned visits.
        assertFalse("the unscheduled visit is offered by the add button only", "计划外访视" in visits)

        AppRun.click(detail.findViewById(R.id.rv_data), "筛选期")
        // nextStartedActivity takes the oldest recorded intent off the queue, so it is the intent
        // the visit tap started, and reading it again would return the next one.
        val opened = shadowOf(detail).nextStartedActivity
        assertEquals(VisitActivity::class.java.name, opened.component!!.className)
        // The visit screen receives the record id as data_id and the visit id as visit_id;
        // screening maps to D001 and V01 in the backend's data.
        assertEquals("D001", opened.getStringExtra("data_id"))
        assertEquals("V01", opened.getStringExtra("visit_id"))
    }

    @Test
    fun randomizingASubjectGivesItANumberAndHidesTheCard() {
        // The page is opened on the copy's id, so randomising it leaves the original subject
        // unrandomised for other tests.
        val patientId = AppRun.copySubject("PT002")["PT002"]!! // a copy of the subject not yet randomised
        val detail = open(patientId, "钱二", "01-002")
        val card = detail.findViewById<View>(R.id.card_random)
        assertEquals(View.VISIBLE, card.visibility)
        card.performClick()
        // The randomisation only runs after 确认 in the dialog that the card opens.
        AppRun.click(ShadowDialog.getLatestDialog().window!!.decorView, "确认")
        // The card disappears once the server's randomisation has come back, which runUntil waits
        // for.
        assertTrue(AppRun.runUntil { card.visibility == View.GONE })
        // The backend's stored record for the copy now carries a RandomNumber beginning with R.
        assertTrue(AppRun.backend.state.patient(patientId)!!["RandomNumber"].asString.startsWith("R"))
    }

    @Test
    fun addButtonOpensTheUnscheduledVisit() {
        val detail = open("PT001", "赵一", "01-001")
        val add = detail.findViewById<View>(R.id.rl_add)
        // The add button must be visible on this subject, or the click below would test a hidden
        // view.
        assertEquals(View.VISIBLE, add.visibility)
        add.performClick()
        val opened = shadowOf(detail).nextStartedActivity
        assertEquals(VisitActivity::class.java.name, opened.component!!.className)
        // The add button goes straight to the visit screen with visit id V09 rather than through
        // the visit list.
        assertEquals("V09", opened.getStringExtra("visit_id"))
    }
}
