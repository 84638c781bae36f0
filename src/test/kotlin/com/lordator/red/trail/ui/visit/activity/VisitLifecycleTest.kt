/*
 * Covers visit-level actions for three roles: the site submits a visit or confirms its report, the
 * PI signs one, and the CRA passes one. Every test starts a session through VisitScreens.session,
 * copies a subject and opens a visit through VisitScreens.openVisit. It then acts through
 * VisitScreens.clickMenu or the title-bar text. Outcomes are checked on screen, through toasts,
 * dialogs and menu labels. They are also checked on the backend, through the copied records'
 * DataStatus, EditStatus, PerfectInfo and SignatureId.
 */
package com.lordator.red.trail.ui.visit.activity

import android.app.Activity
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.common.TimeUtil
import app.config.AppPreferences
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.gson.JsonObject
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** Section D of the jobs: a visit's own actions, from its title bar and right-hand menu of VisitActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class VisitLifecycleTest {

    /**
     * The !! throws NullPointerException when the backend holds no record for dataId, failing the
     * test at that point.
     */
    private fun record(dataId: String?): JsonObject = AppRun.backend.state.record(dataId)!!

    /**
     * Polls, with a limit of 10_000, for the latest toast to equal text exactly; a matching toast
     * replaced by a later one no longer counts.
     */
    private fun toastShows(text: String) = AppRun.runUntil(10_000) { ShadowToast.getTextOfLatestToast() == text }

    /** J42: the site submits a visit in progress; the server holds it as submitted and the menu no longer offers 提交. */
    @Test
    fun siteSubmitsAVisit() {
        VisitScreens.session("crc01")
        val ids = AppRun.copySubject("PT001")
        val visit = VisitScreens.openVisit(ids.getValue("PT001"), "第1周期")

        VisitScreens.clickMenu(visit, "提交")

        assertTrue(toastShows(visit.getString(R.string.commit_successful_mode)))
        // DataStatus goes from 1, the in-progress value the refused-submit test keeps, to 2 once
        // submitted.
        assertEquals(2, record(ids["D002"]).get("DataStatus").asInt)
        // Read after a further run, so the menu reflects the new status.
        AppRun.runFor(1000)
        assertFalse("提交" in VisitScreens.menu(visit))
    }

    /** A visit lacking a required value is refused: the server's list of problems shows in a dialog, and the visit stays in progress. */
    @Test
    fun anIncompleteVisitIsNotSubmitted() {
        VisitScreens.session("crc01")
        val ids = AppRun.copySubject("PT001")
        // The copy is edited before the visit opens, in a block synchronized on the backend state.
        // Without F0203 in M02's Fields, the submit finds 体重 missing.
        synchronized(AppRun.backend.state) { // the copy's 体重 (required) is left empty
            record(ids["D002"]).getAsJsonObject("Modules").getAsJsonObject("M02").getAsJsonArray("Fields")
                .removeAll { it.asJsonObject.get("FieldID").asString == "F0203" }
        }
        val visit = VisitScreens.openVisit(ids.getValue("PT001"), "第1周期")

        VisitScreens.clickMenu(visit, "提交")

        // The server's problem line names module and field, here 生命体征 and 体重, and appears in the
        // newest window, the dialog.
        assertTrue(AppRun.runUntil(10_000) { "生命体征：体重 未填写" in AppRun.texts(AppRun.windows().last()) })
        assertEquals(1, record(ids["D002"]).get("DataStatus").asInt)
    }

    /** J43: 已完善报告 in the title bar, confirmed in its dialog, marks the report completed on the server. */
    @Test
    fun siteConfirmsTheReportCompleted() {
        VisitScreens.session("crc01")
        val ids = AppRun.copySubject("PT001")
        // The report and signing tests use 筛选期, whose record in the copy is D001, while the submit
        // tests use 第1周期 on D002.
        val visit = VisitScreens.openVisit(ids.getValue("PT001"), "筛选期")
        val right = visit.findViewById<TextView>(R.id.tv_right)
        assertTrue(right.isShown)
        assertEquals("已完善报告", right.text.toString())

        right.performClick()
        AppRun.runFor(300)
        val dialog = AppRun.windows().last()
        assertTrue("确定已完善报告吗？" in AppRun.texts(dialog))
        AppRun.click(dialog, "确定")

        assertTrue(toastShows("已确认完善报告"))
        // PerfectInfo of 1 on D001 is how the backend marks the report completed.
        assertEquals(1, record(ids["D001"]).get("PerfectInfo").asInt)
    }

    /**
     * J44: the PI verifies by SMS code, gets a sign key, draws and confirms a signature; the
     * visit is signed on the server and closes with RESULT_OK. Opened again, 查看签名 shows who signed.
     */
    @Test
    fun piSignsAVisitAndViewsTheSignature() {
        VisitScreens.session("pi01")
        val ids = AppRun.copySubject("PT001")
        var visit = VisitScreens.openVisit(ids.getValue("PT001"), "筛选期")

        VisitScreens.clickMenu(visit, "签名")
        val verify = AppRun.windows().last()
        // The verification dialog shows the PI's phone number before any code is requested.
        assertTrue("13800000003" in AppRun.texts(verify))
        AppRun.click(verify, visit.getString(R.string.get_verification_code))
        // The backend keeps each sent code in smsCodes under its phone number. It is polled for,
        // then written into tv_verify_code as a user would type it.
        assertTrue(AppRun.runUntil(10_000) { AppRun.backend.state.smsCodes["13800000003"] != null })
        verify.findViewById<TextView>(R.id.tv_verify_code).text = AppRun.backend.state.smsCodes["13800000003"]
        AppRun.click(verify, visit.getString(R.string.confirm))
        assertTrue(toastShows("获取签名密钥成功"))
        // With a sign key obtained, the signature pad opens as the newest window.
        AppRun.runFor(500)

        // A stroke is drawn first so the pad holds a signature when 确定 is tapped.
        stroke(AppRun.windows().last().findViewById<SignaturePad>(R.id.sp_sign))
        AppRun.click(AppRun.windows().last(), "确定")
        AppRun.runFor(300)
        // 确定 raises an AlertDialog, and its positive button sends the signature.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The visit finishing is taken as the sign that the signature was saved; this wait allows
        // 20_000, twice the other waits.
        assertTrue(AppRun.runUntil(20_000) { visit.isFinishing })
        assertEquals("签名保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(visit).resultCode)
        // D001's SignatureId points to an entry of the backend's signatures list, whose
        // sign_Real_Name must match the PI's real name.
        val signId = record(ids["D001"]).get("SignatureId").asString
        val signature = AppRun.backend.state.signatures.first { it.get("id").asString == signId }
        assertEquals("王研究", signature.get("sign_Real_Name").asString)

        // A freshly opened visit, since the signed one has finished.
        visit = VisitScreens.openVisit(ids.getValue("PT001"), "筛选期")
        VisitScreens.clickMenu(visit, "查看签名")
        assertTrue(AppRun.runUntil(10_000) { "用户名：pi01" in AppRun.texts(AppRun.windows().last()) })
        assertTrue("王研究" in AppRun.texts(AppRun.windows().last()))
    }

    /** A sign key kept from an earlier session that the server no longer accepts is dropped, and the PI is asked to verify again. */
    @Test
    fun anExpiredSignKeyAsksToVerifyAgain() {
        VisitScreens.session("pi01")
        // The stored key is one the backend rejects; with a key held, 签名 skips the SMS step and
        // goes straight to the pad.
        AppPreferences.signatureKey = "SK-from-an-earlier-session"
        AppPreferences.signatureDate = TimeUtil.instance.formatDate(Date(), "yyyy-MM-dd HH:mm")
        val ids = AppRun.copySubject("PT001")
        val visit = VisitScreens.openVisit(ids.getValue("PT001"), "筛选期")

        VisitScreens.clickMenu(visit, "签名") // the kept key opens the pad at once
        stroke(AppRun.windows().last().findViewById<SignaturePad>(R.id.sp_sign))
        AppRun.click(AppRun.windows().last(), "确定")
        AppRun.runFor(300)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue(toastShows("本地签名已过期,请重新获取"))
        // The rejected key is cleared from preferences; orEmpty lets both null and an empty string
        // pass.
        assertEquals("", AppPreferences.signatureKey.orEmpty())
        assertTrue(AppRun.runUntil { "签名验证" in AppRun.texts(AppRun.windows().last()) })
        // No signature is linked to D001, and the visit stays open for a new verification.
        assertEquals("", record(ids["D001"]).get("SignatureId").asString)
        assertFalse(visit.isFinishing)
    }

    /** J51 (visit): the CRA passes a submitted visit; it is passed and locked on the server, and no longer offers 访视通过 or 访视退回. */
    @Test
    fun craPassesAWholeVisit() {
        VisitScreens.session("cra01")
        // PT003 is copied because its 筛选期 record D003 passes, while PT001's D001 is refused below
        // because of an open query.
        val ids = AppRun.copySubject("PT003")
        val visit = VisitScreens.openVisit(ids.getValue("PT003"), "筛选期")

        VisitScreens.clickMenu(visit, "访视通过")

        assertTrue(toastShows("通过成功!"))
        // Passing sets both DataStatus and EditStatus to 3.
        assertEquals(3, record(ids["D003"]).get("DataStatus").asInt)
        assertEquals(3, record(ids["D003"]).get("EditStatus").asInt)
        AppRun.runFor(1000)
        val menu = VisitScreens.menu(visit)
        assertFalse("访视通过" in menu)
        assertFalse("访视退回" in menu)

        // Opened again, the passed visit is locked: its fields no longer open for handling.
        val again = VisitScreens.openVisit(ids.getValue("PT003"), "筛选期")
        AppRun.click(again.window.decorView, "基本信息")
        val review = AppRun.next(again)!!
        assertTrue(AppRun.runUntil(10_000) { "姓名" in AppRun.texts(review.window.decorView) })
        AppRun.click(review.window.decorView, "姓名")
        // In a locked visit, tapping a field only shows data_uneditable and starts no screen, so
        // nextStartedActivity stays null.
        assertEquals(review.getString(R.string.data_uneditable), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(review).nextStartedActivity)
    }

    /** A visit with an open query cannot be passed; the server's reason shows and the visit stays submitted. */
    @Test
    fun aVisitWithAnOpenQueryIsNotPassed() {
        VisitScreens.session("cra01")
        val ids = AppRun.copySubject("PT001")
        val visit = VisitScreens.openVisit(ids.getValue("PT001"), "筛选期")

        VisitScreens.clickMenu(visit, "访视通过")

        assertTrue(toastShows("该访视存在未回复的质疑，不能通过"))
        // The refused pass leaves DataStatus at 2, submitted.
        assertEquals(2, record(ids["D001"]).get("DataStatus").asInt)
    }

    /** A short stroke across the signature pad, as a finger draws it. */
    private fun stroke(pad: View) {
        // Points are fractions of the pad's size, so the pad must already be laid out; a zero
        // width and height would put every point at the origin.
        val t = SystemClock.uptimeMillis()
        val w = pad.width.toFloat()
        val h = pad.height.toFloat()
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, h * 0.5f, 0))
        // Eight moves, 20 ms apart, each go 0.07 of the width right and 0.03 of the height up,
        // from (0.2w, 0.5h) to (0.76w, 0.26h). The finger then lifts at (0.8w, 0.3h) at t+200.
        for (i in 1..8) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.2f + i * 0.07f), h * (0.5f - i * 0.03f), 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.8f, h * 0.3f, 0))
    }
}
