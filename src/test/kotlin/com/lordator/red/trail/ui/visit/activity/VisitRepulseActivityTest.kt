/*
 * Checks that VisitRepulseActivity sends a submitted visit back only with a reason. A first commit
 * with an empty reason leaves the backend record submitted. A second, with a reason, returns the
 * record to in progress and stores the reason. The screen is reached through the menu of the
 * copied PT003's 筛选期 visit.
 */
package com.lordator.red.trail.ui.visit.activity

import android.view.View
import android.widget.EditText
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J52: the CRA sends a submitted visit back to the site; a reason is needed. */
@RunWith(RobolectricTestRunner::class)
class VisitRepulseActivityTest {

    @Test
    fun craSendsAVisitBack() {
        VisitScreens.session("cra01")
        val ids = AppRun.copySubject("PT003")
        val visit = VisitScreens.openVisit(ids.getValue("PT003"), "筛选期")
        VisitScreens.clickMenu(visit, "访视退回")
        val back = AppRun.next(visit) as VisitRepulseActivity
        AppRun.runFor(300)

        back.findViewById<View>(R.id.card_commit).performClick() // no reason: nothing is sent
        AppRun.runFor(1000)
        // After the empty commit, DataStatus is still 2, submitted.
        assertEquals(2, AppRun.backend.state.record(ids["D003"])!!.get("DataStatus").asInt)

        back.findViewById<EditText>(R.id.et_feed).setText("性别与源文件不符")
        back.findViewById<View>(R.id.card_commit).performClick()

        assertTrue(AppRun.runUntil(10_000) { back.isFinishing })
        assertEquals(back.getString(R.string.visit_back_successful), ShadowToast.getTextOfLatestToast())
        val record = AppRun.backend.state.record(ids["D003"])!!
        // Sent back, DataStatus drops from 2 to 1 and BackReason holds the typed text.
        assertEquals(1, record.get("DataStatus").asInt)
        assertEquals("性别与源文件不符", record.get("BackReason").asString)
    }
}
