/*
 * Tests add a row to the 实验室检查 module's repeating table through TableActivity. The first test
 * works on an unsubmitted module: an empty row is refused, the filled row's result is fed back
 * into the form, and the row reaches the server only when the module is saved. The second test
 * works on a submitted module's AfterSubmissionActivity: the row is sent at once, and the review
 * shows it after the result comes back. Robolectric does not launch a started activity, so each
 * test starts TableActivity itself with the recorded intent and passes the result back by hand.
 */
package com.lordator.red.trail.ui.parse.activity

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.views
import com.lordator.red.trail.ui.parse.base.BaseView
import com.lordator.red.trail.ui.parse.weight.ChTableView
import com.lordator.red.trail.ui.patient.activity.AddPatientActivity
import com.lordator.red.trail.ui.submit.activity.AfterSubmissionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/** J32: add a row to a repeating table of a module's form (saved with the module), or of a submitted module (saved at once). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class TableActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
    }

    /**
     * The field whose title, with trailing asterisks stripped, equals the given text is found
     * among the BaseView children, and its first EditText is taken; first throws if either is
     * missing.
     */
    private fun cell(form: ViewGroup, title: String): EditText =
        form.views().filterIsInstance<BaseView>().first { it.getTitle()?.trimEnd('*') == title }
            .views().filterIsInstance<EditText>().first()

    @Test
    fun addATableRow() {
        val ids = AppRun.copySubject("PT001")
        val visit = AppRun.openVisit(ids["PT001"]!!, "第1周期")
        AppRun.click(visit.window.decorView, "实验室检查")
        val form = AppRun.next(visit) as AddPatientActivity
        // check, not assert, because the rest of the test means nothing without a built form; the
        // message names the failure.
        check(AppRun.runUntil { form.findViewById<LinearLayout>(R.id.ll_content).childCount > 0 }) { "form not built" }
        // single fails if the form holds no ChTableView or more than one.
        val table = form.findViewById<ViewGroup>(R.id.ll_content).views().filterIsInstance<ChTableView>().single()

        // rl_add comes from the other module's R class, which holds the ids of the table widget.
        table.findViewById<View>(com.lordator.anesthesia.R.id.rl_add).performClick()
        val request = shadowOf(form).nextStartedActivityForResult
        // TableActivity is started with the very intent the form asked for, so it gets the form's
        // extras.
        val row = AppRun.start(TableActivity::class.java, request.intent)
        val cells = row.findViewById<LinearLayout>(R.id.ll_content)
        // An empty row is refused.
        row.findViewById<View>(R.id.tv_right).performClick()
        // With every cell empty, save keeps the activity open and shows the fill_in_the_content
        // toast.
        assertEquals(row.getString(R.string.fill_in_the_content), ShadowToast.getTextOfLatestToast())

        cell(cells, "检查项").setText("白细胞")
        cell(cells, "结果").setText("5.2")
        AppRun.runFor(400) // the save button ignores a second tap within 300 ms
        row.findViewById<View>(R.id.tv_right).performClick()
        // A valid row finishes TableActivity with a result.
        assertTrue(row.isFinishing)
        val result = shadowOf(row).resultIntent
        // The request's intent, code and data go back to the form as the launch would deliver
        // them, so the form adds the row to its table.
        shadowOf(form).receiveResult(request.intent, shadowOf(row).resultCode, result)
        AppRun.runFor(200)
        // Only the form's table changes here; the server gets the row at the following save.
        assertTrue(AppRun.texts(table).toString(), "白细胞" in AppRun.texts(table))

        form.findViewById<View>(R.id.card_save).performClick()
        val record = AppRun.backend.state.record(ids["D002"])!!
        assertTrue(AppRun.runUntil { AppRun.backend.state.moduleOf(record, "M03") != null })
        // F0301 is the table field; its InputTableValue array holds one object per row.
        val rows = AppRun.backend.state.moduleOf(record, "M03")!!.getAsJsonArray("Fields").map { it.asJsonObject }
            .first { it.get("FieldID").asString == "F0301" }.getAsJsonArray("InputTableValue")
        assertEquals(1, rows.size())
        // The saved row must get a non-empty rowid.
        assertTrue(rows[0].asJsonObject.get("rowid").asString.isNotEmpty())
        assertTrue(rows[0].toString(), rows[0].toString().contains("白细胞"))
    }

    /** From a submitted module's review (its table's add button) the row is sent to the server at once and shows in the review. */
    @Test
    fun addARowToASubmittedTable() {
        val ids = AppRun.copySubject("PT001")
        val visit = AppRun.openVisit(ids["PT001"]!!, "筛选期")
        AppRun.click(visit.window.decorView, "实验室检查") // submitted: opens the submitted view
        val review = AppRun.next(visit) as AfterSubmissionActivity
        // The review fills in from the server, so a row text of the submitted table is awaited;
        // the list of texts is the failure message.
        check(AppRun.runUntil(10_000) { "血红蛋白" in AppRun.texts(review.window.decorView) }) { AppRun.texts(review.window.decorView).toString() }

        // The queue of started-for-result intents is drained, so the intent read next is the table
        // editor's and not an older one.
        while (shadowOf(review).nextStartedActivityForResult != null) Unit // the review's own start, as the visit asked for it
        // The add button's text is the add string followed by the table title 血常规结果.
        AppRun.click(review.window.decorView, review.getString(R.string.add) + "血常规结果")
        check(AppRun.runUntil { shadowOf(review).peekNextStartedActivityForResult() != null }) { "no table editor" }
        val request = shadowOf(review).nextStartedActivityForResult
        val row = AppRun.start(TableActivity::class.java, request.intent)
        cell(row.findViewById(R.id.ll_content), "检查项").setText("白细胞")
        row.findViewById<View>(R.id.tv_right).performClick()

        // A submitted table is saved to the server before the editor finishes, so finishing is the
        // signal that the send is done.
        assertTrue(AppRun.runUntil(10_000) { row.isFinishing })
        val rows = AppRun.backend.state.moduleOf(AppRun.backend.state.record(ids["D001"])!!, "M03")!!.getAsJsonArray("Fields")
            .map { it.asJsonObject }.first { it.get("FieldID").asString == "F0301" }.getAsJsonArray("InputTableValue").map { it.asJsonObject }
        // Every row except the last must be the existing ROW001, in order.
        assertEquals(listOf("ROW001"), rows.dropLast(1).map { it.get("rowid").asString }) // the existing row is kept
        // UUID.fromString throws on a malformed rowid, which fails the test.
        UUID.fromString(rows.last().get("rowid").asString) // the new row has a new UUID
        assertTrue(rows.last().toString(), rows.last().toString().contains("白细胞"))
        // The result is handed back only after the server check, then the review must show the new
        // row.
        shadowOf(review).receiveResult(request.intent, shadowOf(row).resultCode, shadowOf(row).resultIntent)
        assertTrue(AppRun.runUntil(10_000) { "白细胞" in AppRun.texts(review.window.decorView) })
    }
}
