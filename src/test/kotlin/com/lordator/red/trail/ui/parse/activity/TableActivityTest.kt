package com.lordator.red.trail.ui.parse.activity

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.parse.weight.ChTableView
import com.lordator.red.trail.ui.patient.activity.AddPatientActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** J32: add a row to a repeating table of a module's form; the row is saved with the module. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class TableActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
    }

    private fun View.views(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).views() } else emptyList()

    private fun cell(form: ViewGroup, title: String): EditText =
        form.views().filterIsInstance<BaseView>().first { it.getTitle()?.trimEnd('*') == title }
            .views().filterIsInstance<EditText>().first()

    @Test
    fun addATableRow() {
        val ids = AppRun.copySubject("PT001")
        val visit = AppRun.openVisit(ids["PT001"]!!, "第1周期")
        AppRun.click(visit.window.decorView, "实验室检查")
        val form = AppRun.next(visit) as AddPatientActivity
        check(AppRun.runUntil { form.findViewById<LinearLayout>(R.id.ll_content).childCount > 0 }) { "form not built" }
        val table = form.findViewById<ViewGroup>(R.id.ll_content).views().filterIsInstance<ChTableView>().single()

        table.findViewById<View>(com.lordator.anesthesia.R.id.rl_add).performClick()
        val request = shadowOf(form).nextStartedActivityForResult
        val row = AppRun.start(TableActivity::class.java, request.intent)
        val cells = row.findViewById<LinearLayout>(R.id.ll_content)
        // An empty row is refused.
        row.findViewById<View>(R.id.tv_right).performClick()
        assertEquals(row.getString(R.string.fill_in_the_content), ShadowToast.getTextOfLatestToast())

        cell(cells, "检查项").setText("白细胞")
        cell(cells, "结果").setText("5.2")
        AppRun.runFor(400) // the save button ignores a second tap within 300 ms
        row.findViewById<View>(R.id.tv_right).performClick()
        assertTrue(row.isFinishing)
        val result = shadowOf(row).resultIntent
        shadowOf(form).receiveResult(request.intent, shadowOf(row).resultCode, result)
        AppRun.runFor(200)
        assertTrue(AppRun.texts(table).toString(), "白细胞" in AppRun.texts(table))

        form.findViewById<View>(R.id.card_save).performClick()
        val record = AppRun.backend.state.record(ids["D002"])!!
        assertTrue(AppRun.runUntil { AppRun.backend.state.moduleOf(record, "M03") != null })
        val rows = AppRun.backend.state.moduleOf(record, "M03")!!.getAsJsonArray("Fields").map { it.asJsonObject }
            .first { it.get("FieldID").asString == "F0301" }.getAsJsonArray("InputTableValue")
        assertEquals(1, rows.size())
        assertTrue(rows[0].asJsonObject.get("rowid").asString.isNotEmpty())
        assertTrue(rows[0].toString(), rows[0].toString().contains("白细胞"))
    }
}
