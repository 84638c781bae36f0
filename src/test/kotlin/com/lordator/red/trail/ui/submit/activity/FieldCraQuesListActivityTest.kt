/*
 * Drives the CRA's field screen, opened from a module review, under Robolectric and checks both
 * the fake backend's stored record and what the review shows afterwards. openField opens a fresh
 * copy of the subject as cra01 and keeps the copy's id map in ids, so columnStatus and every
 * lookup of "D001" or "Q001" must come after it. Each test saves through card_save, waits for the
 * screen to finish, then reads the backend. backToReview then hands the field screen's result to
 * the review so that it reloads.
 */
package com.lordator.red.trail.ui.submit.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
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

/** J49: the CRA handles a submitted field from the module review: raises a query, cancels one, or passes the field. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class FieldCraQuesListActivityTest {

    /**
     * Set only by openField; reading it before a field is opened throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ids: Map<String, String>

    private fun openField(field: String): Pair<Activity, FieldCraQuesListActivity> {
        val (copy, review, screen) = VisitScreens.openReviewField("cra01", field)
        ids = copy
        return review to screen as FieldCraQuesListActivity
    }

    /**
     * Follows the copied D001 record to module M02's ColumnStatus object; a missing record fails
     * on !!, and a missing field id makes Gson's get return null, so asInt throws.
     */
    private fun columnStatus(fieldId: String): Int =
        AppRun.backend.state.record(ids["D001"])!!.getAsJsonObject("Modules").getAsJsonObject("M02")
            .getAsJsonObject("ColumnStatus").get(fieldId).asInt

    /**
     * Robolectric removes the review's next started-for-result intent when it is read, so call
     * this once per field screen opened from that review.
     */
    private fun backToReview(review: Activity, screen: Activity) =
        shadowOf(review).receiveResult(shadowOf(review).nextStartedActivityForResult.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

    /** The CRA raises a query of a configured type on a submitted field; a description is needed; the field is queried on the server and in the review. */
    @Test
    fun craRaisesAQuery() {
        val (review, screen) = openField("体重")
        AppRun.click(screen.window.decorView, "提出质疑")
        screen.findViewById<View>(R.id.ll_type).performClick()
        AppRun.runFor(300)
        AppRun.click(AppRun.windows().last(), "逻辑不符")
        AppRun.runFor(300)

        // A save with a type but no description is refused with the fill_instruction toast and
        // leaves the screen open.
        screen.findViewById<View>(R.id.card_save).performClick()
        AppRun.runFor(500)
        assertEquals(screen.getString(R.string.fill_instruction), ShadowToast.getTextOfLatestToast())

        screen.findViewById<EditText>(R.id.et_content).setText("体重与上次访视相差过大，请核实")
        screen.findViewById<View>(R.id.card_save).performClick()

        // The save runs asynchronously, so the test waits up to 10 s for the screen to finish
        // before reading the backend.
        assertTrue(AppRun.runUntil(10_000) { screen.isFinishing })
        assertEquals(screen.getString(R.string.save_successful), ShadowToast.getTextOfLatestToast())
        // Takes the last question stored for the copied record, expecting the one just raised to
        // be appended last.
        val question = AppRun.backend.state.questions.last { it.get("DataId").asString == ids["D001"] }
        assertEquals("F0203", question.get("ColumnId").asString)
        assertEquals("逻辑不符", question.get("QuestionTypeStr").asString)
        assertEquals("体重与上次访视相差过大，请核实", question.get("QuestionDes").asString)
        assertEquals(2, columnStatus("F0203"))

        backToReview(review, screen)
        // Passes only when 有质疑 falls between the 体重 and BMI labels in the review's text order,
        // which places it on the weight row.
        assertTrue(AppRun.runUntil(10_000) { AppRun.texts(review.window.decorView).let { it.indexOf("有质疑") in it.indexOf("体重")..it.indexOf("BMI") } })
    }

    /** A queried field offers only 取消质疑, which closes its query; a field without query can be passed. */
    @Test
    fun craCancelsAQueryAndPassesAField() {
        val (review, screen) = openField("心率")
        val texts = AppRun.texts(screen.window.decorView)
        // Passing the whole text list as the message shows what the screen held if the check
        // fails.
        assertTrue(texts.toString(), "取消质疑" in texts && "通过" !in texts && "提出质疑" !in texts)
        AppRun.click(screen.window.decorView, "取消质疑")
        screen.findViewById<EditText>(R.id.et_content).setText("已核实，质疑有误")
        screen.findViewById<View>(R.id.card_save).performClick()

        assertTrue(AppRun.runUntil(10_000) { screen.isFinishing })
        // Q001 is the seeded query on 心率 (F0204); its QuestionStatus must become 3 and the
        // column's status 1.
        assertEquals(3, AppRun.backend.state.questions.first { it.get("Id").asString == ids["Q001"] }.get("QuestionStatus").asInt)
        assertEquals(1, columnStatus("F0204"))

        backToReview(review, screen)
        // The review reloads after taking the result, so the test waits before tapping the 身高
        // (F0202) row.
        AppRun.runFor(2000)
        AppRun.click(review.window.decorView, "身高")
        val pass = AppRun.next(review) as FieldCraQuesListActivity
        AppRun.runFor(2000)
        AppRun.click(pass.window.decorView, "通过")
        pass.findViewById<View>(R.id.card_save).performClick()

        assertTrue(AppRun.runUntil(10_000) { pass.isFinishing })
        assertEquals(5, columnStatus("F0202"))
    }
}
