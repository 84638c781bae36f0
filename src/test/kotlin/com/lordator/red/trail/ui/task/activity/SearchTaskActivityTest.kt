/*
 * Opens the 待回复质疑 task list, goes to SearchTaskActivity through its right-hand icon and searches
 * it. search types a keyword and fires the search editor action; a keyword matching nothing must
 * show the empty view, and 01-001 must list 赵一. Tapping the query's type line must start
 * AfterSubmissionActivity with a QuestionMode for D001 and M02. Each test logs in crc01 on P001
 * against the fake backend and settles pending work afterwards.
 */
package com.lordator.red.trail.ui.task.activity

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.field.AfterSubmissionLauncher
import app.task.QuestionMode
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.submit.activity.AfterSubmissionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J56: searching inside a task's list (open queries) and opening the query found. */
@RunWith(RobolectricTestRunner::class)
class SearchTaskActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
    }

    @After
    fun settle() {
        AppRun.settle()
    }

    /**
     * Typing alone does not search; onEditorAction with IME_ACTION_SEARCH runs the screen's editor
     * action listener.
     */
    private fun search(screen: SearchTaskActivity, keyword: String) {
        val input = screen.findViewById<EditText>(R.id.et_express)
        input.setText(keyword)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun keywordFiltersTheQueriesAndOpensOne() {
        // EXTRA_STATUS picks the task list and EXTRA_TITLE_STR its title.
        val task = AppRun.start(TaskDetailsActivity::class.java, android.content.Intent(AppRun.app, TaskDetailsActivity::class.java)
            .putExtra(TaskDetailsActivity.EXTRA_STATUS, 5).putExtra(TaskDetailsActivity.EXTRA_TITLE_STR, "待回复质疑"))
        // iv_right on the task list opens the search screen.
        task.findViewById<View>(R.id.iv_right).performClick()
        val screen = AppRun.next(task) as SearchTaskActivity
        val rows = screen.findViewById<View>(R.id.rv_data)

        search(screen, "钱")
        // 钱 matches no query, so the empty view rl_empty must show.
        assertTrue(AppRun.runUntil { screen.findViewById<View>(R.id.rl_empty).isShown })
        search(screen, "01-001")
        assertTrue(AppRun.texts(screen.window.decorView).toString(), AppRun.runUntil { "赵一" in AppRun.texts(rows) })

        AppRun.click(rows, "质疑类型：数据错误") // the name is the subject's own tap target
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(AfterSubmissionActivity::class.java.name, opened.component!!.className)
        // The single-argument getSerializableExtra is deprecated on newer Android versions, so the
        // warning is suppressed.
        @Suppress("DEPRECATION")
        val query = opened.getSerializableExtra(AfterSubmissionLauncher.QUESTION_MODE_KEY) as QuestionMode
        // The opened query must point at the seeded D001 record and its M02 module.
        assertEquals("D001", query.dataId)
        assertEquals("M02", query.moduleId)
    }
}
