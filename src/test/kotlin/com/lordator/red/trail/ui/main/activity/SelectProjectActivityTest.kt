/*
 * Opens the project chooser the way login does, waits for the backend's projects to appear, then
 * narrows the list with a search. It picks a follow-up project and checks what the pick leaves
 * behind. That covers the cleared task stack, the stored project and its type, a token tied to
 * both user and project, and a profile that mentions the project.
 */
package com.lordator.red.trail.ui.main.activity

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.common.AppConstants.ProjectStore
import app.config.AppPreferences
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J08: after login with several projects, the user finds and picks one. */
@RunWith(RobolectricTestRunner::class)
class SelectProjectActivityTest {

    @Before
    fun logIn() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
        // Clearing the token means the token checked at the end can only come from the project
        // pick.
        AppPreferences.loginToken = ""
    }

    @Test
    fun searchAndPickAFollowUpProjectStoresItWithItsTokenAndOpensMain() {
        val intent = Intent(AppRun.app, SelectProjectActivity::class.java).putExtra("isLogin", true)
        val select = AppRun.start(SelectProjectActivity::class.java, intent)
        assertTrue(AppRun.runUntil { AppRun.texts(select.window.decorView).contains("术后患者随访项目") })
        assertTrue(AppRun.texts(select.window.decorView).contains("肺癌靶向药物III期临床研究"))

        val search = select.findViewById<EditText>(R.id.search)
        search.setText("随访")
        // The search runs on the keyboard's search action; merely setting the text does not run
        // it, and the short wait lets the filtered list be laid out.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppRun.runFor(100)
        assertFalse(AppRun.texts(select.window.decorView).contains("肺癌靶向药物III期临床研究"))

        AppRun.click(select.window.decorView, "术后患者随访项目")
        assertTrue(AppRun.runUntil { shadowOf(select).peekNextStartedActivity() != null })
        val main = shadowOf(select).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK means the chooser and login are gone from the back stack once
        // the main screen opens.
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("P002", ProjectStore.project!!.id)
        assertEquals(4, ProjectStore.project!!.projectType)
        // The token prefix combines the user id and the chosen project id.
        assertTrue(AppPreferences.loginToken!!.startsWith("tk-U001-P002"))
        assertTrue(AppPreferences.userInfo!!.contains("P002"))
    }
}
