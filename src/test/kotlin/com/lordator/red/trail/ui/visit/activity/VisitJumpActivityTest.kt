/*
 * Exercises a repeatable visit's entry list against the backend: adding an entry through
 * AddPatientActivity, seeing it listed, and deleting it. openEntries reaches VisitJumpActivity the
 * way the app does, from PatientDetailsActivity's visit list. It is called a second time after
 * saving, so the list is built anew from the backend. Backend checks look for a record whose
 * VisitId is V10 among the subject's records.
 */
package com.lordator.red.trail.ui.visit.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import app.config.ConfigLoader
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.views
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.patient.activity.AddPatientActivity
import com.lordator.red.trail.ui.patient.activity.PatientDetailsActivity
import medical.visit.model.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** J38: a repeatable visit's entries: add one through its form, it is listed, and it can be deleted. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class VisitJumpActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
        AppRun.await<AppConfig> { ConfigLoader.loadConfig(it) }
    }

    /** The repeatable visit "不良事件" from the subject's visit list. */
    private fun openEntries(patientId: String): VisitJumpActivity {
        // The details screen is started directly with its name, id, host id and number extras,
        // rather than through the subject list.
        val detail = AppRun.start(PatientDetailsActivity::class.java, Intent(AppRun.app, PatientDetailsActivity::class.java)
            .putExtra(PatientDetailsActivity.NAME, "赵一").putExtra(PatientDetailsActivity.PATIENT_ID, patientId)
            .putExtra(PatientDetailsActivity.HOST_ID, "H001,D01,U003").putExtra(PatientDetailsActivity.PATIENT_NUMBER, "01-001"))
        // Kotlin's check throws IllegalStateException with this message if the row never appears,
        // so the click below never runs on a missing row.
        check(AppRun.runUntil { "不良事件" in AppRun.texts(detail.findViewById(R.id.rv_data)) }) { "no repeatable visit" }
        AppRun.click(detail.findViewById(R.id.rv_data), "不良事件")
        val jump = AppRun.next(detail) as VisitJumpActivity
        AppRun.runFor(500)
        return jump
    }

    @Test
    fun addListAndDeleteAnEntry() {
        val ids = AppRun.copySubject("PT001")
        val patientId = ids["PT001"]!!
        var jump = openEntries(patientId)
        AppRun.click(jump.window.decorView, "添加不良事件")
        val form = AppRun.next(jump) as AddPatientActivity
        // Fields are added to ll_content as the form is built, so an empty container means the
        // form has not loaded yet.
        check(AppRun.runUntil { form.findViewById<LinearLayout>(R.id.ll_content).childCount > 0 }) { "form not built" }
        val fields = form.findViewById<ViewGroup>(R.id.ll_content).views().filterIsInstance<BaseView>()
        // Titles of required fields end in *, which is trimmed before matching; the entry's name
        // goes into the field's first EditText.
        fields.first { it.getTitle()?.trimEnd('*') == "不良事件名称" }.views().filterIsInstance<EditText>().first().setText("头痛")
        // Tapping the date row opens a picker dialog, and 确定 accepts whatever date it shows.
        fields.first { it.getTitle()?.trimEnd('*') == "开始日期" }.findViewById<View>(com.lordator.anesthesia.R.id.ll_item).performClick()
        AppRun.click(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        form.findViewById<View>(R.id.card_save).performClick()
        // Saving is judged on the backend: a V10 record must appear among the subject's records.
        assertTrue(AppRun.runUntil { AppRun.backend.state.recordsOf(patientId).any { it.get("VisitId").asString == "V10" } })
        assertTrue(AppRun.runUntil { form.isFinishing })

        // A fresh VisitJumpActivity is opened so the listed entries come from the backend after
        // the save.
        jump = openEntries(patientId)
        assertTrue(AppRun.texts(jump.window.decorView).toString(), "头痛" in AppRun.texts(jump.window.decorView))
        // findViewById on the decor view returns the first iv_more found; with a single entry,
        // that is the new one.
        jump.window.decorView.findViewById<View>(R.id.iv_more).performClick()
        AppRun.runFor(200)
        AppRun.click(ShadowDialog.getLatestDialog().window!!.decorView, jump.getString(R.string.delete))
        assertTrue(AppRun.runUntil { AppRun.backend.state.recordsOf(patientId).none { it.get("VisitId").asString == "V10" } })
        // Once the record is gone from the backend, a further run is needed before the entry's
        // text must also be gone from the list.
        AppRun.runFor(200)
        assertEquals(false, "头痛" in AppRun.texts(jump.window.decorView))
    }
}
