/*
 * Opens the follow-up project P002 as crc01 and works with the patient list inside MainActivity.
 * It waits for the list to finish loading, then picks a tag value from the popup filter. It checks
 * that the list narrows, and that tapping a patient opens FollowPatientActivity with that
 * patient's id. A tall screen qualifier keeps every row laid out, so text lookups find them all.
 */
package com.lordator.red.trail.ui.main.fragment

import android.view.View
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.follow.activity.FollowPatientActivity
import com.lordator.red.trail.ui.main.activity.MainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J60: the patient list of a follow-up project, a tag filter, and a patient opened from it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // a tall screen, so that the whole list is laid out
class FollowPatientFragmentTest {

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
    fun patientListFiltersByATagAndOpensAPatient() {
        val main = AppRun.start(MainActivity::class.java)
        // requireView fails the test if the fragment's view has not been created yet.
        val page = main.supportFragmentManager.fragments.first { it is FollowPatientFragment }.requireView()
        val list = page.findViewById<View>(R.id.rv_data)
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
        // The test waits for three things together: the refresh has ended, both patients are
        // listed, and the tag filter header is present, because each of them can arrive at a
        // different time.
        assertTrue(AppRun.runUntil { refresh.state == RefreshState.None && AppRun.texts(list).containsAll(listOf("周四", "吴五")) && "性别" in AppRun.texts(page) })
        // Subjects of the trial project P001 must not leak into the follow-up project's list.
        assertFalse("the trial project's subjects are not listed", "赵一" in AppRun.texts(list))

        AppRun.click(page, "性别")
        // The wait gives the popup time to appear before its content is read.
        AppRun.runFor(300)
        AppRun.click(shadowOf(AppRun.app).latestPopupWindow.contentView, "女")
        // Picking the option removes one patient and keeps the other, which proves the filter was
        // applied and not just reloaded.
        assertTrue(AppRun.runUntil { "周四" !in AppRun.texts(list) && "吴五" in AppRun.texts(list) })

        AppRun.click(list, "吴五")
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(FollowPatientActivity::class.java.name, opened.component!!.className)
        // The id extra carries the patient's id, not their name.
        assertEquals("PT102", opened.getStringExtra("id"))
    }
}
