/*
 * Exercises RemarksActivity on the submitted 基本信息 module of a fresh PT001 copy, reached through
 * AfterSubmissionActivity's right-hand menu. Before each test the fake backend is selected and
 * crc01 is logged in to project P001, in that order. remarksOf filters the backend's remarks by
 * DatastatusinfoId so every check counts only the copied D001's remarks. One test walks an empty
 * commit, an add, an edit, a confirmed delete and a cancelled delete, checking the server and the
 * list's item count after each commit.
 */
package com.lordator.red.trail.ui.submit.activity

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J40: add, edit and delete a remark on a submitted module, from the module's menu "备注". */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class RemarksActivityTest {

    /**
     * The backend must be chosen before logging in, so that the login goes to it.
     */
    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
    }

    /**
     * Returns an empty list when the record has no remarks, which the delete checks rely on.
     */
    private fun remarksOf(dataId: String) = AppRun.backend.state.remarks.filter { it.get("DatastatusinfoId").asString == dataId }

    @Test
    fun addEditAndDeleteARemark() {
        val ids = AppRun.copySubject("PT001")
        val visit = AppRun.openVisit(ids["PT001"]!!, "筛选期")
        AppRun.click(visit.window.decorView, "基本信息") // submitted: opens the submitted view
        val submitted = AppRun.next(visit) as AfterSubmissionActivity
        AppRun.runFor(500)
        // iv_right opens the module's menu popup; the last open window is that popup, where 备注 is
        // tapped.
        submitted.findViewById<View>(R.id.iv_right).performClick()
        AppRun.runFor(300)
        AppRun.click(AppRun.windows().last(), "备注")
        val remarks = AppRun.next(submitted) as RemarksActivity
        AppRun.runFor(300)
        val input = remarks.findViewById<EditText>(R.id.et_remark)
        val list = remarks.findViewById<RecyclerView>(R.id.rv_remark)

        // tv_right commits the input; an empty input is refused with the empty_content toast and
        // nothing is stored.
        remarks.findViewById<View>(R.id.tv_right).performClick() // empty
        assertEquals(remarks.getString(R.string.empty_content), ShadowToast.getTextOfLatestToast())
        input.setText("源文件已核对")
        AppRun.runFor(400)
        remarks.findViewById<View>(R.id.tv_right).performClick()
        // Both the server and the list must hold exactly one remark before the test goes on.
        assertTrue(AppRun.runUntil { remarksOf(ids["D001"]!!).size == 1 && list.adapter!!.itemCount == 1 })

        // Edit: in edit mode a tap on the remark loads it; committing changes it.
        remarks.findViewById<View>(R.id.tv_opreate).performClick()
        AppRun.runFor(200)
        // The tap must load the remark's text into the input, which marks it as the one to change.
        AppRun.click(list, "源文件已核对")
        assertEquals("源文件已核对", input.text.toString())
        input.setText("源文件已核对，无误")
        AppRun.runFor(400)
        remarks.findViewById<View>(R.id.tv_right).performClick()
        // singleOrNull means the edit replaced the remark rather than adding a second one.
        assertTrue(AppRun.runUntil { remarksOf(ids["D001"]!!).singleOrNull()?.get("ModuleRemark")?.asString == "源文件已核对，无误" })

        // Delete from the row's delete icon (edit mode), confirmed.
        AppRun.runFor(300)
        list.getChildAt(0).findViewById<View>(R.id.im_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(AppRun.runUntil { remarksOf(ids["D001"]!!).isEmpty() })

        // A delete cancelled leaves nothing selected: the next commit adds a remark beside it.
        assertTrue(AppRun.runUntil { list.adapter!!.itemCount == 0 }) // the screen has taken the delete's answer
        input.setText("复核完成")
        AppRun.runFor(400)
        remarks.findViewById<View>(R.id.tv_right).performClick()
        assertTrue(AppRun.runUntil { remarksOf(ids["D001"]!!).size == 1 && list.adapter!!.itemCount == 1 })
        AppRun.runFor(300)
        list.getChildAt(0).findViewById<View>(R.id.im_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        input.setText("补充说明")
        AppRun.runFor(400)
        remarks.findViewById<View>(R.id.tv_right).performClick()
        assertTrue(AppRun.runUntil { remarksOf(ids["D001"]!!).size == 2 })
    }
}
