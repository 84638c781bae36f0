/*
 * Tests drive AddPatientActivity as crc01 on P001, both to enrol a subject and to edit a visit
 * module's form. openAddPatient reaches the form through the bottom bar's add tab, and openModule
 * reaches it through a visit's module grid. Each waits until ll_content has rows. The checks read
 * the backend state directly: patients, records and their modules with Fields, FieldID and
 * InputValue, and uploaded files. Every module test edits a copied subject from copySubject, so
 * other tests do not see its records change. Dialogs, toasts and windows are read through
 * Robolectric shadows and AppRun helpers.
 */
package com.lordator.red.trail.ui.patient.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.ui.parse.weight.ChPhotoWidget
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import app.common.AppConstants
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.field
import com.lordator.red.trail.views
import com.lordator.red.trail.ui.main.activity.MainActivity
import com.lordator.red.trail.ui.main.weight.BottomBarView
import com.lordator.red.trail.ui.visit.activity.VisitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** J27 and J30: enrol a subject; fill, save and commit a module's form. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // a tall screen, so that all rows are laid out
class AddPatientActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
    }

    /**
     * The add tab is shown only after the menu config loads, so that is awaited before the click.
     */
    private fun openAddPatient(): AddPatientActivity {
        val main = AppRun.start(MainActivity::class.java)
        check(AppRun.runUntil { AppConstants.ConfigStore.getConfig() != null }) { "menu config not loaded" }
        // The add tab is found by its TAB_ADD tag on the bottom bar.
        main.findViewById<BottomBarView>(R.id.bar_view).findViewWithTag<View>(MainActivity.TAB_ADD).performClick()
        val add = AppRun.next(main) as AddPatientActivity
        check(AppRun.runUntil { add.findViewById<LinearLayout>(R.id.ll_content).childCount > 0 }) { "form not built" }
        return add
    }

    /**
     * A patient is found by exact PatientName, and firstOrNull gives null while nothing is saved.
     */
    private fun patientNamed(name: String) = AppRun.backend.state.patients.firstOrNull { it.get("PatientName")?.asString == name }

    @Test
    fun enrolASubjectManually() {
        val add = openAddPatient()
        val form = add.findViewById<LinearLayout>(R.id.ll_content)
        // nanoTime % 10 picks one of ten characters, so a run's name seldom matches one already
        // held by state.patients.
        val name = "新受试者" + "甲乙丙丁戊己庚辛壬癸"[(System.nanoTime() % 10).toInt()]

        // A name that is not a name is refused with a message, and nothing is saved.
        form.field("姓名").views().filterIsInstance<EditText>().first().setText(name + "1")
        // A digit in the name makes the save show a dialog whose text starts with the field title
        // 姓名.
        add.findViewById<View>(R.id.card_save).performClick()
        AppRun.runFor(300)
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.startsWith("姓名") })
        // The dialog is dismissed, so the next getLatestDialog does not read it again.
        ShadowDialog.getLatestDialog().dismiss()

        form.field("姓名").views().filterIsInstance<EditText>().first().setText(name)
        form.field("性别").views().filterIsInstance<RadioButton>().first { it.text == "男" }.performClick()
        // Birth date left empty: required.
        add.findViewById<View>(R.id.card_save).performClick()
        AppRun.runFor(300)
        // With the name and gender valid, the next complaint is the empty 出生日期.
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.startsWith("出生日期") })
        ShadowDialog.getLatestDialog().dismiss()
        // Both refused saves left the backend unchanged.
        assertNull(patientNamed(name))

        form.field("出生日期").findViewById<View>(com.lordator.anesthesia.R.id.ll_item).performClick()
        // Confirming the date picker without changes accepts its preset date.
        AppRun.click(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        add.findViewById<View>(R.id.card_save).performClick()

        assertTrue(AppRun.runUntil { patientNamed(name) != null })
        // The 男 choice is stored as Gender 1.
        assertEquals(1, patientNamed(name)!!.get("Gender").asInt)
        // The trial randomises: asked whether to randomise now; yes gives the subject its number, then its visit opens.
        AppRun.runFor(300)
        // 是 on the randomise prompt sends the random request for the new subject.
        AppRun.click(ShadowDialog.getLatestDialog().window!!.decorView, "是")
        // isNullOrEmpty also covers a random number that is present but empty.
        assertTrue(AppRun.runUntil { !patientNamed(name)!!.get("RandomNumber").asString.isNullOrEmpty() })
        AppRun.runFor(300)
        // After randomising, the add page starts VisitActivity; a null from next gives a null
        // class and fails.
        assertEquals(VisitActivity::class.java, AppRun.next(add)?.javaClass)
    }

    /** Opens a module of a visit from the visit's module grid (VisitActivity.onItemClick2). */
    private fun openModule(patientId: String, visitName: String, module: String): AddPatientActivity =
        openModule(AppRun.openVisit(patientId, visitName), module)

    /**
     * The module is tapped by its text in the visit's grid; runFor then lets the form fill its
     * saved values.
     */
    private fun openModule(visit: VisitActivity, module: String): AddPatientActivity {
        AppRun.click(visit.window.decorView, module)
        val form = AppRun.next(visit) as AddPatientActivity
        check(AppRun.runUntil { form.findViewById<LinearLayout>(R.id.ll_content).childCount > 0 }) { "form not built" }
        AppRun.runFor(300)
        return form
    }

    /** J30: a module's form shows what was saved; save keeps a draft, commit submits it. */
    @Test
    fun saveADraftThenCommitAModule() {
        val ids = AppRun.copySubject("PT001")
        val record = AppRun.backend.state.record(ids["D002"])!!
        // saved reads a field's InputValue from module M02 of the record, or null if the field is
        // missing.
        fun saved(fieldId: String) = AppRun.backend.state.moduleOf(record, "M02")!!.getAsJsonArray("Fields")
            .map { it.asJsonObject }.firstOrNull { it.get("FieldID").asString == fieldId }?.get("InputValue")?.asString

        // D002 is the record of 第1周期, so the form shows the weight saved there.
        var form = openModule(ids["PT001"]!!, "第1周期", "生命体征")
        val fields = form.findViewById<LinearLayout>(R.id.ll_content)
        // The saved weight, shown with the field's one decimal.
        assertEquals("67.0", fields.field("体重").views().filterIsInstance<EditText>().first().text.toString())
        // A height gives BMI with the weight (Visit/PageCalculate); a heart rate over its warning bound but within its limits is kept.
        fields.field("身高").views().filterIsInstance<EditText>().first().apply { requestFocus(); setText("170") }
        fields.field("心率").views().filterIsInstance<EditText>().first().apply { requestFocus(); setText("128") }
        // BMI is 67.0 / 1.70² = 67.0 / 2.89 ≈ 23.18, shown as 23.2; requestFocus before setText
        // marks the field as the one being edited.
        assertTrue(AppRun.runUntil { fields.field("BMI").views().filterIsInstance<EditText>().first().text.toString() == "23.2" })
        form.findViewById<View>(R.id.card_save).performClick()
        // A value over its warning bound is still saved as typed.
        assertTrue(AppRun.runUntil { saved("F0204") == "128" })
        assertEquals("67.0", saved("F0203"))
        assertTrue(AppRun.runUntil { form.isFinishing })
        // Save keeps the module in the draft status the inline comment names.
        assertEquals(404, AppRun.backend.state.moduleOf(record, "M02")!!.get("Status").asInt) // a draft

        form = openModule(ids["PT001"]!!, "第1周期", "生命体征")
        assertEquals("128", form.findViewById<View>(R.id.ll_content).field("心率").views().filterIsInstance<EditText>().first().text.toString())
        // iv_right opens the commit confirmation, and its 提交 is in the newest window.
        form.findViewById<View>(R.id.iv_right).performClick()
        AppRun.runFor(300)
        AppRun.click(AppRun.windows().last(), "提交")
        assertTrue(AppRun.runUntil { form.isFinishing })
        // Read back: the module is submitted.
        val visit = AppRun.openVisit(ids["PT001"]!!, "第1周期")
        assertTrue(AppRun.texts(visit.window.decorView).toString(), "已提交" in AppRun.texts(visit.window.decorView))
        // After the commit, moduleStatus of M02 reads 1, and the visit page shows 已提交.
        assertEquals(1, AppRun.backend.state.moduleStatus(AppRun.backend.state.moduleOf(record, "M02")))

        // A visit with no record yet: the first save creates it, and the visit goes on with its ids.
        val second = AppRun.openVisit(ids["PT001"]!!, "第2周期")
        // 第2周期 lists 检查检验 as a child visit, which opens a second VisitActivity.
        AppRun.click(second.window.decorView, "检查检验")
        val newVisit = AppRun.next(second) as VisitActivity
        check(AppRun.runUntil { "生命体征" in AppRun.texts(newVisit.window.decorView) }) { "no child menus" }
        form = openModule(newVisit, "生命体征")
        form.findViewById<View>(R.id.ll_content).field("心率").views().filterIsInstance<EditText>().first().setText("76")
        form.findViewById<View>(R.id.card_save).performClick()
        assertTrue(AppRun.runUntil { form.isFinishing })
        // The first save must create exactly one record with VisitId V03 for the subject.
        val created = AppRun.backend.state.recordsOf(ids["PT001"]).single { it.get("VisitId").asString == "V03" }
        // The form's result goes back to the child visit, which then learns the id of the new
        // record.
        shadowOf(newVisit).receiveResult(shadowOf(newVisit).nextStartedActivityForResult.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        newVisit.onNavigationClick()
        // Leaving the child visit returns the new record's DataId as data_id.
        assertEquals(created.get("DataId").asString, shadowOf(newVisit).resultIntent.getStringExtra("data_id"))
    }

    /** J33: randomise a subject from the random button of a form field; the field takes the number. */
    @Test
    fun randomizeInsideAForm() {
        // PT002 has no random number yet, so the random button is offered.
        val ids = AppRun.copySubject("PT002") // not yet randomised
        val form = openModule(ids["PT002"]!!, "筛选期", "基本信息")
        val randomField = form.findViewById<View>(R.id.ll_content).field("随机号")
        val button = randomField.findViewById<View>(R.id.card_random)
        // The button is awaited until shown, because a hidden view's click would not count.
        assertTrue(AppRun.runUntil { button.isShown })
        button.performClick()
        AppRun.click(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        assertTrue(AppRun.runUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "随机成功!" })
        val number = AppRun.backend.state.patient(ids["PT002"])!!.get("RandomNumber").asString
        // The backend's random number must start with R and also fill the field.
        assertTrue(number.startsWith("R"))
        assertEquals(number, randomField.views().filterIsInstance<EditText>().first().text.toString())
    }

    /** J33: the server draws a drug number into a field (type 1), then the number is dispensed from the undispensed list (type 3). */
    @Test
    fun drawAndDispenseStudyDrugInsideAForm() {
        val ids = AppRun.copySubject("PT002")
        val form = openModule(ids["PT002"]!!, "筛选期", "基本信息")
        val drugField = form.findViewById<View>(R.id.ll_content).field("药物编号")
        assertTrue(AppRun.runUntil { drugField.findViewById<View>(R.id.card_random).isShown })
        drugField.findViewById<View>(R.id.card_random).performClick()
        AppRun.click(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        assertTrue(AppRun.runUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "随机成功!" })
        val patient = AppRun.backend.state.patient(ids["PT002"])!!
        // The drawn code is the only entry in Untreated.
        val code = patient.getAsJsonArray("Untreated").single().asString
        assertEquals(code, drugField.views().filterIsInstance<EditText>().first().text.toString())

        val sendField = form.findViewById<View>(R.id.ll_content).field("发药编号")
        sendField.findViewById<View>(R.id.card_random).performClick()
        // The dispense dialog lists the undispensed codes, so the drawn one must appear before it
        // can be picked.
        assertTrue(AppRun.runUntil { code in AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView) })
        AppRun.click(ShadowDialog.getLatestDialog().window!!.decorView, code)
        AppRun.click(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        // Dispensing moves the code from Untreated to Treated; the null-safe map gives null until
        // Treated exists.
        assertTrue(AppRun.runUntil { patient.getAsJsonArray("Treated")?.map { it.asString } == listOf(code) })
        assertEquals(0, patient.getAsJsonArray("Untreated").size())
        assertTrue(AppRun.runUntil { sendField.views().filterIsInstance<EditText>().first().text.toString() == code })
    }

    /** J33: pick a drug name, then one of its drugs, from the drug-name field's lists (the server's drug config); saved with the module. */
    @Test
    fun pickAStudyDrugInsideAForm() {
        val ids = AppRun.copySubject("PT001")
        val form = openModule(ids["PT001"]!!, "第1周期", "实验室检查")
        val boxes = form.findViewById<View>(R.id.ll_content).field("研究药物").views().filterIsInstance<android.widget.AutoCompleteTextView>()
        fun pick(box: android.widget.AutoCompleteTextView, text: String): List<String> {
            // A raw ACTION_DOWN on the box opens its dropdown, which then is the newest window.
            box.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            AppRun.runFor(200)
            val shown = AppRun.texts(AppRun.windows().last())
            AppRun.click(AppRun.windows().last(), text)
            return shown
        }
        // The first box's two drug names come from the server's config and must load before the
        // box is touched.
        assertTrue(AppRun.runUntil { boxes[0].adapter?.count == 2 })
        assertEquals(listOf("靶向药物", "化疗药物"), pick(boxes[0], "化疗药物"))
        // The second box lists only the drugs of the name picked in the first.
        assertEquals(listOf("顺铂", "培美曲塞"), pick(boxes[1], "培美曲塞")) // only the chosen name's drugs

        form.findViewById<View>(R.id.card_save).performClick()
        val record = AppRun.backend.state.record(ids["D002"])!!
        fun saved() = AppRun.backend.state.moduleOf(record, "M03")?.getAsJsonArray("Fields")?.map { it.asJsonObject }
            ?.firstOrNull { it.get("FieldID").asString == "F0308" }?.get("InputValue")?.asString
        assertTrue(AppRun.runUntil { saved() != null })
        // The two picks are saved in field F0308 as one value, joined by a comma: name, then drug.
        assertEquals("化疗药物,培美曲塞", saved())
    }

    /** J30: in a drug-recycling module a select field with no options of its own offers the drug codes the server sends (Config/MedicineCodeSelect). */
    @Test
    fun recycleFieldOffersTheServersDrugCodes() {
        val ids = AppRun.copySubject("PT001")
        val form = openModule(ids["PT001"]!!, "第1周期", "实验室检查")
        // The field has no options of its own, so tapping ll_item shows the server's drug codes in
        // a dialog.
        form.findViewById<View>(R.id.ll_content).field("回收药品").findViewById<View>(com.lordator.anesthesia.R.id.ll_item).performClick()
        AppRun.runFor(300)
        val shown = AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("吉非替尼", "厄洛替尼", "奥希替尼", "顺铂", "培美曲塞")))
    }

    /** J34: attach a photo to a form's photo field from the album; it is uploaded and saved with the module. */
    @Test
    fun attachAPhotoToAField() {
        val ids = AppRun.copySubject("PT001")
        val form = openModule(ids["PT001"]!!, "第1周期", "实验室检查")
        val photos = form.findViewById<View>(R.id.ll_content).field("报告单照片") as ChPhotoWidget
        // Child 0 of the photo list is the add tile.
        photos.views().filterIsInstance<RecyclerView>().first().getChildAt(0).performClick() // the add tile
        AppRun.runFor(200)
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        // The sheet must also offer 拍摄 where the project allows video.
        assertTrue("video offered where the project allows it", "拍摄" in AppRun.texts(sheet))
        AppRun.click(sheet, "相册选择")
        AppRun.answerAlbum(form)
        // A photo with status 1 has finished uploading.
        assertTrue(AppRun.runUntil { photos.getPhotoList()?.any { it.status == 1 } == true })

        form.findViewById<View>(R.id.card_save).performClick()
        val record = AppRun.backend.state.record(ids["D002"])!!
        assertTrue(AppRun.runUntil { AppRun.backend.state.moduleOf(record, "M03") != null })
        val url = AppRun.backend.state.moduleOf(record, "M03")!!.getAsJsonArray("Fields").map { it.asJsonObject }
            .first { it.get("FieldID").asString == "F0306" }.get("InputValue").asString
        // The saved InputValue of F0306 is a URL whose last path segment must be a key of the
        // backend's files.
        assertTrue(url, AppRun.backend.state.files.containsKey(url.substringAfterLast('/')))
    }
}
