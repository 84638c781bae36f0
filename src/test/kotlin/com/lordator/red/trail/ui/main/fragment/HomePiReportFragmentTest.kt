/*
 * Logs in as pi01 on P001 and checks two things. The bottom bar offers a report tab and no task
 * tab. The report WebView loads the report URL built from the project id and pi01's user id.
 */
package com.lordator.red.trail.ui.main.fragment

import android.webkit.WebView
import app.api.AppGlobals
import com.lordator.red.trail.AppRun
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J21: a PI has a report tab instead of tasks, showing the project's report for that user. */
@RunWith(RobolectricTestRunner::class)
class HomePiReportFragmentTest {

    @Before
    fun session() {
        AppRun.useBackend()
        AppRun.logIn("pi01", "P001")
    }

    @After
    fun settle() {
        AppRun.settle()
    }

    @Test
    fun reportTabLoadsTheProjectReportOfThePi() {
        val main = AppRun.start(MainActivity::class.java)
        val bar = AppRun.texts(main.findViewById(R.id.bar_view))
        // The bar's texts are the failure message, so a wrong bar is visible in the report.
        assertTrue(bar.toString(), "报表" in bar && "任务" !in bar)
        AppRun.click(main.findViewById(R.id.bar_view), "报表")
        // This compares the exact class, so an instance of a subclass would not match, unlike the
        // is-checks used elsewhere.
        val report = main.supportFragmentManager.fragments.single { it.javaClass == HomePiReportFragment::class.java }
        val web = report.requireView().findViewById<WebView>(R.id.web_report)
        // U003 is pi01's user id.
        assertEquals(AppGlobals.reportUrl().format("P001", "U003"), shadowOf(web).lastLoadedUrl)
    }
}
