/*
 * Logs in to project P001 and searches its trial subjects by a name keyword. A matching subject
 * must appear in the list and a non-matching one must not. Tapping the match must start the
 * subject page with that subject's id. The search is fired through the editor's search action, and
 * the started intent is read from Robolectric's record.
 */
package com.lordator.red.trail.ui.search

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.patient.activity.PatientDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J23: searching the subjects of a trial project by name and opening one. */
@RunWith(RobolectricTestRunner::class)
class PatientSearchActivityTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("crc01", "P001")
    }

    @After
    fun settle() {
        AppRun.settle()
    }

    @Test
    fun keywordListsTheMatchingSubjectsAndOpensOne() {
        val search = AppRun.start(PatientSearchActivity::class.java)
        val input = search.findViewById<EditText>(R.id.et_express)
        input.setText("赵")
        // Typing alone does not start the search; the editor's search action does, as the
        // keyboard's search key would send it.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = search.findViewById<RecyclerView>(R.id.rv_data)
        assertTrue(AppRun.runUntil { "赵一" in AppRun.texts(list) })
        // Only checked after the match has shown, so the list has loaded and 孙三 is left out by the
        // keyword.
        assertFalse("孙三" in AppRun.texts(list))

        AppRun.click(list, "赵一")
        val opened = shadowOf(search).nextStartedActivity
        assertEquals(PatientDetailsActivity::class.java.name, opened.component!!.className)
        // The subject page reads the id under PatientDetailsActivity.PATIENT_ID, the same key the
        // search hands on.
        assertEquals("PT001", opened.getStringExtra(PatientDetailsActivity.PATIENT_ID))
    }
}
