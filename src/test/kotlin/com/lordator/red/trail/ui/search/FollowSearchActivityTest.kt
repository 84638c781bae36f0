/*
 * Logs in to project P002 and searches its follow-up patients by keyword. A matching patient must
 * appear in the list and a non-matching one must not. Tapping the match must start the follow-up
 * patient screen with that patient's id.
 */
package com.lordator.red.trail.ui.search

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.follow.activity.FollowPatientActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J61: searching the patients of a follow-up project and opening one. */
@RunWith(RobolectricTestRunner::class)
class FollowSearchActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P002")
    }

    @After
    fun settle() {
        AppRun.settle()
    }

    @Test
    fun keywordListsTheMatchingPatientsAndOpensOne() {
        val search = AppRun.start(FollowSearchActivity::class.java)
        val input = search.findViewById<EditText>(R.id.et_express)
        input.setText("周")
        // The search runs from the editor action, as the keyboard's search key would send it, not
        // from typing alone.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = search.findViewById<RecyclerView>(R.id.rv_data)
        assertTrue(AppRun.runUntil { "周四" in AppRun.texts(list) })
        // This is checked only after the match has appeared, so the list has already loaded and
        // the missing name is really filtered out.
        assertFalse("吴五" in AppRun.texts(list))

        AppRun.click(list, "周四")
        val opened = shadowOf(search).nextStartedActivity
        assertEquals(FollowPatientActivity::class.java.name, opened.component!!.className)
        // The follow-up screen takes the patient id under the plain extra name id.
        assertEquals("PT101", opened.getStringExtra("id"))
    }
}
