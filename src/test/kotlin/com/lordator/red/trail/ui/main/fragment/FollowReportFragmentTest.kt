/*
 * Opens the report tab of follow-up project P002 as crc01 and checks that its WebView loaded the
 * report URL built from the project id and the user id.
 */
package com.lordator.red.trail.ui.main.fragment

import android.webkit.WebView
import app.api.AppGlobals
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J65: the report tab of a follow-up project shows the project's report for the user. */
@RunWith(RobolectricTestRunner::class)
class FollowReportFragmentTest {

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
    fun reportTabLoadsTheProjectReport() {
        val main = AppRun.start(MainActivity::class.java)
        AppRun.click(main.findViewById(R.id.bar_view), "报表")
        // single fails if there is no matching fragment or more than one.
        val report = main.supportFragmentManager.fragments.single { it is FollowReportFragment }
        val web = report.requireView().findViewById<WebView>(R.id.web_report)
        // reportUrl is a format string filled first with the project id, then with the user id;
        // U001 is crc01.
        assertEquals(AppGlobals.reportUrl().format("P002", "U001"), shadowOf(web).lastLoadedUrl)
    }
}
