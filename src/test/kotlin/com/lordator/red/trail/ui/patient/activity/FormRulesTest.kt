package com.lordator.red.trail.ui.patient.activity

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import app.common.AppConstants
import app.common2.ViewColumn
import app.config.ConfigLoader
import app.form.ParseViewFactory
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.field
import com.lordator.red.trail.views
import com.lordator.red.trail.ui.main.activity.MainActivity
import com.lordator.red.trail.ui.main.weight.BottomBarView
import medical.visit.model.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** J30: the form rules the server serves while a module's form is filled (show/hide, drop-down, real-time check, initials). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // a tall screen, so that all rows are laid out
class FormRulesTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
        AppRun.await<AppConfig> { ConfigLoader.loadConfig(it) }
    }

    private fun choose(form: View, title: String, option: String) =
        form.field(title).views().filterIsInstance<RadioButton>().first { it.text == option }.performClick()

    /** A new entry's form of the repeatable visit "不良事件" (module M05), opened from the subject's visit list. */
    private fun openAdverseEventForm(): View {
        val patientId = AppRun.copySubject("PT001")["PT001"]!!
        val detail = AppRun.start(PatientDetailsActivity::class.java, Intent(AppRun.app, PatientDetailsActivity::class.java)
            .putExtra(PatientDetailsActivity.NAME, "赵一").putExtra(PatientDetailsActivity.PATIENT_ID, patientId)
            .putExtra(PatientDetailsActivity.HOST_ID, "H001,D01,U003").putExtra(PatientDetailsActivity.PATIENT_NUMBER, "01-001"))
        check(AppRun.runUntil { "不良事件" in AppRun.texts(detail.findViewById(R.id.rv_data)) }) { "no repeatable visit" }
        AppRun.click(detail.findViewById(R.id.rv_data), "不良事件")
        val jump = AppRun.next(detail)!!
        AppRun.runFor(500)
        AppRun.click(jump.window.decorView, "添加不良事件")
        val form = AppRun.next(jump) as AddPatientActivity
        check(AppRun.runUntil { form.findViewById<LinearLayout>(R.id.ll_content).childCount > 0 }) { "form not built" }
        AppRun.runFor(500)
        return form.findViewById(R.id.ll_content)
    }

    /** Choosing an option shows its child field (the server's show/hide rule agrees); choosing another hides it again. */
    @Test
    fun anOptionShowsItsChildFieldAndAnotherHidesIt() {
        val form = openAdverseEventForm()
        val child = form.field("严重性标准")
        assertTrue(!child.isShown)
        choose(form, "是否严重不良事件", "是")
        AppRun.runFor(1000) // the server's show/hide answer arrives
        assertTrue(child.isShown)
        choose(form, "是否严重不良事件", "否")
        AppRun.runFor(1000)
        assertTrue(!child.isShown)
    }

    /** The server's drop-down options, its real-time check message and the name initials it works out show in the form. */
    @Test
    fun dropDownRealTimeCheckAndInitialsComeFromTheServer() {
        val form = openAdverseEventForm()
        // Drop-down options loaded for the field (its form carries none).
        form.field("处理措施").findViewById<View>(com.lordator.anesthesia.R.id.ll_item).performClick()
        AppRun.runFor(300)
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView).containsAll(listOf("未处理", "药物治疗", "暂停用药")))
        ShadowDialog.getLatestDialog().dismiss()
        // Choosing fever checks the temperature at once: the server's warning shows under it.
        form.field("最高体温").views().filterIsInstance<EditText>().first().setText("39.0")
        choose(form, "是否发热", "是")
        assertTrue(AppRun.texts(form).toString(), AppRun.runUntil { "最高体温偏高" in AppRun.texts(form.field("最高体温")) })

        // Enrolment: the name typed in fills the initials when the user leaves the field.
        val main = AppRun.start(MainActivity::class.java)
        check(AppRun.runUntil { AppConstants.ConfigStore.getConfig() != null }) { "menu config not loaded" }
        main.findViewById<BottomBarView>(R.id.bar_view).findViewWithTag<View>(MainActivity.TAB_ADD).performClick()
        val add = AppRun.next(main) as AddPatientActivity
        check(AppRun.runUntil { add.findViewById<LinearLayout>(R.id.ll_content).childCount > 0 }) { "form not built" }
        val enrol = add.findViewById<View>(R.id.ll_content)
        val name = enrol.field("姓名").views().filterIsInstance<EditText>().first()
        name.performClick()
        name.setText("王小明")
        name.clearFocus()
        val initials = enrol.field("姓名缩写").views().filterIsInstance<EditText>().first()
        assertTrue(AppRun.runUntil { initials.text.toString() == "WXM" })
    }

    /** A radio linked to another field (WallId): touching it asks the server with that field's answer, which keeps its child shown. */
    @Test
    fun aLinkedRadioSendsTheLinkedAnswer() {
        val form = openAdverseEventForm()
        choose(form, "是否发热", "是")
        touch(form, "是否与发热相关", "是")
        AppRun.runFor(1000) // the server's show/hide answer arrives
        assertTrue(form.field("退热处理").isShown)

        // the linked field switched to its second option: that answer goes out, and the server hides the child
        choose(form, "是否发热", "否")
        touch(form, "是否与发热相关", "否")
        touch(form, "是否与发热相关", "是")
        AppRun.runFor(1000)
        assertFalse(form.field("退热处理").isShown)
    }

    /** A scientific field (type 6) gives the product of its boxes; with the power box emptied no earlier product is kept. */
    @Test
    fun aScientificValueWithoutItsPowerKeepsNoEarlierProduct() {
        val field = ParseViewFactory.createView(AppRun.app, ViewColumn().apply { fieldInputType = 6 }, false, null, null, true, false)
        val (number, power) = field.views().filter { it.id == R.id.et_content1 || it.id == R.id.et_content2 }.map { it as EditText }
        number.setText("1.5")
        power.setText("3")
        assertEquals("1500", field.getValue().inputValue)
        power.setText("")
        assertEquals("", field.getValue().inputValue)
    }

    private fun touch(form: View, title: String, option: String) {
        val button = form.field(title).views().filterIsInstance<RadioButton>().first { it.text == option }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) // a real touch, not a performClick
            MotionEvent.obtain(time, time, action, button.width / 2f, button.height / 2f, 0).also { button.dispatchTouchEvent(it) }.recycle()
    }
}
