/*
 * Starts the ID card screen directly after login and config loading, feeds it an album picture,
 * then checks the refusal and the submit guard before switching to manual entry. The form reached
 * by manual entry is checked for the birth date it derives from a typed ID number.
 */
package com.lordator.red.trail.ui.card.activity

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import app.config.ConfigLoader
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.field
import com.lordator.red.trail.views
import com.lordator.red.trail.ui.patient.activity.AddPatientActivity
import medical.visit.model.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * J28: add a subject from an ID card. The card reader is an outside service (its stand-in answers
 * "not available"), so a picked card photo is refused with that message and the subject is entered
 * by hand from the same screen.
 */
@RunWith(RobolectricTestRunner::class)
class IdCardActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
        // The config is loaded and awaited before any screen of this test starts.
        AppRun.await<AppConfig> { ConfigLoader.loadConfig(it) }
    }

    @Test
    fun cardNotReadThenEnteredByHand() {
        val card = AppRun.start(IdCardActivity::class.java)
        // Dismissed only if one is showing; getLatestDialog may return null.
        ShadowDialog.getLatestDialog()?.dismiss() // first-time tip

        // The front image opens a dialog of picture sources, from which the album choice is
        // clicked.
        card.findViewById<View>(R.id.iv_front).performClick()
        AppRun.runFor(200)
        AppRun.click(ShadowDialog.getLatestDialog().window!!.decorView, "相册选择")
        AppRun.answerAlbum(card)
        assertTrue(AppRun.runUntil { ShadowToast.getTextOfLatestToast() == "OCR service not available" })

        // Without a read card it cannot be submitted.
        card.findViewById<View>(R.id.card_push).performClick()
        assertEquals("请上传反面身份证", ShadowToast.getTextOfLatestToast())

        AppRun.click(card.window.decorView, "手工录入")
        val add = AppRun.next(card) as AddPatientActivity
        // Manual entry finishes the card screen as it opens the form, with a new-patient flag and
        // the module id.
        assertTrue(card.isFinishing)
        assertTrue(add.intent.getBooleanExtra("add_new_patient_flag", false))
        assertEquals("M01", add.intent.getStringExtra("module_id"))

        // The form's ID-number field is the one of map name "id card": a number typed there gives the birth date.
        val form = add.findViewById<LinearLayout>(R.id.ll_content)
        check(AppRun.runUntil { form.childCount > 0 }) { "form not built" }
        form.field("身份证号").views().filterIsInstance<EditText>().first().setText("110101199003071233")
        // Digits 7 to 14 of the typed number, 19900307, are the date the birth field must show as
        // 1990-03-07.
        assertTrue(AppRun.runUntil { "1990-03-07" in AppRun.texts(form.field("出生日期")) })
    }
}
