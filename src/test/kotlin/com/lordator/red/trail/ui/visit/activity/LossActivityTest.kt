/*
 * Drives LossActivity, opened from the 失访 menu of a fresh PT002 copy's 筛选期 visit as crc01.
 * openLoss returns both screens, and lostRecord finds the backend record whose PatientId matches
 * the screen's PATIENT_ID extra, null until a loss is sent. One test sends a picked reason,
 * forwards the result to the visit and checks the patient list shows 已失访. The other checks commits
 * are ignored without a pick or with 其他 and no text, and that the typed text is sent.
 */
package com.lordator.red.trail.ui.visit.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.patient.activity.PatientDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J45: marking a visit as lost to follow-up, from the visit's 失访 menu entry. */
@RunWith(RobolectricTestRunner::class)
class LossActivityTest {

    /**
     * Waits 500 ms so the loss screen can load its reasons before a test taps one.
     */
    private fun openLoss(): Pair<VisitActivity, LossActivity> {
        VisitScreens.session("crc01")
        val patientId = AppRun.copySubject("PT002").getValue("PT002")
        val visit = VisitScreens.openVisit(patientId, "筛选期")
        VisitScreens.clickMenu(visit, "失访")
        val loss = AppRun.next(visit) as LossActivity
        AppRun.runFor(500)
        return visit to loss
    }

    /**
     * Returns the first record for the screen's patient; null means nothing has been sent yet.
     */
    private fun lostRecord(loss: LossActivity) =
        AppRun.backend.state.records.firstOrNull { it.get("PatientId").asString == loss.intent.getStringExtra(LossActivity.PATIENT_ID) }

    /** A picked reason is sent; the visit is lost on the server, and both screens close. */
    @Test
    fun siteMarksAVisitLost() {
        val (visit, loss) = openLoss()

        AppRun.click(loss.window.decorView, "未联系到患者")
        loss.findViewById<View>(R.id.card_commit).performClick()

        assertTrue(AppRun.runUntil(10_000) { loss.isFinishing })
        // The screen must finish with RESULT_OK, which the visit relies on.
        assertEquals(Activity.RESULT_OK, shadowOf(loss).resultCode)
        val record = lostRecord(loss)!!
        assertEquals(1, record.get("Lost").asInt)
        assertEquals("未联系到患者", record.get("LostReason").asString)
        // Forwards RESULT_OK to the visit as the loss screen's answer; the visit must finish on
        // it.
        shadowOf(visit).receiveResult(shadowOf(visit).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertTrue(visit.isFinishing)
        // The subject's visit list shows the visit as lost, though nothing was entered in it.
        val detail = AppRun.start(PatientDetailsActivity::class.java, Intent(AppRun.app, PatientDetailsActivity::class.java)
            .putExtra(PatientDetailsActivity.PATIENT_ID, record.get("PatientId").asString))
        // Opens the patient's detail directly and waits for its visit list to show 已失访.
        assertTrue(AppRun.runUntil { "已失访" in AppRun.texts(detail.findViewById(R.id.rv_data)) })
    }

    /** With the project's reason rule on, nothing is sent without a pick, nor for 其他 without text; the typed text is what is sent. */
    @Test
    fun aReasonIsRequired() {
        val (_, loss) = openLoss()
        // tv_tips_title is shown when the reason rule is on, which the rest of this test depends
        // on.
        assertTrue(loss.findViewById<View>(R.id.tv_tips_title).isShown)
        val commit = loss.findViewById<View>(R.id.card_commit)

        // A commit with nothing picked must neither finish the screen nor send a record.
        commit.performClick()
        AppRun.runFor(1000)
        AppRun.click(loss.window.decorView, "其他")
        AppRun.runFor(400)
        // 其他 picked but no text typed must also be refused.
        commit.performClick()
        AppRun.runFor(1000)
        assertFalse(loss.isFinishing)
        assertNull(lostRecord(loss))

        loss.findViewById<EditText>(R.id.et_follow).setText("患者已转院")
        AppRun.runFor(400)
        commit.performClick()
        assertTrue(AppRun.runUntil(10_000) { loss.isFinishing })
        // With text typed under 其他, LostReason must hold that text rather than 其他.
        assertEquals("患者已转院", lostRecord(loss)!!.get("LostReason").asString)
    }
}
