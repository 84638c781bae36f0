/*
 * Drives the site's field screen, opened from a module review as crc01, against the fake backend:
 * replying to a query, correcting an unqueried field, and a correction refused by the module's
 * ranges. openField keeps the copied subject's id map in ids, which stored reads to find a field
 * in module M02's Fields array by FieldID. Every save goes through card_save; the tests wait for
 * the screen to finish before reading the stored field, question or history entry. A refused save
 * is detected by its toast and by the server value staying unchanged.
 */
package com.lordator.red.trail.ui.submit.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.gson.JsonObject
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.visit.activity.VisitScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** J48: the site answers a data query on a submitted field, or corrects a submitted field, from the module review. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class FieldHandleActivityTest {

    /**
     * Set only by openField; stored must not run before it.
     */
    private lateinit var ids: Map<String, String>

    private fun openField(field: String): Pair<Activity, FieldHandleActivity> {
        val (copy, review, handle) = VisitScreens.openReviewField("crc01", field)
        ids = copy
        return review to handle as FieldHandleActivity
    }

    /**
     * Returns null when M02 has no entry with that FieldID, so the callers' !! fails the test at
     * once.
     */
    private fun stored(fieldId: String): JsonObject? =
        AppRun.backend.state.record(ids["D001"])!!.getAsJsonObject("Modules").getAsJsonObject("M02")
            .getAsJsonArray("Fields").map { it.asJsonObject }.firstOrNull { it.get("FieldID").asString == fieldId }

    /** The CRA's query shows; answered without changing the value, the query is replied on the server and the review shows 已回复. */
    @Test
    fun siteRepliesToAQuery() {
        val (review, handle) = openField("心率")
        val texts = AppRun.texts(handle.window.decorView)
        // The screen must show the seeded query's type and its description before any answer is
        // given.
        assertTrue(texts.toString(), "数据错误" in texts && "心率112超出正常范围，请核实源文件" in texts)

        // 不修改 keeps the value; the reply goes into et_content_cra, not into the field's own input.
        AppRun.click(handle.window.decorView, "不修改")
        handle.findViewById<EditText>(R.id.et_content_cra).setText("已核对源文件，数值无误")
        handle.findViewById<View>(R.id.card_save).performClick()

        assertTrue(AppRun.runUntil(10_000) { handle.isFinishing })
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val question = AppRun.backend.state.questions.first { it.get("Id").asString == ids["Q001"] }
        assertEquals(1, question.get("QuestionStatus").asInt)
        assertEquals("已核对源文件，数值无误", question.get("BackDescription").asString)
        // Replying without a change must leave the stored value at 112.
        assertEquals("112", stored("F0204")!!.get("InputValue").asString)

        // Passes the field screen's result code and intent to the review as the answer to the
        // screen it started, so the review reloads.
        shadowOf(review).receiveResult(shadowOf(review).nextStartedActivityForResult.intent, shadowOf(handle).resultCode, shadowOf(handle).resultIntent)
        // 已回复 must come after the 心率 label in the review's text order once the reload is done.
        assertTrue(AppRun.runUntil(10_000) { AppRun.texts(review.window.decorView).let { it.indexOf("已回复") > it.indexOf("心率") } })
    }

    /** A field with no query opens for change; the new value and the explanation are kept on the server, with the change in the field's history. */
    @Test
    fun siteCorrectsASubmittedField() {
        val (_, handle) = openField("备注")
        // ll_table_content holds the editable copy of the field; for a field with no query it must
        // be visible.
        val form = handle.findViewById<ViewGroup>(R.id.ll_table_content)
        assertTrue(form.isShown)

        handle.findViewById<View>(R.id.card_save).performClick() // no explanation: refused
        AppRun.runFor(1000)
        assertEquals(handle.getString(R.string.fill_instruction), ShadowToast.getTextOfLatestToast())

        // The new value goes into the form's et_content and the explanation into et_content_cra;
        // both are needed for the save to pass.
        form.findViewById<EditText>(R.id.et_content).setText("复测后补记")
        handle.findViewById<EditText>(R.id.et_content_cra).setText("补充源文件备注")
        handle.findViewById<View>(R.id.card_save).performClick()

        assertTrue(AppRun.runUntil(10_000) { handle.isFinishing })
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals("复测后补记", stored("F0207")!!.get("InputValue").asString)
        // Takes the last history entry for the copied record, expecting the correction to be
        // appended last.
        val change = AppRun.backend.state.history.last { it.get("DataId").asString == ids["D001"] }
        assertEquals("F0207", change.get("ColumnId").asString)
        assertEquals("补充源文件备注", change.get("Description").asString)
    }

    /**
     * Weight is a range condition of BMI (seed RangeTrigger): a corrected weight fetches the module's
     * ranges again and an implausible one is flagged at once; saving it is refused and the server keeps the old value.
     */
    @Test
    fun siteCorrectionIsCheckedAgainstTheRanges() {
        val (_, handle) = openField("体重")
        // Looks up et_content inside ll_table_content so it gets the weight input, not another
        // view with the same id.
        val weight = handle.findViewById<ViewGroup>(R.id.ll_table_content).findViewById<EditText>(R.id.et_content)
        val beyond = "体重" + handle.getString(R.string.beyond_the_reasonable_value)

        // The range check is expected when focus leaves the weight input, so the test focuses it,
        // types, then moves focus on rather than only setting the text.
        weight.requestFocus()
        weight.setText("250")
        handle.findViewById<EditText>(R.id.et_content_cra).requestFocus() // on to the explanation
        // The warning toast is the field name followed by the beyond_the_reasonable_value string.
        assertTrue(AppRun.runUntil(10_000) { ShadowToast.getTextOfLatestToast() == beyond })
        // 250 is above the range's maximum of 200, which the screen shows as text.
        assertTrue(AppRun.texts(handle.window.decorView).toString(), "最大值为200" in AppRun.texts(handle.window.decorView))

        // Clearing the toasts makes the next assertion see only what the save itself raised, not
        // the warning from the focus change.
        ShadowToast.reset()
        handle.findViewById<EditText>(R.id.et_content_cra).setText("复核称重")
        handle.findViewById<View>(R.id.card_save).performClick()
        AppRun.runFor(1000)
        assertEquals(beyond, ShadowToast.getTextOfLatestToast())
        // The refused save must leave the stored weight at 68.
        assertEquals("68", stored("F0203")!!.get("InputValue").asString)
    }
}
